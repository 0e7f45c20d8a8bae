/*
 * Splash screen that sets up libraries and static callbacks in onCreate, then starts app
 * initialisation once, on the first resume, after any missing permissions have been requested.
 * initApp works on a background thread and reports back through the main-thread handler. Success
 * leads to checkLoginAndNavigate, which may pass a share link to the share parser. It sends users
 * who are not logged in to login and users with no mobile or nickname to ImproveUserInfoActivity.
 * Other users reach routeToHome either at once or after loadHomeWorkBook has fetched and saved
 * their books. routeToHome opens the tab group only when a book choice is stored and the saved
 * book id is above 1; otherwise it opens the homework book chooser.
 */
package com.nordaza.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.BaseSplashActivity;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.study.ChooseBookActivity;
import com.nordaza.code.activity.user.ImproveUserInfoActivity;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.ShareDataParser;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.MemoryInfo;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PermissionsChecker;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.homework.R;
import com.nordaza.homework.wxapi.WxApiHelper;

public class SplashActivity extends BaseSplashActivity implements View.OnClickListener {

	/**
	 * Data string of the launching intent, or null when it has none. checkLoginAndNavigate tests
	 * it with CheckUtil.isEmpty before using indexOf.
	 */
	private String dataString = "";
	
	protected ShareDataParser sessionHelper = new ShareDataParser();

	/**
	 * The handler's what codes: the first leads to navigation, the second shows msg.obj and
	 * finishes.
	 */
	private final int msgInitSuccess = 100;
	private final int msgInitFailure = 101;

    /**
     * Lets the onResume thread start initialisation only once; the thread clears it after its
     * checks.
     */
    private boolean firstResume = true;

