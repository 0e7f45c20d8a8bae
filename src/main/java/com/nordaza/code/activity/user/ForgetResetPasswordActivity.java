/*
 * Sets a new password for the account named by the "username" intent extra: a tap checks the
 * input, sends it with forgetPassword, and onReset handles the reply. Only a successful reply
 * reports result code 1106 with INTENT_RESULT_BACK true and closes the screen; every failure shows
 * a toast and leaves the screen open.
 */
package com.nordaza.code.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.service.CurrentChangePassdActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.UpdatePwd;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.homework.R;

/**
 * 重设密码: 为核对过的帐号("username")设新密码, 成功后回报 1106 让找回密码页一起关闭
 */
public class ForgetResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.user_reset_password);
        passwordEdit = (EditText) findViewById(R.id.et_reset_password);
        findViewById(R.id.tv_reset_submit).setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleText("重设密码");
    }

    @Override
    public void onClick(View v) {
        String password = passwordEdit.getText().toString();
        // Emptiness is checked first so an empty field gets its own message instead of the length
        // message.
        if (CheckUtil.isEmpty(password)) {
            showMessage(this, "要输入新密码哦", v);
            return;
        }
        // Length counts chars, so "abc12" (5) and a 19-character entry are both rejected before
        // isValidPassword rules on the characters.
        if (password.length() < 6 || password.length() > 18 || !new CurrentChangePassdActivity().isValidPassword(password)) {
            showMessage(this, "密码为6-18位字符,不含空格", v);
            return;
        }
        NetLoading.getInstance().forgetPassword(this, getIntent().getStringExtra("username"), password,
                new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int code, String response, boolean isLocal) {
                        onReset(code, response);
                    }
                });
    }

    private void onReset(int code, String response) {
        // Any status other than 200 stops here without parsing the body.
        if (code != 200) {
            showMessage(this, "服务器繁忙,请稍候再试", null);
            return;
        }
        UpdatePwd model = ModelParser.parseModel(response, UpdatePwd.class);
        if (CheckUtil.isEmpty(model) || !model.CheckCode()) {
            // An unparsable body shows 修改失败; a parsed reply that fails CheckCode shows the
            // server's msg.
            showMessage(this, CheckUtil.isEmpty(model) ? "修改失败" : model.msg, null);
            return;
        }
        showMessage(this, "密码已重设,请用新密码登录", null);
        // setBackResult goes through sendActivityResult, so the caller receives 1106 with
        // INTENT_RESULT_BACK set to true.
        setBackResult(1106, true);
        finish();
    }
}
