/*
 * Registers a new account from a name and password. The register button is enabled only while both
 * fields hold non-blank text, and a tap checks lengths and password rules before sending. On
 * success the user is stored in Token and persisted, ServiceKTS starts, and either
 * ImproveUserInfoActivity or ChooseHomeWorkBookActivity opens. The screen then finishes after
 * setBackResult(1107, true); leaving by the back key or the title-bar button calls
 * setBackResult(1107, false) instead.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.activity.service.CurrentChangePassdActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.widget.ClearEditText;
import com.nordaza.code.widget.CommonDialog;
import com.nordaza.homework.R;
import com.umeng.analytics.MobclickAgent;

public class NewRegisterActivity extends BaseActivity implements OnClickListener,
        OnCheckedChangeListener {
    
    /**
     * Both fields share one watcher, so any edit to either one re-evaluates the register button.
     */
    private ClearEditText userIdEdit = null, passwordEdit = null;
    private TextView registerButton = null;
    private TextView serviceAgreementText = null;
    private CheckBox showPasswordCheckBox = null;
    private LinearLayout rootLayout = null;
    
    public TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {
            updateRegisterButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register_hw);
        initViews();
        activityState = new ActivityState();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.new_register);
        userIdEdit = (ClearEditText) findViewById(R.id.et_user_id);
        passwordEdit = (ClearEditText) findViewById(R.id.et_user_pwd);
        userIdEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.checkbox_pwd_display);
        showPasswordCheckBox.setOnCheckedChangeListener(this);
        registerButton = (TextView) findViewById(R.id.tv_newregister);
        // The button starts disabled with the paused background, because both fields start empty
        // and no text change has fired yet.
        registerButton.setEnabled(false);
        registerButton.setBackgroundResource(R.drawable.tv_register_pause);
        registerButton.setOnClickListener(this);
        serviceAgreementText = (TextView) findViewById(R.id.service_agreement);
        serviceAgreementText.setOnClickListener(this);
    }

    private void updateRegisterButton() {
        String idStr = userIdEdit.getText().toString().trim();
        String psdStr = passwordEdit.getText().toString().trim();
        // Trimming means input made only of spaces keeps the button disabled, while the tap
        // handler checks the untrimmed text.
        if (idStr.length() > 0 && psdStr.length() > 0) {
            registerButton.setEnabled(true);
            registerButton.setBackgroundResource(R.drawable.tv_register_resume);
        } else {
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.tv_register_pause);
        }
    }

    /**
     * onClick fills userId and password from the fields just before calling register, which reads
     * these fields rather than the views.
     */
    private String userId = "";
    private String password = "";
    /**
     * registerType 1 and an empty phone are sent with every registration from this screen.
     */
    private int registerType = 1;
    private String phone = "";

    private void register(){
        // The offline check happens here, after local validation, so invalid input gets its format
        // message even without a network.
        if(!isNetworkAvailable(this)){
            showMessage(this, "没有联网哦", rootLayout);
            return ;
        }

        NetLoading.getInstance().getUserRegister(this, registerType, userId, password, phone, new RequestInfo.NetRequestCallback(){

            @Override
            public void requestSuccess(Exception error, int statusCode, String content,
                                       boolean isFromCache){
                if(statusCode == 200){
                    UserMsgModel model = ModelParser.parseModel(content, UserMsgModel.class);
                    // A 200 reply whose code check fails is treated as the account already
                    // existing; any other status shows the "server busy" message.
                    if (model.CheckCode()) {
                        Token.getInstance().userMsgModel = model.data;
                        Token.getInstance().userMsgModel.putUserMsg();
                        MobclickAgent.onProfileSignIn(Token.getInstance().userMsgModel.getId());

                        Intent startService = new Intent(KutingshuoLibrary.getContext(), ServiceKTS.class);
                        startService.putExtra(AppConstants.SERVICE_START_TYPE_KEY, 998);
                        startService(startService);
                        
                        afterLogin(NewRegisterActivity.this);
                        
                        // The next screen needs both a mobile number and a nickname. A user with
                        // both goes straight to choosing a homework book; missing either one opens
                        // ImproveUserInfoActivity with the typed user id and the IMPROVE_INFO
                        // flag.
                        if (!CheckUtil.isEmpty(Token.getInstance().userMsgModel.getMobile()) && !CheckUtil.isEmpty(Token.getInstance().userMsgModel.getNickname())) {
                            
                            Intent intent = new Intent(NewRegisterActivity.this, ChooseHomeWorkBookActivity.class);
                            intent.putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY, false);
                            intent.putExtra("CHOOSE_HOMEWORKBOOK", true);
                            startActivity(intent);
                            // The true flag comes after the next screen is started and before
                            // finish, so it is already in place when this activity closes.
                            setBackResult(1107, true);
                            finish();
                        } else {
                        
                            Intent improveUserInfo = new Intent(NewRegisterActivity.this, ImproveUserInfoActivity.class);
                            improveUserInfo.putExtra("USER_ID_LOGIN", userId);
                            improveUserInfo.putExtra("USER_PHONE_LOGIN", Token.getInstance().userMsgModel.getMobile());
                            improveUserInfo.putExtra("USER_NICKNAME", Token.getInstance().userMsgModel.getNickname());
                            improveUserInfo.putExtra("IMPROVE_INFO", true);
                            startActivity(improveUserInfo);
                            setBackResult(1107, true);
                            finish();
                        }
                    }else{
                        showMessage(NewRegisterActivity.this, "帐号已存在", rootLayout);
                    }
                }else{
                    showMessage(NewRegisterActivity.this, "服务器繁忙,请稍候再试!", rootLayout);
                }
            }
            
        });
    }
    

    @Override
    protected void initTitleBar() {
        setLeftButtonText("");
        setLeftButtonListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title-bar back button reports false, the same as the hardware Back key in
                // onKeyDown.
                setBackResult(1107, false);
                NewRegisterActivity.this.finish();
            }
        });
        setTitleBarText("注册");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_newregister:
                userId = userIdEdit.getText().toString();
                password = passwordEdit.getText().toString();
                // The account must be 6 to 18 characters, counted on the untrimmed text. For
                // example, "abc12" (5) and a 19-character name both get the account-format
                // message.
                if(userId.length() > 5 && 18 >= userId.length() ){
                    // The password must also be 6 to 18 characters and pass
                    // passwordChecker.isValidPassword; failing any of these shows the
                    // password-format message.
                    if(password.length() > 5 && passwordChecker.isValidPassword(password) && 18 >= password.length()){
                        if(password.length() <= 18 || userId.length() <= 18 || 18 <= password.length() || 18 <= userId.length()){
                            register();
                        }
                    }else{
                        showMessage(NewRegisterActivity.this, "密码为6-18位字符,不含空格", rootLayout);
                    }
                }else{
                    showMessage(NewRegisterActivity.this, "帐号为6-18位数字、字母、下划线",rootLayout);
                }
                
                break;
            case R.id.service_agreement:
                // The agreement dialog opens only while online; offline, only the no-network
                // message is shown.
                if (!isNetworkAvailable(this)) {
                    showMessage(NewRegisterActivity.this, "没有联网哦", rootLayout);
                    return;
                }
                CommonDialog.getInstance().showLayoutDialog(this, "同意并遵守协议", R.layout.dialog_register_msg, true, true);
                break;
        }
    }
    
    /**
     * An activity instance created with new is used here only to call isValidPassword; it is never
     * started.
     */
    private CurrentChangePassdActivity passwordChecker = new CurrentChangePassdActivity();

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the variation changes between visible and masked password, so the field stays a
        // text field either way.
        if (isChecked) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back reports false before finishing, so the login screen's onActivityResult stays
            // open.
            setBackResult(1107, false);
            finish();

            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, so the extra finish() adds nothing.
        super.onBackPressed();
        finish();
    }
}