	/**
	 * The Handler belongs to the main thread, so checkLoginAndNavigate runs there even though
	 * initApp posts from a worker thread. Only msgInitSuccess leads to navigation; msgInitFailure
	 * shows its message and closes the splash.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgInitSuccess:
				checkLoginAndNavigate();
				break;
			case msgInitFailure:
				ToastUtil.toast((String) msg.obj);
				finish();
				break;
			default:
				break;
			}
		}
	};
	private boolean initDone = false;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // initApp runs once the answer to the permission request arrives, whatever the grant
        // results are.
        if (requestCode == PermissionsChecker.REQUEST_CODE) {
                initApp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
		// On API 22 and below, permissions are granted at install, so initApp runs on the first
		// resume without asking. On newer APIs it also runs only on the first resume. If permissions
		// are missing, init waits for onRequestPermissionsResult instead.
		new Thread(new Runnable() {

            @Override
            public void run() {
				if (Build.VERSION.SDK_INT <= 22 && firstResume) {
					initApp();
				} else if (firstResume) {
					if (permissionsChecker.lacksPermissions()) {
						permissionsChecker.getPermissionInit();
					} else {
						initApp();
					}
				}
				firstResume = false;
			}
		}).start();
    }


	@Override
    public void onPause(){
        super.onPause();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These configuration calls run before super.onCreate, so they are in place before the
		// base class's onCreate runs.
		ApplicationConfig.init();
		ApplicationConfig.setConfig("16384");
		FeedbackAPI.initAnnoy(KutingshuoLibrary.getInstance(),"YOUR_FEEDBACK_APP_KEY");
		super.onCreate(savedInstanceState);
		setLayout(R.layout.act_splash);
		BaseActivity.initActivity(SplashActivity.this);
		// Kept for checkLoginAndNavigate, which runs only after initApp succeeds.
		dataString = getIntent().getDataString();

		// The login redirect starts LoginActivity from the KutingshuoLibrary instance rather than
		// from an activity, which is why FLAG_ACTIVITY_NEW_TASK is set. The context and
		// isFromHomeWorkList arguments are not used.
		NetRequest.getInstance().setStartActivityInterface(new NetRequest.StartActivityInterface() {
			@Override
			public void startLoginActivity(Context context, boolean isFromHomeWorkList) {
				Intent intent = new Intent(KutingshuoLibrary.getInstance(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				KutingshuoLibrary.getInstance().startActivity(intent);
			}
		});

		// Created here because onResume's thread uses it to check and request permissions.
		permissionsChecker = new PermissionsChecker(SplashActivity.this);
		PayActivity.setPayToken("wxpaywyyzy/index");
		PayActivity.setPayCallback(payCallback);
		// openMain opens the tab group from the given activity. openChooseBook passes
		// SHOW_LEFT_BUTTON_KEY true, unlike goToChooseBook, which passes false.
		ChooseHomeWorkBookActivity.setNavigator(new ChooseHomeWorkBookActivity.Navigator() {
			@Override
			public void openMain(Activity context) {
				context.startActivity(new Intent(context,CActivityGroup.class));
			}
			@Override
			public void openChooseBook(Activity context) {
				Intent intent = new Intent(SplashActivity.this,ChooseBookActivity.class);
				intent.putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY,true);
				intent.putExtra("CHOOSE_HOMEWORKBOOK",true);
				context.startActivity(intent);
			}
		});
	}

	private void initApp() {
		// Runs on its own thread, so the preference reads and library initialisation stay off the
		// main thread. The 2000 ms sleep keeps the splash up for at least two seconds after
		// initialize returns.
		new Thread() {
			@Override
			public void run() {
				try {
					// Falls back to true when "PMEMORY_CAN_USED" was never stored.
					KutingshuoLibrary.getInstance().memoryCanUsed = PreferencesUtil.getPreferences(
							"PMEMORY_CAN_USED", true);
					KutingshuoLibrary.getInstance().setAppKeyAndChannel("YOUR_APP_KEY","default");
					KutingshuoLibrary.getInstance().setAppKeyAndSecret("YOUR_APP_KEY", "YOUR_APP_SECRET");
					MemoryInfo.getMemortCanUsed(SplashActivity.this);
					KutingshuoLibrary.getInstance().initialize();
					sleep(2000);
					handler.sendMessage(Message.obtain(null, msgInitSuccess));
				} catch (InterruptedException e) {
					Message msg = new Message();
					msg.what = msgInitFailure;
					msg.obj = "initialization failure";
					handler.sendMessage(msg);
					e.printStackTrace();
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = msgInitFailure;
					msg.obj = "initialization failure";
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * 账号是否登录，去向不一
	 */
	private void checkLoginAndNavigate() {
		// The share link is tried before the login check, but a user who is not logged in still
		// goes to login. When the parser reports the link as handled for a logged-in user,
		// navigateNextPage is skipped and the splash is not finished here.
		boolean isShareHandled = false;
		if (!CheckUtil.isEmpty(dataString)) {
			if (dataString.indexOf("sharekutingshuo://") >= 0){
				isShareHandled = sessionHelper.handleShareUrl(SplashActivity.this,dataString);
			}
		}
		if(!Token.getInstance().isUserLogin()){
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			finish();
		}else if(!isShareHandled){
			navigateNextPage();
		}
	}

