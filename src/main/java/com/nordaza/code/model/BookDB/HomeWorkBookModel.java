/*
 * Homework textbook reply model, with static helpers that save and read the current user's chosen
 * homework textbook in preferences.
 */
package com.nordaza.code.model.BookDB;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.PreferencesUtil;

import java.util.List;

/**
 * 作业教材: task/curlist 的列表项 (data 为列表), 以及当前用户所选作业教材的保存
 */
public class HomeWorkBookModel extends BaseModel {
    /** 教材 id (即 curriculumId) */
    public String id;
    public String name;
    /** 该教材对应课本的版本 id */
    public String appId;
    public List<HomeWorkBookModel> data;

    /** task/curchoosed 的返回: data 为所选作业教材, 未选时为空 */
    public static class SHomeWorkBookModel extends BaseModel {
        public HomeWorkBookModel data;
    }

    public static void saveChooseBookMsg(HomeWorkBookModel book) {
        // Every key is suffixed with the logged-in user's id, so Token's user model must be set;
        // each user keeps a separate choice.
        String userId = Token.getInstance().userMsgModel.id;
        PreferencesUtil.putPreferences("USER_CHOOSE_HOMEWORKBOOK" + userId, book.id);
        PreferencesUtil.putPreferences("USER_CHOOSE_HOMEWORKBOOK_NAME" + userId, book.name);
        PreferencesUtil.putPreferences("CHOOSE_HOMEWORKBOOK_NAME_APPID" + userId, book.appId);
    }

    /** 所选作业教材的版本 id, 未选时为 "" */
    public static String getAppId() {
        // Reads the key written from book.appId: for user 42, CHOOSE_HOMEWORKBOOK_NAME_APPID42.
        return PreferencesUtil.getPreferences("CHOOSE_HOMEWORKBOOK_NAME_APPID" + Token.getInstance().userMsgModel.id, "");
    }
}
