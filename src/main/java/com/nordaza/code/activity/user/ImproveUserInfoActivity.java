/*
 * Asks for a nickname and phone number, sends them with getImproveInfo for the user id passed in,
 * and on success stores the returned user data and moves on to choosing a homework book. The
 * fields start from the USER_NICKNAME and USER_PHONE_LOGIN extras, and SHOW_LEFT_BUTTON_KEY
 * decides whether a back button shows. Failures show a toast and keep the screen open.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.homework.R;

/**
 * 完善信息: 补填昵称和手机号, 保存后去选作业教材
 */
public class ImproveUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText nicknameEdit = null;
    private EditText phoneEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.user_improve_info);
        nicknameEdit = (EditText) findViewById(R.id.et_improve_nickname);
        // A missing extra gives null, which leaves the field empty.
        nicknameEdit.setText(getIntent().getStringExtra("USER_NICKNAME"));
        phoneEdit = (EditText) findViewById(R.id.et_improve_phone);
        phoneEdit.setText(getIntent().getStringExtra("USER_PHONE_LOGIN"));
        findViewById(R.id.tv_improve_save).setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleText("完善信息");
        // Runs after super.initTitleBar, which attaches the default back action; unless the extra
        // is true, the label is cleared and that listener removed.
        if (!getIntent().getBooleanExtra(AppConstants.SHOW_LEFT_BUTTON_KEY, false)) {
            setLeftText("");
            setLeftClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Both values are trimmed, so input of only spaces counts as empty.
        String nickname = nicknameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // Nickname is checked before phone, so only the first missing field is reported.
        if (CheckUtil.isEmpty(nickname)) {
            showMessage(this, "要输入昵称哦", v);
            return;
        } else if (CheckUtil.isEmpty(phone)) {
            showMessage(this, "要输入手机号哦", v);
            return;
        }
        NetLoading.getInstance().getImproveInfo(this, getIntent().getStringExtra("USER_ID_LOGIN"), nickname, phone,
                new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int code, String response, boolean isLocal) {
                        onSaved(code, response);
                    }
                });
    }

    private void onSaved(int code, String response) {
        if (code != 200) {
            showMessage(this, "服务器繁忙,请稍后重试", null);
            return;
        }
        UserMsgModel model = ModelParser.parseModel(response, UserMsgModel.class);
        // A reply without data counts as a failure even when its code passes; an unparsable body
        // shows 保存失败.
        if (CheckUtil.isEmpty(model) || !model.CheckCode() || CheckUtil.isEmpty(model.data)) {
            showMessage(this, CheckUtil.isEmpty(model) ? "保存失败" : model.msg, null);
            return;
        }
        // The returned data becomes the shared Token user before putUserMsg is called on it.
        Token.getInstance().userMsgModel = model.data;
        Token.getInstance().userMsgModel.putUserMsg();
        Intent intent = new Intent(this, ChooseHomeWorkBookActivity.class);
        intent.putExtra("CHOOSE_HOMEWORKBOOK", true);
        // The next screen opens without a back button, and finish keeps this one off the back
        // stack.
        intent.putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY, false);
        startActivity(intent);
        finish();
    }
}
