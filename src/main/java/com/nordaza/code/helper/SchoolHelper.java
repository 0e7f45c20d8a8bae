/*
 * Queries the logged-in student's record and stores a class state per user in preferences; init
 * must run first so the stored keys carry the user id.
 */
package com.nordaza.code.helper;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.model.entity.StudentMsg;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;

/**
 * 登录学生的学校状态 (服务页显示的班级状态): 查 user/getuserinfo, 存 用户id+"is_join_class"
 * (2 已加入班级, 1 有学校没有班级, 0 都没有); 有学校后存 用户id+"school" 为 1, 主页面以后不再查
 */
public class SchoolHelper {
    private static String userId = "";

    /** 记下当前登录的用户 */
    public static void init() {
        userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
    }

    public static void check() {
        // Captured now so the reply is stored under the user who was queried, even if init changes
        // userId before it arrives.
        final String checkedUser = userId;
        NetLoading.getInstance().getUserMsg(GroupHelper.getGroup(), checkedUser, 1, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean isCache) {
                StudentMsg msg = ModelParser.parseModel(result, StudentMsg.class);
                // A failed request, a non-success code or missing data leaves the stored state
                // unchanged.
                if (code != 200 || CheckUtil.isEmpty(msg) || !msg.CheckCode() || CheckUtil.isEmpty(msg.data)) {
                    return;
                }
                int state = 0;
                // compareTo is 0 only for the string "0": class "0" and school "35" give state 1,
                // and school is stored as 1.
                if (msg.data.getClassId().compareTo("0") != 0) {
                    state = 2;
                } else if (msg.data.getSchoolId().compareTo("0") != 0) {
                    state = 1;
                }
                PreferencesUtil.putPreferences(checkedUser + "is_join_class", state);
                PreferencesUtil.putPreferences(checkedUser + "school", state == 0 ? 0 : 1);
            }
        });
    }
}
