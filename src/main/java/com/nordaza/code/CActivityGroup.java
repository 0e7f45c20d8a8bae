/*
 * Hosts three activities as tabs of a TabHost and draws its own bottom bar of image and text pairs
 * in place of the tab indicators. Bar clicks and "action_change_page" broadcasts both go through
 * switchTab, which recolours the bar, changes the tab and, for the report tab, broadcasts
 * "action_change_page_report". onCreate must inflate the layout before initTabs looks up the
 * views, and it registers the page receiver that onDestroy unregisters. With exitOnDoubleBack set,
 * the back key needs a second press within two seconds to finish the activity and end the process.
 */
package com.nordaza.code;

import android.annotation.TargetApi;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.nordaza.code.activity.ReportActivity;
import com.nordaza.code.activity.ServiceActivity;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.activity.newhomework.NewHomeWorkActivity;
import com.nordaza.code.activity.pay.PayDialogManager;
import com.nordaza.code.helper.GroupHelper;
import com.nordaza.code.helper.SchoolHelper;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.update.AppUpdateChecker;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

public class CActivityGroup extends ActivityGroup implements View.OnClickListener{
	
	public static final String TAG = "CActivityGroup";

	/**
	 * Bar views, filled by initTabs and null until then; resetTabIcons and switchTab use them, so
	 * neither may run before initTabs.
	 */
	private ImageView studyImage = null;
	private ImageView reportImage = null;
	private ImageView serviceImage = null;
	
	private TextView studyText = null;
	private TextView reportText = null;
	private TextView serviceText = null;
	
	private TabHost tabHost = null;
	
