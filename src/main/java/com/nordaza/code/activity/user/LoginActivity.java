/*
 * Runs the sign-in screen. It checks the account and password fields and sends them to the server;
 * a QQ or WeChat identity handled by the base class is sent the same way, and both replies go
 * through onLoginResponse. A good reply becomes the current user in Token, is persisted, and
 * starts ServiceKTS. Users missing a mobile number or nickname then go to ImproveUserInfoActivity;
 * everyone else goes through loadHomeWorkBook, whose two chained requests pick the next screen.
 * Each field's clear icon follows both focus and text changes, and Back must be pressed twice
 * within two seconds to end the process.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.CommonDialog;
import com.nordaza.homework.R;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseOtherLoginActivity implements OnClickListener {

    private EditText idEdit = null;
    private EditText passwordEdit = null;
    private TextView loginButton = null;
    private TextView registerButton = null;
    private TextView forgetPwdText = null;
    private ImageView idClearIcon = null;
    private ImageView passwordClearIcon = null;
    /**
     * Opens FltrpLoadActivity when tapped, but only while a network is available.
     */
    private ImageView fltrpLoginIcon = null;

    /**
     * Every showMessage call in this class uses this layout as its anchor, so it must be bound in
     * onCreate before any click or reply can arrive.
     */
    protected RelativeLayout loginLayout = null;

    /**
     * The clear icon shows only when the field gains focus with non-blank text, and hides whenever
     * focus leaves. It therefore never shows for an unfocused field, even if that field holds
     * text.
     */
    public OnFocusChangeListener idFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Trimming means a field holding only spaces, such as "  ", counts as empty and
                // leaves the icon hidden.
                if (idEdit.getText().toString().trim().length() > 0) {
                    idClearIcon.setVisibility(View.VISIBLE);
                }
            } else {
                idClearIcon.setVisibility(View.GONE);
            }
        }
    };
    public TextWatcher idTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {
            // This runs on every edit whatever the focus state, so the icon appears as soon as the
            // first non-space character is typed and disappears once the field is cleared.
            if (idEdit.getText().toString().trim().length() > 0) {
                idClearIcon.setVisibility(View.VISIBLE);
            } else {
                idClearIcon.setVisibility(View.GONE);
            }
        }
    };
    
    /**
     * Same rule as idFocusListener, applied to the password field and its own clear icon.
     */
    public OnFocusChangeListener passwordFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (passwordEdit.getText().toString().trim().length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                }
            } else {
                passwordClearIcon.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Mirrors idTextWatcher for the password field.
     */
    public TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {
            if (passwordEdit.getText().toString().trim().length() > 0) {
                passwordClearIcon.setVisibility(View.VISIBLE);
            } else {
                passwordClearIcon.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_load_activity);
        loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        idEdit = (EditText) findViewById(R.id.user_login_id_edit);
        // Both the watcher and the focus listener are attached so the icon follows typing as well
        // as focus moves.
        idEdit.addTextChangedListener(idTextWatcher);
        idEdit.setOnFocusChangeListener(idFocusListener);
        passwordEdit = (EditText) findViewById(R.id.user_login_pass_edit);
        passwordEdit.addTextChangedListener(passwordTextWatcher);
        passwordEdit.setOnFocusChangeListener(passwordFocusListener);
        fltrpLoginIcon = (ImageView) findViewById(R.id.fltrp_login_iv);
        fltrpLoginIcon.setOnClickListener(this);
        loginButton = (TextView) findViewById(R.id.user_login_bt);
        loginButton.setOnClickListener(this);
        forgetPwdText = (TextView) findViewById(R.id.tv_login_forget_pwd);
        forgetPwdText.setOnClickListener(this);
        registerButton = (TextView) findViewById(R.id.register_bt);
        registerButton.setOnClickListener(this);
        idClearIcon = (ImageView) findViewById(R.id.iv_login_username_clean);
        idClearIcon.setOnClickListener(this);
        passwordClearIcon = (ImageView) findViewById(R.id.iv_login_password_clean);
        passwordClearIcon.setOnClickListener(this);
        activityState = new ActivityState();
        
        //微信、QQ登录按钮
        findViewById(R.id.qq_login_iv).setOnClickListener(this);
        findViewById(R.id.weixin_login_iv).setOnClickListener(this);
        // The QQ and WeChat buttons get click handlers, but their container is made INVISIBLE, so
        // they cannot be seen or tapped while they still keep their space in the layout.
        findViewById(R.id.other_login_layout).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onOtherLoginSuccess(String otherOpenId, String otherName) {
        // The flag 1 and the loginType set in onClick go with the platform id and name, and the
        // reply is handled exactly like a password login.
        NetLoading.getInstance().getUserOtherLogin(this, 1,
                otherOpenId, otherName, loginType,
                new RequestInfo.NetRequestCallback() {

                    @Override
                    public void requestSuccess(Exception error, int statusCode,
                                               String content, boolean isFromCache) {
                        onLoginResponse(statusCode, content);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_username_clean:
                // Setting the text to "" also fires idTextWatcher, which hides the icon too; the
                // explicit GONE makes the result not depend on that.
                idEdit.setText("");
                idClearIcon.setVisibility(View.GONE);
                break;
            case R.id.iv_login_password_clean:
                passwordEdit.setText("");
                passwordClearIcon.setVisibility(View.GONE);
                break;
            case R.id.user_login_bt:
                String idStr = idEdit.getText().toString();
                String passwordStr = passwordEdit.getText().toString();
                // Empty fields are rejected locally, account first, so only one message appears
                // even when both are empty.
                if (CheckUtil.isEmpty(idStr)) {
                    showMessage(this, "要输入帐号哦", loginLayout);
                    return;
                } else if (CheckUtil.isEmpty(passwordStr)) {
                    showMessage(this, "要输入密码哦", loginLayout);
                    return;
                }

                // The dialog's callbacks are empty, so it only tells the user and dismisses; the
                // request is not sent.
                if (!isNetworkAvailable(this)) {
                    CommonDialog.getInstance().showDialog(this, true, null, "", "没有网络哦,\n快把网络打开吧!", "知道了", new CommonDialog.DialogClickListener() {
                        
                        @Override
                        public void clickOk(String inputContent) {
                            
                        }
                        
                        @Override
                        public void clickCancel() {
                            
                        }
                    });
                    return;
                }
                
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                
                // The keyboard is hidden before the request so it does not cover the result
                // message or the next screen.
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
                
                NetLoading.getInstance().getUserLogin(this, 1, idStr, passwordStr, new RequestInfo.NetRequestCallback() {

                    @Override
                    public void requestSuccess(Exception error,
                                               int statusCode, String content,
                                               boolean isFromCache) {
                        onLoginResponse(statusCode, content);
                    }

                });
                break;
            case R.id.tv_login_forget_pwd:
                startActivity(new Intent(getApplicationContext(), ForgetPasswordActivity.class));
                break;
            case R.id.register_bt:
                Intent registerIntent = new Intent(this, NewRegisterActivity.class);
                // 1107 is the value onActivityResult checks, together with the INTENT_RESULT_BACK
                // extra, to decide whether this screen should close as well.
                startActivityForResult(registerIntent, 1107);
                break;
            case R.id.qq_login_iv:
                // loginType is read later by onOtherLoginSuccess when it sends the platform
                // identity to the server.
                loginType = 1;
                authorizePlatform(new QQ(this), null, null, -1);
                break;
            case R.id.weixin_login_iv:
                loginType = 3;
                // If WeChat cannot be used, the fallback posts message 1 rather than calling
                // showMessage directly. The handler then shows the hint on the thread that created
                // this activity, whatever thread runs onFallback.
                authorizePlatform(new Wechat(this), new WechatMissingCallback() {
                    @Override
                    public void onFallback() {
                        messageHandler.sendMessage(messageHandler.obtainMessage(1)); 
                    }
                }, null, 0);
                break;
            case R.id.fltrp_login_iv:
                // The same no-network dialog as the password login guards this path, so
                // FltrpLoadActivity is never opened offline.
                if (!isNetworkAvailable(this)) {
                    CommonDialog.getInstance().showDialog(this, true, null, "", "没有网络哦,\n快把网络打开吧!", "知道了", new CommonDialog.DialogClickListener() {
                        
                        @Override
                        public void clickOk(String inputContent) {
                            
                        }
                        
                        @Override
                        public void clickCancel() {
                            
                        }
                    });
                    return;
                }
                Intent intent = new Intent(this, FltrpLoadActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * activity. Only what == 1 is acted on; other messages are ignored.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showMessage(LoginActivity.this, "请安装微信客户端", loginLayout);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the result code, not the request code, and data is read without a null
        // check. Only a result of 1107 whose INTENT_RESULT_BACK extra is true closes this screen.
        switch (resultCode) {
            case 1107:
                boolean isClose = data.getBooleanExtra("INTENT_RESULT_BACK", false);
                if (isClose) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onLoginResponse(int statusCode, String content) {
        // Any status other than 200 gets the "server busy" message. A 200 whose body fails to
        // parse or fails CheckCode gets the wrong account or password message instead.
        if(statusCode == 200) {
            UserMsgModel model = ModelParser.parseModel(content, UserMsgModel.class);
            if (!CheckUtil.isEmpty(model) && model.CheckCode()) {
                Token.getInstance().userMsgModel = model.data;
                // The previously stored user is cleared before the new one is written, so
                // putUserMsg's output is not wiped by the clear.
                UserMsgModel.clearUserMsg();
                Token.getInstance().userMsgModel.putUserMsg();
                MobclickAgent.onProfileSignIn(Token.getInstance().userMsgModel.getId());
                
                Intent startService = new Intent(KutingshuoLibrary.getContext(), ServiceKTS.class);
                // The service is started with start type 998 under SERVICE_START_TYPE_KEY, and
                // afterLogin runs only after the user is in Token.
                startService.putExtra(AppConstants.SERVICE_START_TYPE_KEY, 998);
                startService(startService);
                
                afterLogin(this);

                // Either field being empty is enough. For example, a user with a mobile number but
                // no nickname is sent to ImproveUserInfoActivity, with the left button hidden, and
                // this screen finishes.
                if ((CheckUtil.isEmpty(Token.getInstance().userMsgModel.getMobile()) || CheckUtil.isEmpty(Token.getInstance().userMsgModel.getNickname()))) {//手机号、昵称为空
                    
                    Intent improveUserInfo = new Intent(this, ImproveUserInfoActivity.class);
                    improveUserInfo.putExtra("USER_PHONE_LOGIN", model.data.getMobile());
                    improveUserInfo.putExtra("USER_NICKNAME", model.data.getNickname());
                    improveUserInfo.putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY, false);
                    startActivity(improveUserInfo);
                    finish();
                } else {
                    loadHomeWorkBook();
                }
            } else {
                showMessage(this, "帐号或密码错啦", loginLayout);
            }
        } else {
            showMessage(this, "服务器繁忙,请稍后重试", loginLayout);
        }
    }
    
    /**
     * Two requests run in a chain. The first fetches the user's homework book; if that is missing,
     * the user is sent to choose one. Otherwise the book is saved and its app id is used for the
     * second request, whose book id decides between the chooser and CActivityGroup.
     */
    private void loadHomeWorkBook(){
        NetLoading.getInstance().HomeWorkBook(LoginActivity.this, new RequestInfo.NetRequestCallback() {
            
            @Override
            public void requestSuccess(Exception error, int statusCode, String content, boolean isFromCache) {
                if(statusCode == 200) {
                    HomeWorkBookModel.SHomeWorkBookModel model = ModelParser.parseModel(content, HomeWorkBookModel.SHomeWorkBookModel.class);
                    // An unparseable body or empty data means no book was chosen yet, so the
                    // chooser opens without a left button and this screen finishes.
                    if(CheckUtil.isEmpty(model) || CheckUtil.isEmpty(model.data)){                                
                        Intent intent = new Intent(LoginActivity.this, ChooseHomeWorkBookActivity.class);
                        intent.putExtra("CHOOSE_HOMEWORKBOOK", true);
                        intent.putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY, false);
                        startActivity(intent);
                        finish();
                    } else { 
                        // The returned book is saved first; getAppId is called only after that
                        // save.
                        HomeWorkBookModel.saveChooseBookMsg(model.data);
                        NetLoading.getInstance().studyBook(LoginActivity.this, HomeWorkBookModel.getAppId(), new RequestInfo.NetRequestCallback() {
                            
                            @Override
                            public void requestSuccess(Exception error, int statusCode,
                                                       String content, boolean isFromCache) {
                                // Only status 200 is handled here. For any other status the
                                // callback does nothing, and this screen stays open with no
                                // message.
                                if (statusCode == 200) {
                                    NetBookModel.SNetBookModel model = ModelParser
                                            .parseModel(content, NetBookModel.SNetBookModel.class);                                                    
                                    // A failed CheckCode, empty data or an empty id all fall back
                                    // to the same chooser as above.
                                    if(CheckUtil.isEmpty(model) || !model.CheckCode() 
                                            || CheckUtil.isEmpty(model.data) || CheckUtil.isEmpty(model.data.id)){
                                        Intent intent = new Intent(LoginActivity.this, ChooseHomeWorkBookActivity.class);
                                        intent.putExtra("CHOOSE_HOMEWORKBOOK", true);
                                        intent.putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY, false);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        NetBookModel.saveChooseBookMsg(model.data);
                                        NetBookModel.getUnitList(model.data.id);
                                        // The book name is stored under a key that ends with the
                                        // user id, so each user who signs in on the device keeps a
                                        // separate entry.
                                        PreferencesUtil.putPreferences(
                                                "homework_book_name"+Token.getInstance().userMsgModel.getId(),
                                                model.data.getName());
                                        Intent intent = new Intent(LoginActivity.this, CActivityGroup.class);                                                    
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                                
                            }
                        });

                    }                                
                } else {
                    // This message is shown only when the first request does not return 200.
                    showMessage(LoginActivity.this, "服务器连接失败,请稍后再试!", loginLayout);
                }
            }
        });

    }

    @Override
    protected void initTitleBar() {
        
    }
    
    /**
     * exitFlag is not read by any code shown here.
     */
    private boolean exitFlag = false;
    private long lastBackPressTime = 0;
    /**
     * When false, a single Back press finishes the activity and ends the process at once.
     */
    public boolean exitConfirmEnabled = true;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first event of a key press counts, so holding Back down does not fire a repeat
        // and exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(exitConfirmEnabled) {
                // lastBackPressTime starts at 0, so the first press always shows the hint. For
                // example, a press at t=10000 records 10000; a second press at 11500 gives 1500,
                // which is not over 2000, so the app exits.
                if(System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtil.toast(getResources().getString(R.string.exit_info));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                    // System.exit(0) ends the whole process after finish, not just this screen.
                    System.exit(0);
                }
            } else {
                finish();
                System.exit(0);
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the same install-WeChat hint directly, without going through messageHandler; onClick
     * passes its own inline callback instead of this field.
     */
    public WechatMissingCallback notInstalledCallback = new WechatMissingCallback() {
        
        @Override
        public void onFallback() {
            showMessage(LoginActivity.this, "请安装微信客户端", loginLayout);
        }
    };
    
}
