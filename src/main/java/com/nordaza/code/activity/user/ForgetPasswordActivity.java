/*
 * Checks an account for a forgotten password and moves on to the reset screen. Two watchers keep
 * the next button enabled only while both the trimmed user name and the trimmed mobile are
 * non-empty, and show each clear button while its field has text; focus listeners hide the clear
 * buttons on blur. Next sends both values to checkAccount, which either opens
 * ForgetResetPasswordActivity for a result or shows a tip for the reply code. Tips go through
 * showLoadingDialog, where a timer thread and DismissHandler close the tip after 2 seconds on the
 * UI thread, and onPause closes any open tip. A result code of 1106 with INTENT_RESULT_BACK true
 * also closes this screen.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.UpdatePwd;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.widget.CommonDialog;
import com.nordaza.ktslib.R;

/**
 * 
 * 找回密码Activity
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private boolean resetRequested = false;

    /**
     * 下一步
     **/
    private TextView nextButton = null;

    /**
     * 用户头像
     **/
    private ImageView userPictureView = null;

    /**
     * 用户名清除按钮
     **/
    private ImageView clearUsernameButton = null;

    /**
     * 用户名输入框布局
     **/
    private RelativeLayout usernameLayout = null;

    private LinearLayout rootLayout = null;

    /**
     * 用户名输入框
     **/
    private EditText usernameInput = null;
    
    /**
     * 手机号输入框
     **/
    private EditText mobileInput = null;
    
    /**
     * Created in onCreate on the main thread, so its messages are handled there; the timer thread
     * posts to it.
     */
    private DismissHandler uiHandler = null;

    /**
     * The last started timer, kept so that a newer tip can interrupt it.
     */
    private DismissTimerThread dismissTimer = null;

    private ImageView clearMobileButton = null;
    private TextView callServiceText = null;
    
    /**
     * Both watchers run on every edit: the button state is recomputed from both fields, while the
     * visibility change concerns only this field's clear button.
     */
    public TextWatcher usernameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButton();

            // 输入框不为空?显示删除按钮 : 隐藏删除按钮
            if (usernameInput.getText().toString().trim().length() > 0) {
                clearUsernameButton.setVisibility(View.VISIBLE);
            } else {
                clearUsernameButton.setVisibility(View.GONE);
            }
        }
    };
    
    public TextWatcher mobileWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        	updateNextButton();

            // 输入框不为空?显示删除按钮 : 隐藏删除按钮
            if (mobileInput.getText().toString().trim().length() > 0) {
                clearMobileButton.setVisibility(View.VISIBLE);
            } else {
            	clearMobileButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_forget_activity);

        rootLayout = (LinearLayout) findViewById(R.id.forget_password_layout);

        // 用户名
        usernameInput = (EditText) findViewById(R.id.et_forget_username);
        usernameInput.addTextChangedListener(usernameWatcher);

        // 用户头像
        userPictureView = (ImageView) findViewById(R.id.iv_forget_user_picture);

        // 清除用户名按钮
        clearUsernameButton = (ImageView) findViewById(R.id.iv_forget_username_clean);
        // The clear buttons share this activity's onClick, which tells them apart by view id.
        clearUsernameButton.setOnClickListener(this);

        // 用户名框布局
        usernameLayout = (RelativeLayout) findViewById(R.id.rl_forget_username);

        // 下一步按钮点击事件
        nextButton = (TextView) findViewById(R.id.tv_forget_next);
        nextButton.setEnabled(false);
        // Starts disabled, with the same background that updateNextButton uses for the disabled
        // state.
        nextButton.setBackgroundResource(com.nordaza.homework.R.drawable.service_update_password);
        nextButton.setOnClickListener(this);
        
        //手机号清除按钮
        clearMobileButton = (ImageView)findViewById(R.id.iv_forget_mobile_clean);
        clearMobileButton.setOnClickListener(this);
        //手机号
        mobileInput = (EditText)findViewById(R.id.et_forget_mobile);
        mobileInput.addTextChangedListener(mobileWatcher);
        /* 客服电话 */
        callServiceText = (TextView) findViewById(R.id.tv_forgetpwd_callservice);
        callServiceText.setOnClickListener(this);
        
        // 设置输入框焦点切换回调
        setFocusListeners();
        
        // Must exist before any tip is shown, because each timer thread posts to it.
        uiHandler = new DismissHandler();
    }

    /**
     * 更新下一步按钮状态
     */
    private void updateNextButton() {
        // Trimmed, so input of only spaces counts as empty and keeps the button disabled.
        final String username = usernameInput.getText().toString().trim();
        final String mobile = mobileInput.getText().toString().trim();

        if (username.length() > 0&&mobile.length() > 0) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(com.nordaza.homework.R.drawable.service_update_name);
        }
        else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(com.nordaza.homework.R.drawable.service_update_password);
        }
    }

    /**
     * 设置输入框焦点切换回调事件
     */
    private void setFocusListeners() {
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The untrimmed length is used here, so a field of only spaces shows its clear
                // button on focus, while the watcher hides it again after an edit that leaves only
                // spaces.
                if (hasFocus) {
                    // 输入框不为空?显示删除按钮 : 隐藏删除按钮
                    if (usernameInput.getText().toString().length() > 0) {
                        clearUsernameButton.setVisibility(View.VISIBLE);
                    } else {
                        clearUsernameButton.setVisibility(View.GONE);
                    }
                } else {
                    // 取消焦点时 隐藏删除按钮
                    clearUsernameButton.setVisibility(View.GONE);
                }
            }
        });
        
        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 输入框不为空?显示删除按钮 : 隐藏删除按钮
                    if (mobileInput.getText().toString().length() > 0) {
                    	clearMobileButton.setVisibility(View.VISIBLE);
                    } else {
                    	clearMobileButton.setVisibility(View.GONE);
                    }
                } else {
                    // 取消焦点时 隐藏删除按钮
                	clearMobileButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 清除用户名按钮
            case R.id.iv_forget_username_clean:
                // Setting empty text triggers the watcher, which disables next and hides this
                // clear button.
                usernameInput.setText("");
                break;
                // 清除手机号按钮
            case R.id.iv_forget_mobile_clean:
            	mobileInput.setText("");
            	break;
            // 下一步按钮
            case R.id.tv_forget_next:
                // Sends the same trimmed values that enabled the button.
                final String username = usernameInput.getText().toString().trim();
                final String mobile = mobileInput.getText().toString().trim();
                if (isNetworkAvailable(this)) {
                    checkAccount(username, mobile);
                } else {
                    // With no network, only a tip is shown and no request is sent.
                    showLoadingDialog("请连接网络哦");
                }
                break;
                // 客服电话
            case R.id.tv_forgetpwd_callservice:
            	callCustomerService();
            	break;
        }
    }
    
    /**
     * Reply code 1015 means the account passed and opens the reset screen with the user name only,
     * under request code 1106; 10002 and 1016 show fixed tips, other codes show the server's msg,
     * and a non-200 status shows the busy tip.
     */
    private void checkAccount(final String username,final String mobile ) {
        NetLoading.getInstance().checkUserNameOrMobile(this, username,mobile, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String response,boolean isLocal) {
                if (code == 200) {
                    UpdatePwd model = ModelParser.parseModel(response, UpdatePwd.class);
                    // msg is shown as it is, and only for codes not handled below.
                    String msg = model.msg;
                    // 验证通过
                    if (model.code == 1015) {
                        Intent intent = new Intent(ForgetPasswordActivity.this, ForgetResetPasswordActivity.class);
                        // 传递用户名
                        intent.putExtra("username", username);
                        // 进入重设密码
                        startActivityForResult(intent, 1106);
                    }
                    // 用户不存在
                    else if (model.code == 10002) {
                    	showLoadingDialog( "帐号不存在呀");
                    } else if(model.code == 1016){
                    	showLoadingDialog( "请检查帐号、真实姓名、手机号哦");
                   }
                     else {
                    	showLoadingDialog( msg);
                    }
                } else {
                	showLoadingDialog( "服务器繁忙,请稍候再试");
                }
            }
        });
    }
    /**
     * Asks before dialing; on confirm an ACTION_CALL intent is started, and any exception from
     * starting it, such as a missing call permission, is printed and nothing else happens.
     */
    private void callCustomerService() {
		CommonDialog.getInstance().showDialog(ForgetPasswordActivity.this,
				false, "呼叫客服电话 400-000-0000", "服务时间 9:00-21:00", null,
				"呼叫", "取消", new CommonDialog.DialogClickListener() {

					@Override
					public void clickOk(String str) {
						try {
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void clickCancel() {
					}
				});
	}

    private boolean dialogShowing = false;
    /**
     * 显示提示对话框，2秒后自动关闭
     */
    public void showLoadingDialog(String str) {
        // If showTipDialog throws, dialogShowing is not set and no timer starts; the exception is
        // only printed.
        try {
            if (tipDialog == null || !dialogShowing) {
            	
            	showTipDialog(str, rootLayout, 100);
            	
                dialogShowing = true;
                // Each shown tip starts its own timer thread, which posts message 14 after 2
                // seconds to close it. An earlier tip's timer is stopped so it can't close this one.
                if (dismissTimer != null) {
                    dismissTimer.interrupt();
                }
                dismissTimer = new DismissTimerThread();
                dismissTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();

        // Closes a tip still showing when the screen leaves the foreground and drops tipDialog, so
        // the next showLoadingDialog shows a fresh tip; a timer still running then finds nothing
        // to close.
        if (!CheckUtil.isEmpty(tipDialog)) {
            // 仍在显示Dialog?则关闭Dialog
            if (dialogShowing) {
                tipDialog.dismiss();
                dialogShowing = false;
            }
            tipDialog = null;
        }
    }

    @Override
    protected void initTitleBar() {
        // The left title button just closes this screen, with no result set.
        setLeftText("登录");
        setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitleText(getString(R.string.user_forget_pass));
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code: the reset screen must finish with
		// result 1106 and INTENT_RESULT_BACK true for this screen to close too, and any other
		// result keeps it open.
		switch (resultCode) {
		case 1106:
			// data must be non-null for result 1106.
			boolean intentFlag = data.getBooleanExtra("INTENT_RESULT_BACK", false);
			if (intentFlag) {
				finish();
			}
			break;
		default:
			break;
		}

	}
    
    /**
     * Each instance waits 2 seconds once and then posts message 14 to uiHandler; it never touches
     * the dialog itself, so the dismiss happens on the UI thread.
     */
    class DismissTimerThread extends Thread {
        public void run() {
            super.run();
            // 计数2秒后关闭
            try {
                // An interruption, from a newer tip, skips the dismiss message.
                Thread.sleep(2000);
                uiHandler.sendMessage(uiHandler.obtainMessage(14));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 关闭Dialog用Handler类
     */
    class DismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 14:
                    // A late message, after onPause or an earlier dismiss, finds dialogShowing
                    // false or tipDialog null and does nothing.
                    if (tipDialog != null && dialogShowing) {
                        tipDialog.dismiss();
                        dialogShowing = false;
                    }
                    break;
            }
        }
    }
}