	/**
	 * Reads the int extra "action_change_page", which defaults to 0, so a broadcast without it
	 * selects the first tab. A value of 3 finishes the group, and values outside 0 to 3 skip the
	 * bar update and go straight to setCurrentTab.
	 */
	private BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			int page = intent.getIntExtra("action_change_page", 0);
			switchTab(page);
		}
	};
	/**
	 * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 means
	 * the first press always shows the hint.
	 */
	private long lastBackPressTime = 0L;
	
	/**
	 * When false, one back press finishes the activity with no hint and no System.exit.
	 */
	public boolean exitOnDoubleBack = true;
	
	/**
	 * Put as true on the report and service tab intents.
	 */
	public static final String IS_OPEN_SERVICE = "isOpenService";
	
	public static final String GROUP_PAGE_NUM = "GroupPageNum";
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A repeat count of 0 ignores auto-repeat events from a held key. Example: a press at
		// 10000 shows the hint and stores 10000. A press at 11500 gives 1500, which is not over
		// 2000, so it exits. A press at 12500 would give 2500, which shows the hint again and
		// resets the time.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(exitOnDoubleBack)
			{
				if(System.currentTimeMillis() - lastBackPressTime > 2000)
				{
					ToastUtil.toast(getResources().getString(com.nordaza.homework.R.string.exit_info));
					lastBackPressTime = System.currentTimeMillis();
				}
				else
				{
					finish();
					System.exit(0);
				}
			}
			else
			{
				finish();
			}
			// Returning true consumes the back key, so the default back handling does not run as
			// well.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithScale(R.layout.main_group_activity);
		BaseActivity.initActivity(CActivityGroup.this);
		GroupHelper.attach(CActivityGroup.this);
		PreferencesUtil.putPreferences("REPORT_RESET", 0);
		registerPageReceiver();
		initTabs();
		// The flag key is the login id followed by "school", so each user has its own flag. The
		// school check runs only while that flag reads 0, which is also its default when the key
		// is absent.
		String schoolString = PreferencesUtil.getPreferences("USER_ID_LOGIN", "") + "school";
		int schooStatus = PreferencesUtil.getPreferences(schoolString,0);
		if(schooStatus == 0){
			SchoolHelper.init();
			SchoolHelper.check();
		}
		initStatusBar();
		StudyActivity.getInstance().refreshJoinClass();
		AppUpdateChecker.getInstance().checkUpdate(this);
	}

	protected void initStatusBar(){
	    // On API 19 and up the status bar is made translucent so the tint colour set below can
	    // show through it.
	    if (Build.VERSION.SDK_INT >= 19) {
	        setTranslucentStatus(true);
	    }
		SystemBarTintManager tinter = new SystemBarTintManager(this) ;
		tinter.setStatusBarTintEnabled(true);
		tinter.setNavigationBarTintEnabled(true);
		tinter.setStatusBarTintResource(com.nordaza.homework.R.color.top_bg_color);
		tinter.setNavigationBarTintResource(com.nordaza.homework.R.color.top_bg_color);

	}

	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}

	protected void setContentViewWithScale(int resLayout) {
		// Inflates with no parent and rescales the tree by Library.scale before it is attached.
		View view = View.inflate(this, resLayout, null);
		RelayoutViewTool.relayoutViewWithScale(view, Library.scale);
		setContentView(view);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-initialises the pay dialog manager on every resume with the same token string that
		// SplashActivity gives PayActivity.
		PayDialogManager.init();
		PayDialogManager.setToken("wxpaywyyzy/index");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(pageChangeReceiver);
	}
	
	private void initTabs() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// Setup with the local activity manager is needed before addTab can take Intent content.
		// The order of the addTab calls below fixes the indices 0, 1 and 2 that onClick and
		// switchTab rely on.
		tabHost.setup(getLocalActivityManager());
		
		findViewById(R.id.group_bar_study_layout).setOnClickListener(this);
		studyImage = (ImageView) findViewById(R.id.group_bar_study_img);
		studyText = (TextView) findViewById(R.id.group_bar_study_text);
		studyText.setText("作业");
		
		
		findViewById(R.id.group_bar_report_layout).setOnClickListener(this);
		reportImage = (ImageView) findViewById(R.id.group_bar_report_img);
		reportText = (TextView) findViewById(R.id.group_bar_report_text);
		
		findViewById(R.id.group_bar_service_layout).setOnClickListener(this);
		serviceImage = (ImageView) findViewById(R.id.group_bar_service_img);
		serviceText = (TextView) findViewById(R.id.group_bar_service_text);
		
		// Highlights the first tab the same way switchTab(0) does, but without its setCurrentTab
		// call, which setCurrentTab(0) below covers.
		studyImage.setImageResource(R.mipmap.icon_study_select);
		studyText.setTextColor(getResources().getColor(R.color.main_default_color));
		
		Intent newHomeIntent = new Intent(this, NewHomeWorkActivity.class);
		// Indicators are empty because the visible tab bar is the custom layout wired above.
		tabHost.addTab(tabHost.newTabSpec("NewHomeWorkActivity").setIndicator("", null).setContent(newHomeIntent));
	 
		Intent reportIntent = new Intent(this, ReportActivity.class);
		reportIntent.putExtra("CActivityGroup", true);
		reportIntent.putExtra(IS_OPEN_SERVICE, true);
		tabHost.addTab(tabHost.newTabSpec("ReportActivity").setIndicator("", null).setContent(reportIntent));

		Intent serviceIntent = new Intent(this, ServiceActivity.class);
		serviceIntent.putExtra("CActivityGroup", true);
		serviceIntent.putExtra(IS_OPEN_SERVICE, true);
		tabHost.addTab(tabHost.newTabSpec("ServiceActivity").setIndicator("", null).setContent(serviceIntent));
		
		tabHost.setCurrentTab(0);
		tabHost.setBackgroundColor(Color.parseColor("#FFFFFF"));
	}
	
	@Override
	public void onClick(View v) {
		// Maps each bar layout to its tab index; clicks from any other view id are ignored.
		switch(v.getId()) {
		case R.id.group_bar_study_layout:
			switchTab(0);
			break;
		case R.id.group_bar_report_layout:
			switchTab(1);
			break;
		case R.id.group_bar_service_layout:
			switchTab(2);
			break;
		}
		
	}
	
	private void resetTabIcons() {
		// Sets all three entries to unselected so that switchTab then has to highlight only one.
		studyImage.setImageResource(R.mipmap.icon_study_no_select);
		studyText.setTextColor(getResources().getColor(com.nordaza.homework.R.color.normal_font_color));
		
		reportImage.setImageResource(R.mipmap.icon_report_no_select);
		reportText.setTextColor(getResources().getColor(com.nordaza.homework.R.color.normal_font_color));
		
		serviceImage.setImageResource(R.mipmap.icon_service_no_select);
		serviceText.setTextColor(getResources().getColor(com.nordaza.homework.R.color.normal_font_color));
	}
	
	protected void switchTab(int index) {
		switch(index) {
		case 0:
			resetTabIcons();
			studyImage.setImageResource(R.mipmap.icon_study_select);
			studyText.setTextColor(getResources().getColor(R.color.main_default_color));
			break;
		case 1:
			resetTabIcons();
			reportImage.setImageResource(R.mipmap.icon_report_select);
			reportText.setTextColor(getResources().getColor(R.color.main_default_color));
			break;
		case 2:
			resetTabIcons();
			serviceImage.setImageResource(R.mipmap.icon_service_select);
			serviceText.setTextColor(getResources().getColor(R.color.main_default_color));
			break;
		// Index 3 closes the group and returns before setCurrentTab is reached.
		case 3:
			finish();
			return;
		}
		tabHost.setCurrentTab(index);
		/**
		 * 如果切换到报告，发送广播给报告刷新页面
		 */
		if(index == 1) {
			// The action and the extra key are both "action_change_page_report", and the extra is
			// always 0.
			Intent intent = new Intent("action_change_page_report");
			intent.putExtra("action_change_page_report", 0);
			sendBroadcast(intent);
		}
	}
	
	private void registerPageReceiver() {
		// Listens only for "action_change_page", the action whose extra pageChangeReceiver reads.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_change_page");
		registerReceiver(pageChangeReceiver, filter);
	}
}
