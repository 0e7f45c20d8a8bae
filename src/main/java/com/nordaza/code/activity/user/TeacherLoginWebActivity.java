/*
 * Opens WebActivity on the server's improve-info page, building the page address from login extras
 * before the parent onCreate runs.
 */
package com.nordaza.code.activity.user;

import android.net.Uri;
import android.os.Bundle;

import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.util.CheckUtil;

/**
 * 教师登录后在网页里完善教师信息 (AppConstants.TEACHER_IMPROVE_INFO_URL 的页面, 走服务器地址设置),
 * 带上帐号、密码和外研社帐号
 */
public class TeacherLoginWebActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init is called before serverUrl is read below.
        ApplicationConfig.init();
        getIntent().putExtra("title", "完善教师信息");
        getIntent().putExtra("web_url", ApplicationConfig.serverUrl + "site/mimproveinfo?username="
                + encode(getIntent().getStringExtra("USER_NAME_LOGIN"))
                + "&password=" + encode(getIntent().getStringExtra("USER_PASS_LOGIN"))
                + "&openId=" + encode(getIntent().getStringExtra("OPEN_ID")));
        // The title and address extras are written into the intent before super.onCreate runs.
        super.onCreate(savedInstanceState);
    }

    private static String encode(String value) {
        // A null or empty value becomes an empty parameter; anything else is percent-encoded, e.g.
        // "a b&c" becomes "a%20b%26c", so a value cannot split the query.
        return CheckUtil.isEmpty(value) ? "" : Uri.encode(value);
    }
}
