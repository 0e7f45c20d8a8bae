/*
 * Logs a user in with a user id and password and routes them on from the server's reply. Text
 * watchers on both inputs enable the login button only within length bounds. A click rechecks
 * those bounds and calls login, which checks the network and picks the request type and result
 * handler from the stored USER_LOGIN preference. Both handlers store the parsed user in Token,
 * start ServiceKTS and open the next screen: TeacherLoginWebActivity, ImproveUserInfoActivity, or
 * the lookup in loadHomeWorkBook, which chains two requests to choose between book selection and
 * CActivityGroup. The back key and the title bar's left button report result 1107 as false before
 * closing.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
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
import com.nordaza.code.widget.ClearEditText;
import com.nordaza.homework.R;
import com.umeng.analytics.MobclickAgent;

public class FltrpLoadActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * 用户名输入框
	 **/
	private ClearEditText userIdInput = null;

	/**
	 * 用户密码输入框
	 **/
	private ClearEditText passwordInput = null;

    /**
     * 登录按钮
     **/
    private TextView loginButton = null;

    /**
     * 显示密码选项按钮
     **/
    private CheckBox showPasswordCheck = null;

    private LinearLayout rootLayout = null;
    /**
     * Holds 1 or the stored USER_LOGIN value; in login it selects both the request type and the
     * result handler.
     */
    public int loginType= 1;
	/**
	 * Set to the user id when a login starts and passed on as OPEN_ID to TeacherLoginWebActivity.
	 */
	private String openId = "";
    /**
     * Shared by both inputs, so any edit in either field re-evaluates the login button.
     */
    public TextWatcher inputWatcher = new TextWatcher() {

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
            updateLoginButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.fltrpuser_load_activity);
        this.initViews();
        // Read once here and used only in login, so a preference change made while this screen is
        // open is not seen.
        loginType = PreferencesUtil.getPreferences("USER_LOGIN", 1);
        activityState = new ActivityState();
    }

    private void initViews() {
	    rootLayout = (LinearLayout)findViewById(R.id.fltrp_load);

	    userIdInput = (ClearEditText)findViewById(R.id.et_fltrp_userid);
        passwordInput = (ClearEditText)findViewById(R.id.et_fltrp_userpwd);

        userIdInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
        showPasswordCheck = (CheckBox) findViewById(R.id.checkbox_wypwd_display);
        showPasswordCheck.setOnCheckedChangeListener(this);

        loginButton = (TextView) findViewById(R.id.tv_fltrpload);
        // Starts disabled until updateLoginButton sees valid input.
        loginButton.setEnabled(false);
        loginButton.setBackgroundResource(com.nordaza.ktslib.R.drawable.tv_register_pause);
        loginButton.setOnClickListener(this);
	}

    /**
     * Enables the button when the trimmed user id has at most 50 characters and the trimmed
     * password has 6 to 16; e.g. a 5-character password keeps it disabled, while an empty user id
     * still passes.
     */
    private void updateLoginButton() {
        final String username = userIdInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();

        if (username.length() < 51 && password.length() > 5 && password.length() < 17) {
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(com.nordaza.ktslib.R.drawable.tv_register_resume);
        }
        else {
            loginButton.setEnabled(false);
            loginButton.setBackgroundResource(com.nordaza.ktslib.R.drawable.tv_register_pause);
        }
    }

    private String userId = "";
    private String password = "";

    /**
     * Needs userId and password filled in by onClick first; without a network it shows a tip and
     * sends nothing.
     */
    private void login() {
        boolean hasNet = isNetworkAvailable(this);
        if (!hasNet) {
            showTip(this, "没有联网哦", rootLayout);
            return;
        }
		openId = userId;
		// Type 1 sends request type 1 and handles the reply in onPadLoginResult; any other value
		// sends type 2 and uses onLoginResult.
		if (loginType==1) {
	        // The callback receives the exception and isLocal, but only code and response are
	        // used.
	        NetLoading.getInstance().getFltrpLogin(this, 1,userId, password, new RequestInfo.NetRequestCallback() {
	            @Override
	            public void requestSuccess(Exception e, int code, String response,boolean isLocal) {
	                onPadLoginResult(code, response);
	            }
	        });
		}else {
	        NetLoading.getInstance().getFltrpLogin(this, 2,userId, password, new RequestInfo.NetRequestCallback() {
	            @Override
	            public void requestSuccess(Exception e, int code, String response,boolean isLocal) {
	                onLoginResult(code, response);
	            }
	        });
		}
    }

    private boolean loginPending = false;
    /**
     * 处理登录结果
     *
     * @param code 请求响应码
     * @param response 请求响应内容
     */
    protected void onLoginResult(int code, String response) {
        // Anything but HTTP 200 shows the busy tip; a 200 whose body fails parsing or CheckCode
        // shows the wrong-credentials tip.
        if (code == 200) {
            UserMsgModel userModel = ModelParser.parseModel(response, UserMsgModel.class);
            if (!CheckUtil.isEmpty(userModel) && userModel.CheckCode()) {
                Token.getInstance().userMsgModel=userModel.data;
                UserMsgModel.clearUserMsg();
                Token.getInstance().userMsgModel.putUserMsg();
                MobclickAgent.onProfileSignIn(Token.getInstance().userMsgModel.getId());
                Intent serviceIntent = new Intent(KutingshuoLibrary.getAppContext(), ServiceKTS.class);
                // Start type 998 is passed to ServiceKTS in both result handlers.
                serviceIntent.putExtra(AppConstants.SERVICE_START_TYPE_KEY, 998);
                startService(serviceIntent);
            	// Opens the teacher web screen with the returned name and password plus the
            	// entered id, then closes this screen.
            	Intent intent = new Intent(FltrpLoadActivity.this, TeacherLoginWebActivity.class);
            	intent.putExtra("USER_NAME_LOGIN", userModel.data.getName());
            	intent.putExtra("USER_PASS_LOGIN", userModel.data.getPassword());
            	intent.putExtra("OPEN_ID", openId);
            	startActivity(intent);
            	finish();
            } else {
                showTip(this, "帐号或密码错啦", rootLayout);
            }
        } else {
            showTip(this, "服务器繁忙,请稍后重试", rootLayout);
        }
    }

    /**
     * 处理登陆结果
     */
    protected void onPadLoginResult(int code, String response) {
        if (code == 200) {
            // 根据响应结果判断是否登陆正确
            UserMsgModel userModel = ModelParser.parseModel(response, UserMsgModel.class);
            if (!CheckUtil.isEmpty(userModel) && userModel.CheckCode()) {
                // Stores 2 under USER_FLTRPLPAD before the user is stored; onLoginResult leaves
                // this key untouched.
                PreferencesUtil.putPreferences("USER_FLTRPLPAD",2);
                Token.getInstance().userMsgModel=userModel.data;
                Token.getInstance().userMsgModel.putUserMsg();
                MobclickAgent.onProfileSignIn(Token.getInstance().userMsgModel.getId());
                Intent serviceIntent = new Intent(KutingshuoLibrary.getAppContext(), ServiceKTS.class);
                serviceIntent.putExtra(AppConstants.SERVICE_START_TYPE_KEY, 998);
                startService(serviceIntent);
                // A missing mobile or nickname sends the user on to complete the profile and
                // reports result 1107 as true; only a complete profile goes on to load the
                // homework book.
                if(CheckUtil.isEmpty(Token.getInstance().userMsgModel.getMobile())
                        ||CheckUtil.isEmpty(Token.getInstance().userMsgModel.getNickname())) {
            		Intent intent = new Intent(this,ImproveUserInfoActivity.class);
            		intent.putExtra("USER_ID_LOGIN", userId);
                    intent.putExtra("USER_PHONE_LOGIN",Token.getInstance().userMsgModel.getMobile());
                    intent.putExtra("USER_NICKNAME", Token.getInstance().userMsgModel.getNickname());
                    intent.putExtra("IMPROVE_INFO", true);
            		startActivity(intent);
                    sendActivityResult(1107,true);
                    finish();
                }else {
                	loadHomeWorkBook();
				}
            } else {
            	showTip(this, "帐号或密码错啦", rootLayout);
            }
        } else {
        	showTip(this, "服务器繁忙,请稍候再试!", rootLayout);
        }
    }

    /**
     * 读取作业本信息确定跳转页面
     */
    private void loadHomeWorkBook() {
        // Two chained requests: first the chosen homework book; if one exists it is saved and its
        // app id fetches the study book, and valid study book data leads to CActivityGroup.
        NetLoading.getInstance().HomeWorkBook(this,new RequestInfo.NetRequestCallback() {
			
			@Override
			public void requestSuccess(Exception e, int code, String response,boolean isLocal) {
				if(code==200) {
		            HomeWorkBookModel.SHomeWorkBookModel model = ModelParser.parseModel(response, HomeWorkBookModel.SHomeWorkBookModel.class);
		            // With no book chosen yet, this opens book selection with the left button
		            // hidden and closes, without reporting result 1107.
		            if (CheckUtil.isEmpty(model) || CheckUtil.isEmpty(model.data)) {
		                Intent studyintent = new Intent(FltrpLoadActivity.this, ChooseHomeWorkBookActivity.class);
		                studyintent.putExtra("CHOOSE_HOMEWORKBOOK",true);
		                studyintent.putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY,false);
		                startActivity(studyintent);
		                finish();
		            }
		            else {
		                HomeWorkBookModel.saveChooseBookMsg(model.data);
		                NetLoading.getInstance().studyBook(FltrpLoadActivity.this, HomeWorkBookModel.getAppId(), new RequestInfo.NetRequestCallback() {
		                    @Override
		                    public void requestSuccess(Exception e, int code, String response,boolean isLocal) {
		                        // A non-200 reply here does nothing, leaving this screen open with
		                        // no tip.
		                        if (code == 200) {
		                            NetBookModel.SNetBookModel model = ModelParser.parseModel(response, NetBookModel.SNetBookModel.class);
		                            // Book selection is also the fallback when the study book
		                            // reply is unparsable, fails CheckCode or has no id.
		                            if (CheckUtil.isEmpty(model) || !model.CheckCode() ||
		                                    CheckUtil.isEmpty(model.data) || CheckUtil.isEmpty(model.data.id)){
		                                Intent studyintent = new Intent(FltrpLoadActivity.this, ChooseHomeWorkBookActivity.class);
		                                studyintent.putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY,false);
		                                studyintent.putExtra("CHOOSE_HOMEWORKBOOK",true);
		                                startActivity(studyintent);
		                                sendActivityResult(1107,true);
		                                finish();
		                            }else {
		                            	NetBookModel.saveChooseBookMsg(model.data);
		                            	NetBookModel.getUnitList(model.data.id);
		                                // The book name is kept per user, under the prefix
		                                // followed by the user id.
		                                PreferencesUtil.putPreferences("homework_book_name"+Token.getInstance().userMsgModel.getId(), model.data.getName());
		                                Intent intent = new Intent(FltrpLoadActivity.this,CActivityGroup.class);
		                                startActivity(intent);
		                                finish();
		                            }
		                        }
		                    }
		                });
		            }
		         }else{
		        	showTip(FltrpLoadActivity.this, "服务器连接失败,请稍后再试!", rootLayout);
		            return;
				}
			}
		});
	}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fltrpload:
            	// Reads the raw text, not the trimmed text used in updateLoginButton, and stores
            	// it for login.
            	userId = userIdInput.getText().toString();
            	password = passwordInput.getText().toString();
                // Applies the same bounds to the raw text, so spaces count: "abcdef" plus 11
                // trailing spaces is 17 long, enables the button, yet returns here with no tip.
                if (userId.length() >= 51||password.length() <= 5||password.length() >= 17) {
                    return;
                }
                login();
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches between visible and hidden password input while keeping the text class.
        if (isChecked) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled here: it reports 1107 as false, closes the
        // screen and consumes the key; repeated events fall through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            sendActivityResult(1107,false);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initTitleBar() {
        // The left title button reports the same 1107 false result as the back key before closing.
        setLeftText("");
        setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendActivityResult(1107,false);
                finish();
            }
        });
        setTitleText("外研社用户登录");
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