	public void navigateNextPage() {
		// Both branches send users with an empty mobile or nickname to ImproveUserInfoActivity,
		// with no left button and the current values as extras. They differ only for complete
		// profiles: false routes straight from stored choices, and true fetches the books first.
		boolean isEnterNextPage = BaseActivity.isEnterNextPage(SplashActivity.this);

		if (!isEnterNextPage) {
			if (CheckUtil.isEmpty(Token.getInstance().userMsgModel
					.getMobile())
					|| CheckUtil.isEmpty(Token.getInstance().userMsgModel
							.getNickname())) {// 用户尚未填写手机号或昵称
				Intent intent = new Intent(SplashActivity.this,
						ImproveUserInfoActivity.class);
				intent.putExtra(
						"USER_PHONE_LOGIN",Token.getInstance().userMsgModel.getMobile());
				intent.putExtra("USER_NICKNAME",Token.getInstance().userMsgModel.getNickname());
				intent.putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY,false);
				startActivity(intent);
				finish();
			} else {// 直接进入下一页面
				routeToHome();
			}
		} else {
			if (CheckUtil.isEmpty(Token.getInstance().userMsgModel
					.getMobile())
					|| CheckUtil.isEmpty(Token.getInstance().userMsgModel
							.getNickname())) {// 用户尚未填写手机号或昵称
				Intent intent = new Intent(SplashActivity.this,
						ImproveUserInfoActivity.class);
				intent.putExtra(
						"USER_PHONE_LOGIN",Token.getInstance().userMsgModel.getMobile());
				intent.putExtra("USER_NICKNAME",Token.getInstance().userMsgModel.getNickname());
				intent.putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY,false);
				startActivity(intent);
				finish();
			} else {
		        loadHomeWorkBook();
			}
		}
	}

	private void loadHomeWorkBook(){
		// Two chained requests: the study book request needs the app id that saveChooseBookMsg
		// stores from the first response. Each branch of these callbacks ends in routeToHome, so
		// navigation goes ahead even when a request returns another code or an empty model.
		NetLoading.getInstance().HomeWorkBook(this, new RequestInfo.NetRequestCallback() {
			@Override
			public void requestSuccess(Exception e, int requestCode, String resultStr, boolean isSpeedyAcess) {
				if(requestCode == 200){
					HomeWorkBookModel.SHomeWorkBookModel smodel = ModelParser.parseModel(resultStr, HomeWorkBookModel.SHomeWorkBookModel.class);
					if(!CheckUtil.isEmpty(smodel) && !CheckUtil.isEmpty(smodel.data)){
						HomeWorkBookModel.saveChooseBookMsg(smodel.data);
						NetLoading.getInstance().studyBook(SplashActivity.this, HomeWorkBookModel.getAppId(), new RequestInfo.NetRequestCallback() {
							@Override
							public void requestSuccess(Exception e, int requestCode, String resultStr, boolean isSpeedyAcess) {
								if(requestCode == 200){
									NetBookModel.SNetBookModel stuStarModel = ModelParser.parseModel(resultStr, NetBookModel.SNetBookModel.class);
									if(!CheckUtil.isEmpty(stuStarModel)){
										// The study book is saved, its unit list is loaded and its
										// name is stored under "homework_book_name" plus the user
										// id only when CheckCode passes and data and data.id are
										// non-empty.
										if(stuStarModel.CheckCode() && !CheckUtil.isEmpty(stuStarModel.data) && !CheckUtil.isEmpty(stuStarModel.data.id)){
											NetBookModel.saveChooseBookMsg(stuStarModel.data);
											NetBookModel.getUnitList(stuStarModel.data.id);
											PreferencesUtil.putPreferences("homework_book_name"+Token.getInstance().userMsgModel.getId(),stuStarModel.data.getName());
										}
									}
									routeToHome();
								}else{
									routeToHome();
								}
							}
						});
					}else{

						routeToHome();
					}
				}else{
					routeToHome();
				}
			}
		});
	}

	private void goToChooseBook(){
		// SHOW_LEFT_BUTTON_KEY false keeps the back button off the chooser, and finish removes the
		// splash behind it.
		Intent intent = new Intent(SplashActivity.this,ChooseHomeWorkBookActivity.class);
		intent.putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY, false);
		intent.putExtra("CHOOSE_HOMEWORKBOOK", true);
		startActivity(intent);
		finish();
	}

	private void goToMain(){
		Intent it = new Intent(SplashActivity.this,CActivityGroup.class);
		startActivity(it);
		finish();
	}

	private void routeToHome(){
		// Both checks must pass to reach the main tabs. For example, a stored "USER_CHOOSE_BOOK"
		// value with a book id of 1 or less still opens the chooser, and so does an empty stored
		// value.
		if(!CheckUtil.isEmpty(PreferencesUtil.getPreferences("USER_CHOOSE_BOOK"+Token.getInstance().userMsgModel.id,"")) && NetBookModel.getBookId()>1) {
			goToMain();
		}else{
			goToChooseBook();
		}
	}
	
	/**
	 * Option changes go to openLink. A pay request passes payModel.data to WxApiHelper for
	 * the given context.
	 */
	public PayActivity.PayCallback payCallback = new PayActivity.PayCallback() {

		@Override
		public void onPayOption(Context context, int type,boolean canEmpty, String hintValue,String url, String desc) {
			// openLink receives every argument except the context.
			openLink(type, canEmpty, hintValue,url, desc);
		}

		@Override
		public void onPaySequence(Context context, PayEntity payModel) {
			WxApiHelper.getInstance(context).startPay(context, payModel.data);
		}
	};

	/**
	 * Present to satisfy View.OnClickListener; clicks do nothing here.
	 */
	@Override
	public void onClick(View v) { }
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onSplashFinished() {
	}
	
}
