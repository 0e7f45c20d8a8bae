/*
 * Runs the study-center home screen: a banner carousel, a card per study feature showing how many
 * people use it and the chosen textbook name, and taps that open each feature's screen. Network
 * calls through NetLoading return in callbacks that parse the reply with ModelParser and write
 * results into PreferencesUtil. The labels are then read back from those preferences, so when
 * offline or after a failed request the screen shows the last stored values. onCreate does the
 * first load, onResume refreshes the book name and restarts the carousel, and pull-to-refresh
 * requests banner, counts and class status again.
 */
package com.nordaza.code.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.banner.BannerWebActivity;
import com.nordaza.code.activity.banner.ImageCycleView;
import com.nordaza.code.activity.homework.HomeWorkListAcitvity;
import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.activity.practice.PracticeUnitActivity;
import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.activity.study.PointReadUnitActivity;
import com.nordaza.code.activity.study.TextReadUnitActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.CountUpModel;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.entity.StudentMsg;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.CommonDialog;
import com.nordaza.code.widget.LoadingDialog;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class StudyActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request code for the banner web page; onActivityResult matches it to restart the carousel
	 * that the banner click stopped.
	 */
	public final static int BANNER_REQUEST_CODE = 0x0000;
	/**
	 * Set to the live activity in onCreate, so other code reaching getInstance after creation gets
	 * the screen on show.
	 */
	public static StudyActivity instance = null;
	/**
	 * Static, so the value is shared by every instance. The banner click listener only opens a
	 * page while this is true, and showDefaultBanner resets it to false so the placeholder cannot
	 * be clicked.
	 */
	public static boolean bannerLoaded = false;//轮播图是否已从网络加载
	
	private TextView bookCountText = null;//云书本上学习的人数
	private TextView readBookCountText = null;//阅读人数
	private TextView listenCountText = null;//听早晚课人数
	private TextView practiceCountText = null;//每日一练人数
	private TextView homeworkCountText = null;//同步练人数
	
	private TextView bookNameText = null;
	private TextView readBookNameText = null;
	private TextView listenNameText = null;
	private TextView practiceNameText = null;
	private TextView homeworkNameText = null;
	
	private LinearLayout bookLayout = null;
	private LinearLayout readBookLayout = null;
	private LinearLayout listenLayout = null;
	private LinearLayout practiceLayout = null;
	
	/**
	 * Display name of the chosen textbook, read from preferences under a key that includes the
	 * logged-in user's id.
	 */
	private String chosenBookName = "";
	
	private ImageCycleView bannerView = null;//轮播图
	public LoadingDialog dialog = null;
	
	private ScrollView scrollView = null;
	private boolean manualRefresh = false;
	private SwipeRefreshLayout swipeRefreshLayout = null;
	private StudentMsg studentMsg = null;//加入班级状态数据返回表
	
    /**
     * Carousel callbacks: a click opens the banner's page only for real network banners with a
     * non-empty location. Image loading falls back to a local no-network picture when the entry
     * has no image URL.
     */
    private ImageCycleView.OnBannerClickListenter bannerListener = new ImageCycleView.OnBannerClickListenter(){
		@Override
		public void onBannerClick(BannerEntity item, int index, View v) {
			if(bannerLoaded && !CheckUtil.isEmpty(item.getLocation())){
				// Stopped before leaving so the carousel does not keep cycling off screen;
				// onActivityResult starts it again on return.
				bannerView.stopImageCycle();
				Intent intent = new Intent(StudyActivity.this,BannerWebActivity.class);
				intent.putExtra("banner_share_info", item);
				startActivityForResult(intent, BANNER_REQUEST_CODE);
			}
		}
		@Override
		public void loadBannerImage(String imgUrl, ImageView imageView) {
			if(CheckUtil.isEmpty(imgUrl)){
				imageView.setBackgroundResource(R.mipmap.icon_banner_no_network);
			}else{
				ImageLoading.getInstance().downLoadImage(imageView, imgUrl, 0, 0);
			}
		}
	};
	private List<BannerEntity> bannerList = null;
	/**
	 * Set when a fetched book list holds a type "4" entry. It is never reset here, so once true,
	 * later fetches skip NetBookModel.refreshListenData.
	 */
	private boolean hasListenData = false;//网络是否刷新了听课查询值

	public static StudyActivity getInstance(){
		if(CheckUtil.isEmpty(instance)){
			instance =   new StudyActivity();
		}
		return instance;
	}
	/**
	 * Time in milliseconds of the back press that showed the exit hint; 0 means the first press
	 * always shows it.
	 */
	private long lastBackPressTime = 0;//上次点击back键退出程序的时间
	/**
	 * When true the back key needs two presses within two seconds to quit the process; when false
	 * one press just finishes the activity.
	 */
	public boolean confirmExit = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The title bar and the study-center content are inflated separately and stacked in a
		// vertical LinearLayout built in code, with the title view scaled by Library.viewScale.
		View v = LayoutInflater.from(this).inflate(R.layout.titlebar_activity, null);
		RelayoutViewTool.relayoutViewWithScale(v, Library.viewScale);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	   			ViewGroup.LayoutParams.MATCH_PARENT,
	   			ViewGroup.LayoutParams.MATCH_PARENT
	   			);
	    lp.gravity = Gravity.TOP|Gravity.CENTER;
	    LinearLayout ll = new LinearLayout(this);
	    ll.setOrientation(LinearLayout.VERTICAL);
	    ll.setClipToPadding(true);
	    ll.setBackgroundColor(getResources().getColor(com.nordaza.homework.R.color.layout_background));
	    ll.setGravity(Gravity.TOP|Gravity.CENTER);
	    // setFitsSystemWindows is only called on API level 14 and above.
	    if (Build.VERSION.SDK_INT >= 14) {
	        ll.setFitsSystemWindows(true);
	    }
	    ll.addView(v);
		ll.addView(LayoutInflater.from(this).inflate(R.layout.home_study_center, null));
		// The banner view is looked up and scaled before initBanner runs, because
		// showDefaultBanner and the network callback both write into it.
		bannerView = (ImageCycleView) ll.findViewById(R.id.study_banner_cycleview);
		RelayoutViewTool.relayoutViewWithScale(bannerView, Library.bannerScale);
		// Content is set before the findViewById calls below, which search the activity's window.
		setContentView(ll);
		initBanner();
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.study_swiperefresh);
		swipeRefreshLayout.setColorSchemeResources(com.nordaza.homework.R.color.score_blue);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				swipeRefreshLayout.setRefreshing(true);
				manualRefresh = true;
				reloadData();
			}
		});
		bookLayout = (LinearLayout) findViewById(R.id.study_center_book_ly);
		readBookLayout = (LinearLayout) findViewById(R.id.study_center_readbook_lis_ly);
		listenLayout = (LinearLayout) findViewById(R.id.study_center_listen_ly);
		practiceLayout = (LinearLayout) findViewById(R.id.study_center_practice_ly);
		findViewById(R.id.study_center_homework_ly).setOnClickListener(this);
		bookLayout.setOnClickListener(this);
		readBookLayout.setOnClickListener(this);
		listenLayout.setOnClickListener(this);
		practiceLayout.setOnClickListener(this);
		
		bookCountText = (TextView) findViewById(R.id.study_center_book_count);
		readBookCountText = (TextView) findViewById(R.id.study_center_readbook_lis_count);
		listenCountText = (TextView) findViewById(R.id.study_center_listen_count);
		practiceCountText = (TextView) findViewById(R.id.study_center_practice_count);
		homeworkCountText = (TextView) findViewById(R.id.study_center_homework_count);
		
		bookNameText = (TextView) findViewById(R.id.study_center_book_name);
		readBookNameText = (TextView) findViewById(R.id.study_center_readbook_lis_name);
		listenNameText = (TextView) findViewById(R.id.study_center_listen_name);
		practiceNameText = (TextView) findViewById(R.id.study_center_practice_name);
		homeworkNameText = (TextView) findViewById(R.id.study_center_homework_name);
		
		// Needs Token's user model to be present, since its id is part of the preference key.
		chosenBookName = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME" + Token.getInstance().userMsgModel.id, "没有选择课本");
		bookLayout.setVisibility(View.VISIBLE);
		readBookLayout.setVisibility(View.VISIBLE);
		listenLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.study_center_homework_ly).setVisibility(View.VISIBLE);
		// The practice card is hidden even though it gets a click listener and a count label.
		practiceLayout.setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.study_scrollview);
		initTitleBar();
		// Asks NetBookModel for the chosen book only when the stored name comes back empty.
		if(CheckUtil.isEmpty(chosenBookName)){
			NetBookModel.getChooseBook();
		}
		refreshCounts();
		refreshJoinClass();
	}
	
	/**刷新加入班级状态*/
	public void refreshJoinClass() {
		final String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
		if(super.isNetworkConnected(StudyActivity.this)){
			NetLoading.getInstance().getUserMsg(StudyActivity.this, userId, 1,new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception error, int statusCode, String content,boolean showToast) {
                    if (statusCode==200) {
                        studentMsg = ModelParser.parseModel(content, StudentMsg.class);
                        if(!CheckUtil.isEmpty(studentMsg) && !CheckUtil.isEmpty(studentMsg.data)){//找到学生数据
                        	if(studentMsg.data.getClassId().compareTo("0") != 0){//找到班级
                        		PreferencesUtil.putPreferences(userId + "is_join_class", 2);
                        	}else{
                        		if(studentMsg.data.getSchoolId().compareTo("0") == 0){//没有学校
                        			PreferencesUtil.putPreferences(userId + "is_join_class", 0);
                        		}else{
                        			PreferencesUtil.putPreferences(userId + "is_join_class", 1);
                        		}
                        	}
                        }
                    }
                }
            });
		}
	}
	/**刷新人数数据*/
	private void refreshCounts() {
		if(!super.isNetworkConnected(StudyActivity.this)){
			bookCountText.setText(PreferencesUtil.getPreferences("count_book_sum", "0") + "人学");
			readBookCountText.setText(PreferencesUtil.getPreferences("count_readbook_sum", "0") + "人阅");
			listenCountText.setText(PreferencesUtil.getPreferences("count_listen_sum", "0") + "人听");
		}else{
			NetLoading.getInstance().queryCount(this, NetBookModel.getBookId(), new RequestInfo.NetRequestCallback() {
				@Override
				public void requestSuccess(Exception error, int statusCode, String content,boolean showToast) {
					StudyActivity.this.handleCountResponse(statusCode,content);
				}
			});
			NetLoading.getInstance().readCount(this, String.valueOf(NetBookModel.getBookId()), new RequestInfo.NetRequestCallback() {
				@Override
				public void requestSuccess(Exception error, int statusCode, String content,boolean showToast) {
					StudyActivity.this.handleReadCountResponse(statusCode,content);
				}
			});
		}
	}

	/**重新加载数据*/
	private void reloadData() {
		if(super.isNetworkConnected(StudyActivity.this)){
			bannerView.stopImageCycle();
			NetLoading.getInstance().getBannerData(this, new RequestInfo.NetRequestCallback() {
				@Override
				public void requestSuccess(Exception error, int statusCode, String content,boolean showToast) {
					if(statusCode == 200){
						BannerEntity entity = ModelParser.parseModel(content, BannerEntity.class);
						// A parsed reply that is missing, fails CheckCode or has no entries
						// switches to the placeholder banner. A non-200 status instead keeps
						// whatever banners are already showing.
						if(CheckUtil.isEmpty(entity) || !entity.CheckCode() || CheckUtil.isEmpty(entity.data)){
							showDefaultBanner();
						}else{
							// Refills the existing list when it has entries, otherwise creates a
							// new one, and then restarts cycling and marks the banners as real.
							if(!CheckUtil.isEmpty(bannerList)){
								bannerList.clear();
								bannerList.addAll(entity.data);
							}else{
								bannerList = new ArrayList<BannerEntity>();
								bannerList.addAll(entity.data);
							}
							bannerView.setImageResources(bannerList, bannerListener);
				        	bannerView.startImageCycle();
				        	bannerLoaded = true;
						}
						if(!CheckUtil.isEmpty(swipeRefreshLayout) && swipeRefreshLayout.isRefreshing()){
							swipeRefreshLayout.setRefreshing(false);
						}
					}else{
						if(!CheckUtil.isEmpty(swipeRefreshLayout) && swipeRefreshLayout.isRefreshing()){
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				}
			});
			
			NetLoading.getInstance().queryCount(this, NetBookModel.getBookId(), new RequestInfo.NetRequestCallback() {
				@Override
				public void requestSuccess(Exception error, int statusCode, String content,boolean showToast) {
					StudyActivity.this.handleCountResponse(statusCode, content);
				}
			});
			NetLoading.getInstance().readCount(this, String.valueOf(NetBookModel.getBookId()), new RequestInfo.NetRequestCallback() {
				@Override
				public void requestSuccess(Exception error, int statusCode, String content,boolean showToast) {
					StudyActivity.this.handleReadCountResponse(statusCode, content);
				}
			});
			refreshJoinClass();
		}else{
			if(!CheckUtil.isEmpty(swipeRefreshLayout) && swipeRefreshLayout.isRefreshing()){
				swipeRefreshLayout.setRefreshing(false);
			}
			return;
		}
	}

	/**初始化Banner*/
	private void initBanner(){
		bannerList = new ArrayList<BannerEntity>();
		if(!super.isNetworkConnected(StudyActivity.this)){
			showDefaultBanner();
        }else{
        	loadBanner();
        }
	}

	/**加载Banner图片*/
	private void loadBanner() {
		NetLoading.getInstance().getBannerData(this, new RequestInfo.NetRequestCallback() {
			@Override
			public void requestSuccess(Exception error, int statusCode, String content,boolean showToast) {
				if(statusCode == 200){
					BannerEntity entity = ModelParser.parseModel(content, BannerEntity.class);
					if(CheckUtil.isEmpty(entity) || !entity.CheckCode() || CheckUtil.isEmpty(entity.data)){
						showDefaultBanner();
					}else{
						// Takes the reply's own list rather than copying it, so a later reloadData
						// clears and refills that same list.
						bannerList = entity.data;
						bannerView.setImageResources(bannerList, bannerListener);
						bannerLoaded = true;
					}
				}else{
					showDefaultBanner();
				}
			}
		});
	}

	/**显示默认Banner*/
	private void showDefaultBanner() {
		if(CheckUtil.isEmpty(bannerList)){
			bannerList = new ArrayList<BannerEntity>();
		}
		bannerLoaded = false;
		bannerList.clear();
		BannerEntity entity = new BannerEntity();
		bannerList.add(entity);
		bannerView.setImageResources(bannerList, bannerListener);
	}
	@Override
	public void onPause() {
		super.onPause();
		bannerView.stopImageCycle();
		// Tells the shared CommonDialog the screen is paused.
		CommonDialog.getInstance().setPaused(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Resets ApplicationConfig and sets its type on every resume, before the book name
		// refresh.
		ApplicationConfig.reset();
		ApplicationConfig.setType("16384");
		// Exceptions from the book name refresh are only printed, so a failure there does not stop
		// the banner restart below.
		try {
			refreshBookName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Restarts cycling only when the carousel reports it is not already scrolling, so it is
		// not started twice.
		if(!CheckUtil.isEmpty(bannerView) && !bannerView.getIsScorll()){
			bannerView.startImageCycle();
		}
	}

	/**格式化人数*/
	public String formatCount(String inputCount){
		String returnString = "";
		if(!CheckUtil.isEmpty(inputCount)){
			switch(inputCount.length()){
			case 0:
			case 1:
			case 2:
			case 3:
				returnString = "0.1万";
				break;
			case 4:
				returnString = "0."+inputCount.substring(0,1)+"万";
				break;
			default:
				String forTemp = inputCount.substring(0, inputCount.length()-3);
				returnString = forTemp.substring(0,forTemp.length()-1)+"."+forTemp.substring(forTemp.length()-1)+"万";
				break;
			}
		}else{
			returnString = "0.0万";
		}
		return returnString;
	}
	/**处理查询数量返回*/
	private void handleCountResponse(int statusCode, String content) {
		if(200 == statusCode){
			CountUpModel model = ModelParser.parseModel(content, CountUpModel.class);
			if(!CheckUtil.isEmpty(model) && model.CheckCode() && !CheckUtil.isEmpty(model.data) && !CheckUtil.isEmpty(model.data.countAll)){
				for(int i = 0 ; i < model.data.countAll.size() ; i++){
					if(model.data.countAll.get(i).getType().compareTo("1") == 0){//课本
						PreferencesUtil.putPreferences("count_book_sum", formatCount(model.data.countAll.get(i).getSum()));
					}else if(model.data.countAll.get(i).getType().compareTo("3") == 0){//听课
						PreferencesUtil.putPreferences("count_listen_sum", formatCount(model.data.countAll.get(i).getSum()));
					}else if(model.data.countAll.get(i).getType().compareTo("2") == 0){//每日一练
						PreferencesUtil.putPreferences("count_practice_sum", formatCount(model.data.countAll.get(i).getSum()));
					}else if(model.data.countAll.get(i).getType().compareTo("4") == 0){//同步练
						PreferencesUtil.putPreferences("count_homework_sum", formatCount(model.data.countAll.get(i).getSum()));
					}
				}
			}
		}
		bookCountText.setText(PreferencesUtil.getPreferences("count_book_sum", "0") + "人学");
		listenCountText.setText(PreferencesUtil.getPreferences("count_listen_sum", "0") + "人听");
		practiceCountText.setText(PreferencesUtil.getPreferences("count_practice_sum", "0") + "人练");
		homeworkCountText.setText(PreferencesUtil.getPreferences("count_homework_sum", "0") + "人做");
	}
	/**处理阅读人数返回*/
	private void handleReadCountResponse(int statusCode, String content) {
		if(200 == statusCode){
			CountUpModel.CountUpModelChild model = ModelParser.parseModel(content, CountUpModel.CountUpModelChild.class);
			if(!CheckUtil.isEmpty(model) && model.CheckCode() && !CheckUtil.isEmpty(model.data)){
				PreferencesUtil.putPreferences("count_readbook_sum", formatCount(model.data.countAll));
			}
		}
		readBookCountText.setText(PreferencesUtil.getPreferences("count_readbook_sum", "0") + "人阅");
	}
	/**刷新课本名称*/
	private void refreshBookName() {
		chosenBookName = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME" + Token.getInstance().userMsgModel.id, "没有选择课本");
		bookNameText.setText(chosenBookName);
		readBookNameText.setText(chosenBookName);
		listenNameText.setText(chosenBookName);
		practiceNameText.setText(chosenBookName);
		homeworkNameText.setText(chosenBookName);
		if(super.isNetworkConnected(StudyActivity.this)){
			try {
				fetchNewStudyBook();
			} catch (Exception e) {
			}
		}
	}

	/**获取新的书本数据*/
	private void fetchNewStudyBook() {
		if(super.isNetworkConnected(StudyActivity.this)){
			NetLoading.getInstance().getNewStudyBook(StudyActivity.this, new RequestInfo.NetRequestCallback() {
				@Override
				public void requestSuccess(Exception error, int statusCode, String content,boolean showToast) {
					if (statusCode == 200) {
						NetBookModel netBookModel = ModelParser.parseModel(content, NetBookModel.class);
						if (!CheckUtil.isEmpty(netBookModel) && netBookModel.CheckCode() && !CheckUtil.isEmpty(netBookModel.data)) {
							for(int i = 0 ; i < netBookModel.data.size() ; i++){
								NetBookModel node = netBookModel.data.get(i);
								//听课
								if(node.getType().compareTo("4") == 0){
									hasListenData = true;
									NetBookModel.saveListenData(node);
								}else if(node.getType().compareTo("0") == 0 || node.getType().compareTo("1") == 0){//课本
									NetBookModel.saveChooseBookMsg(node);
									if(!CheckUtil.isEmpty(node.getId())){
										NetBookModel.getUnitList(node.getId());
									}
									// Read again after saveChooseBookMsg so the labels show the
									// name that call just stored.
									chosenBookName = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME" + Token.getInstance().userMsgModel.id, "没有选择课本");
									bookNameText.setText(chosenBookName);
									readBookNameText.setText(chosenBookName);
									listenNameText.setText(chosenBookName);
									homeworkNameText.setText(chosenBookName);
								}
							}
							if(!hasListenData){
								NetBookModel.refreshListenData();
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.study_center_book_ly:
			// Book type "0", which is also the default when unset, opens the point-read unit list;
			// any other value opens the text-read unit list.
			String typ = PreferencesUtil.getPreferences("CHOOSE_BOOK_TYPE", "0");
			if(typ.compareTo("0") == 0){
				Intent sintent = new Intent(StudyActivity.this,PointReadUnitActivity.class);
				startActivity(sintent);
			}else{
				Intent tintent = new Intent(StudyActivity.this,TextReadUnitActivity.class);
				startActivity(tintent);
			}
			break;
		case R.id.study_center_readbook_lis_ly:
			Intent readIntent = new Intent(StudyActivity.this,ReadActivity.class);
			startActivity(readIntent);
			break;
		case R.id.study_center_practice_ly:
			Intent intent = new Intent(StudyActivity.this,PracticeUnitActivity.class);
			startActivity(intent);
			break;
		case R.id.study_center_listen_ly:
			// Without a listening book id the screen only shows a toast and opens nothing.
			if(CheckUtil.isEmpty(NetBookModel.getListenBookId())){
				ToastUtil.toast("当前没有早晚听课文资源");
				return;
			}
			Intent lintent = new Intent(StudyActivity.this,DetailActivity.class);
			// The "alarm" extra is passed as false when opening the detail screen from here.
			lintent.putExtra("alarm", false);
			startActivity(lintent);
			break;
		case R.id.study_center_homework_ly:
			Intent homeworkIntent = new Intent(StudyActivity.this,HomeWorkListAcitvity.class);
			startActivity(homeworkIntent);
			break;
		default:
			break;
		}
	}
	/**Title栏动作*/
	@Override
	protected void setupTitleBar() {
		setTitleText(getString(com.nordaza.homework.R.string.group_study));
		setRightButton(getString(R.string.group_study_changebook), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BANNER_REQUEST_CODE ) {
			bannerView.startImageCycle();
		}
		// A result for request code 1000 reloads the participant counts, using the cache when
		// offline.
		if(requestCode == 1000){
		    refreshCounts();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press is handled, so holding the key down does not count as a
		// second press. Example with confirmExit true: a press at 10000 ms is more than 2000 ms
		// after 0, so the hint shows and 10000 is stored. A press at 11500 ms is only 1500 ms
		// later, so the activity finishes and System.exit(0) ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(confirmExit){
				if((System.currentTimeMillis()-lastBackPressTime)>2000){
	    			ToastUtil.toast(getResources().getString(com.nordaza.homework.R.string.exit_info));
	            	lastBackPressTime=System.currentTimeMillis();
	    		}else{
	    			finish();
	    			System.exit(0);
	    		}
			}else{
				finish();
			}
			// Back is always consumed here, so the base class never gets it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
