/*
 * Shows the saved login name. On logout it quits the login, opens the login page, reports result
 * 1101 to the caller and closes.
 */
package com.nordaza.code.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;

/**
 * 切换账号: 显示当前账号, 退出后打开登录页并让服务页关闭
 */
public class CurrentPersonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.current_person_activity);
        ((TextView) findViewById(R.id.current_person_name)).setText(PreferencesUtil.getPreferences("USER_NAME_LOGIN", ""));
        findViewById(R.id.current_person_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Token.getInstance().quitLogin();
                startActivity(new Intent(CurrentPersonActivity.this, LoginActivity.class));
                // Sent before finishing so the caller gets 1101, which the class note says makes
                // the service page close too.
                sendActivityResult(1101, true);
                finish();
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleText("切换账号");
    }
}
