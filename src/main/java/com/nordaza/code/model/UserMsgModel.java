/*
 * Holds the logged-in user both as the login reply and as the copy kept in preferences. putUserMsg
 * writes each field under the key at the same index of KEYS, turning null into an empty string,
 * and getUserMsg reads the keys back in that order, so KEYS and the field order must stay aligned.
 * It also writes a separate USER_LOGIN flag derived from type.
 */
package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.util.PreferencesUtil;

/**
 * 登录用户, 也是登录接口的返回结构
 */
public class UserMsgModel extends BaseModel {
    private static final String[] KEYS = new String[] { "USER_ID_LOGIN", "USER_NAME_LOGIN", "USER_PASS_LOGIN",
            "USER_LOGIN_TYPE", "USER_PHONE_LOGIN", "USER_NICKNAME", "USER_third_bind" };

    /**
     * Filled only when this object is the parsed login reply; the fields below hold the user
     * itself.
     */
    public UserMsgModel data;
    public String id = "";
    public String name = "";
    public String password = "";
    public String type = "";
    public String mobile = "";
    public String nickname = "";
    public String third_bind = "";

    public UserMsgModel() {
    }

    /** With true, loads the stored user. */
    public UserMsgModel(boolean load) {
        if (load) {
            getUserMsg();
        }
    }

    /** Reloads this user from the preferences. */
    public UserMsgModel getUserMsg() {
        // A missing key reads as "", so after clearUserMsg a loaded user has an empty id.
        id = PreferencesUtil.getPreferences(KEYS[0], "");
        name = PreferencesUtil.getPreferences(KEYS[1], "");
        password = PreferencesUtil.getPreferences(KEYS[2], "");
        type = PreferencesUtil.getPreferences(KEYS[3], "");
        mobile = PreferencesUtil.getPreferences(KEYS[4], "");
        nickname = PreferencesUtil.getPreferences(KEYS[5], "");
        third_bind = PreferencesUtil.getPreferences(KEYS[6], "");
        return this;
    }

    public void putUserMsg() {
        PreferencesUtil.putPreferences(KEYS[0], nonNull(id));
        PreferencesUtil.putPreferences(KEYS[1], nonNull(name));
        PreferencesUtil.putPreferences(KEYS[2], nonNull(password));
        PreferencesUtil.putPreferences(KEYS[3], nonNull(type));
        PreferencesUtil.putPreferences(KEYS[4], nonNull(mobile));
        PreferencesUtil.putPreferences(KEYS[5], nonNull(nickname));
        PreferencesUtil.putPreferences(KEYS[6], nonNull(third_bind));
        // 登录方式 (int): 2 教师, 1 学生
        PreferencesUtil.putPreferences("USER_LOGIN", "2".equals(type) ? 2 : 1);
    }

    /**
     * Removes only the keys in KEYS; USER_LOGIN, written by putUserMsg, is left in place.
     */
    public static void clearUserMsg() {
        for (String key : KEYS) {
            PreferencesUtil.removePreferences(key);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getType() {
        return type;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setThird_bind(String third_bind) {
        this.third_bind = third_bind;
    }
}
