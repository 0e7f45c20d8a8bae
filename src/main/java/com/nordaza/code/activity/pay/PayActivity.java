/*
 * Purchase screen for one item, whose id and kind come from intent extras. onCreate sets a title
 * for the kind. initViews finds the widgets, clears them, marks WeChat as the default and requests
 * the item's payment data. A valid 200 reply is stored and shown by bindPayData. Tapping a payment
 * row changes payMode. The pay button runs submitPay, which hands either a WeChat prepay result or
 * an Alipay URL to the static PayCallback. onResume closes the screen once PayDialogManager's
 * static fields report a completed payment.
 */
package com.nordaza.code.activity.pay;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.pay.adapter.PayBookListAdapter;
import com.nordaza.code.activity.report.listview.RListview;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.model.entity.NewPayEntity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

/**
 * 购买界面
 * 
 * 
 */
public class PayActivity extends BaseActivity implements View.OnClickListener{

	public static final String EXTRA_BOOK_ID = "pay_book_id";
	public static final String EXTRA_IS_FROM = "is_from";

	private TextView titleText = null;
	private TextView gradeText = null;
	private TextView priceText = null;
	private TextView introductionText = null;
	private TextView payButton = null;
	private ImageView coverImage = null;
	private ImageView alipayIcon = null;
	private ImageView wxIcon = null;
	private RListview bookList = null;
	private LinearLayout alipayLayout = null;
	private LinearLayout wxLayout = null;
	private LinearLayout practiceLayout = null;
	private LinearLayout introductionLayout = null;
	private LinearLayout bookListLayout = null;
	private LinearLayout difficultyLayout = null;
	private TextView readCountText = null;
	private RatingBar difficultyBar = null;

	private String bookId = "";

	private NewPayEntity payEntity = null;
	/**
	 * This is static, so a token given to setPayToken before launch applies to every instance.
	 * WeChat payment does nothing while it is empty.
	 */
	private static String payToken = "";

	private PayBookListAdapter bookAdapter = null;

	/**
	 * 1 means WeChat, 2 means Alipay and -1 means neither. updatePayChoice draws the matching
	 * icons.
	 */
	private int payMode = 1;

	/**
	 * Copied from the loaded payment data. submitPay does nothing while it is empty.
	 */
	private String payItemId = "";
	
	/**
	 * 0 is a textbook, 1 a picture book and 2 homework, as the titles in onCreate show. Any other
	 * value sets no title.
	 */
	private int fromType = 0;
	
	/**
	 * Static hook set through setPayCallback. When it is null, the WeChat request is still sent
	 * and the Alipay URL still built, but neither result is passed on.
	 */
	private static PayCallback payCallback = null;
	public interface PayCallback{
		/**
		 * The only caller, submitPay, always passes type 0, canEmpty false, a fixed hint text and
		 * a null desc.
		 */
		void onPayOption(Context context,int type,boolean canEmpty,String hintValue,String url,String desc);
		/**
		 * Called with the parsed prepay reply after a WeChat request whose code checks out.
		 */
		void onPaySequence(Context context,PayEntity payEntity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_layout);
		this.bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
		this.fromType = getIntent().getIntExtra(EXTRA_IS_FROM, 0);
		switch(this.fromType){
		case 0:  // 课本
			setTitleText("购买课本");
			break;
		case 1: // 绘本
			setTitleText("购买绘本");
			break;
		case 2: // 作业
			setTitleText("购买作业");
			break;	
		}
		initViews();
	}
	
	private void initViews() {
		titleText = (TextView) findViewById(R.id.pay_book_title_tv);
		coverImage = (ImageView) findViewById(R.id.pay_book_img);
		gradeText = (TextView) findViewById(R.id.pay_book_gread_tv);
		practiceLayout = (LinearLayout) findViewById(R.id.pay_practice_layout);
		priceText = (TextView) findViewById(R.id.pay_book_price_tv);
		bookListLayout = (LinearLayout) findViewById(R.id.pay_book_list_layout);
		bookList = (RListview) findViewById(R.id.pay_book_list_lv);
		introductionLayout = (LinearLayout) findViewById(R.id.pay_introduction_layout);
		introductionText = (TextView) findViewById(R.id.pay_msg_tv);
		alipayLayout = (LinearLayout) findViewById(R.id.pay_alipay_layout);
		alipayLayout.setOnClickListener(this);
		alipayIcon = (ImageView) findViewById(R.id.pay_alipay_select_iv);
		wxLayout = (LinearLayout) findViewById(R.id.pay_wx_layout);
		wxLayout.setOnClickListener(this);
		wxIcon = (ImageView) findViewById(R.id.pay_wx_select_iv);
		payButton = (TextView) findViewById(R.id.pay_tv);
		payButton.setOnClickListener(this);
		difficultyLayout = (LinearLayout) findViewById(R.id.pay_book_difficulty_layout);
		difficultyBar = (RatingBar) findViewById(R.id.new_read_book_list_item_ratingbar);
		readCountText = (TextView) findViewById(R.id.pay_book_read_number_tv);
		// The views are cleared and the default mode drawn before the request. A failed or slow
		// load therefore leaves the optional sections hidden.
		resetViews();
		updatePayChoice(payMode);
		loadPayData();
	}
	
	public static void setPayToken(String payToken){
		PayActivity.payToken = payToken;
	}
	
	public static void setPayCallback(PayCallback payCallback){
		PayActivity.payCallback = payCallback;
	}

	private void resetViews() {
		titleText.setText("");
		gradeText.setText("");
		priceText.setText("");
		practiceLayout.setVisibility(View.GONE);
		introductionLayout.setVisibility(View.GONE);
		difficultyLayout.setVisibility(View.GONE);
		bookListLayout.setVisibility(View.GONE);
	}
	
	private void loadPayData(){
		if(isNetworkAvailable(PayActivity.this)){
			// The server takes 1 for homework (fromType 2) and 0 otherwise, so textbooks and
			// picture books send the same type.
			int mFromType = 0;
			if(fromType==2){
				mFromType = 1;
			}
			NetLoading.getInstance().getPayData(PayActivity.this, bookId,mFromType, true, new RequestInfo.NetRequestCallback() {
				@Override
				public void requestSuccess(Exception error, int stateCode, String json, boolean isCache) {
					if (stateCode == 200) {
						NewPayEntity entity = ModelParser.parseModel(json, NewPayEntity.class);
						// A 200 reply with a failed code or no data disables the pay button.
						// payEntity stays null, which also makes submitPay do nothing.
						if (!CheckUtil.isEmpty(entity) && entity.CheckCode() && !CheckUtil.isEmpty(entity.getData())) {
							payEntity = entity.getData();
							bindPayData(payEntity);
						}else{
							payButton.setEnabled(false);
						}
					} else {
						// A non-200 reply only shows a toast and leaves the button enabled.
						ToastUtil.toast("连接服务器失败,请稍后再试!");
					}
				}
			});
		}else{
			ToastUtil.toast("当前无网络,请连接网络");
		}
	}
	
	private void bindPayData(NewPayEntity payEntity){
		if(!CheckUtil.isEmpty(payEntity.getName())){
			titleText.setText(Html.fromHtml(payEntity.getName()));
		}
		if(!CheckUtil.isEmpty(payEntity.getPhoto())){
			if(!CheckUtil.isEmpty(payEntity.getFile_url())){
				// The cover URL is file_url followed by photo, so the image loads only when both
				// are present.
				String url = payEntity.getFile_url() + payEntity.getPhoto();
				ImageLoading.getInstance().downLoadImage(coverImage, url, R.mipmap.default_book_img, 0);
			}
			
		}
		
		String gradeValue = "";
		// 设置年级
		if(!CheckUtil.isEmpty(payEntity.getGrade())){
			// Integer.valueOf throws NumberFormatException if the grade is not numeric. Grade 3
			// gives 三年级. A grade outside 1 to 9 maps to an empty string, so gradeValue stays
			// empty.
			String gradeMsg =  gradeToText(Integer.valueOf(payEntity.getGrade()));
			if(!CheckUtil.isEmpty(gradeMsg)){
				gradeValue = gradeMsg + "年级";
			}
		}
		// 设置年级上下 册
		if(!CheckUtil.isEmpty(payEntity.getSeason())){
			// Season 1 adds 上册 and season 2 adds 下册, even when there is no grade text before it.
			// Grade 3 with season 2 shows 三年级下册.
			if(payEntity.getSeason().compareTo("1")==0){
				gradeValue = gradeValue + "上册";
			}else if(payEntity.getSeason().compareTo("2")==0){
				gradeValue = gradeValue + "下册";
			}	
		}
		if(!CheckUtil.isEmpty(gradeValue)){
			gradeText.setVisibility(View.VISIBLE);
			gradeText.setText(gradeValue);
		}else{
			gradeText.setVisibility(View.GONE);
		}
		
		// 金额
		priceText.setText("¥ " + payEntity.getPrice());
		
		// 设置同步学练
		practiceLayout.setVisibility(View.VISIBLE);
		
		// 简介
		if(!CheckUtil.isEmpty(payEntity.getIntroduction())){
			introductionLayout.setVisibility(View.VISIBLE);
			introductionText.setText(payEntity.getIntroduction());
		}else{
			introductionLayout.setVisibility(View.GONE);
		}
		
		// 课文列表
		if(!CheckUtil.isEmpty(payEntity.getList())&&!CheckUtil.isEmpty(payEntity.getList().get(0).getBooklist())){
			bookListLayout.setVisibility(View.VISIBLE);
			bookAdapter = new PayBookListAdapter(PayActivity.this, payEntity.getList().get(0).getBooklist());
			bookList.setAdapter(bookAdapter);
		}else{
			bookListLayout.setVisibility(View.GONE);
		}
		
		// Kept for submitPay, which sends it as the item id.
		payItemId = payEntity.getId();
		// 书籍难度
		// 阅读人数
		if (fromType==0 || fromType==2) {
			difficultyLayout.setVisibility(View.GONE);
		} else {
			difficultyLayout.setVisibility(View.VISIBLE);
			// The text is parsed as a float and capped at 5 stars, so 7.5 shows as 5. Because the
			// test is !(x<=5), NaN also becomes 5.
			float mDifficulty = Float.valueOf(payEntity.getDifficulty());
			if(!(mDifficulty<=5)){
				mDifficulty = 5;
			}
			difficultyBar.setRating(mDifficulty);
			// A count longer than five characters, such as 123456, goes through formatNumber. A
			// count like 99999 is shown as it is.
			if (payEntity.getRead_count().length() > 5) {
				readCountText.setText(formatNumber(payEntity.getRead_count()) + "人已阅读");
			} else {
				readCountText.setText(payEntity.getRead_count() + "人已阅读");
			}
		}
	}
	
	/**
	 * Maps 1 to 9 to Chinese numerals. Any other value returns an empty string.
	 */
	private String gradeToText(int grade){
		String value = "";
		if(grade==1){
			value = "一";
		}else if(grade==2){
			value = "二";
		}else if(grade == 3){
			value = "三";
		}else if(grade == 4){
			value = "四";
		}else if(grade == 5){
			value = "五";
		}else if(grade == 6){
			value = "六";
		}else if(grade == 7){
			value = "七";
		}else if(grade == 8){
			value = "八";
		}else if(grade == 9){
			value = "九";
		}
		return value;
	}
	
	/**
	 * Any mode other than 1, 2 or -1 leaves the icons as they are.
	 */
	private void updatePayChoice(int mode){
		if(mode==1){ //微信
			wxIcon.setImageResource(R.mipmap.icon_pay_select);
			alipayIcon.setImageResource(R.mipmap.icon_pay_noselect);
		}else if(mode==2){ //支付宝	
			alipayIcon.setImageResource(R.mipmap.icon_pay_select);
			wxIcon.setImageResource(R.mipmap.icon_pay_noselect);
		}else if(mode==-1){
			alipayIcon.setImageResource(R.mipmap.icon_pay_noselect);
			wxIcon.setImageResource(R.mipmap.icon_pay_noselect);
		}
	}
	
	private void submitPay(){
		if(isNetworkAvailable(PayActivity.this)){
			// Goes on only when data has loaded, has_buy equals 0 and an item id is set. Otherwise
			// the tap does nothing.
			if(!CheckUtil.isEmpty(payEntity)&&payEntity.getHas_buy().compareTo("1")!=0&&payEntity.getHas_buy().compareTo("0")==0&&!CheckUtil.isEmpty(payItemId)){
				// WeChat also needs a non-empty payToken. Without it, or when the mode is neither
				// 1 nor 2, nothing happens.
				if(payMode==1 &&!CheckUtil.isEmpty(payToken)){
					int mFromType = 0;
					if(fromType==2){
						mFromType = 1;
					}
					
					NetLoading.getInstance().getwxpaypayseq(PayActivity.this, mFromType, payItemId,payToken, new RequestInfo.NetRequestCallback() {
						@Override
						public void requestSuccess(Exception error, int stateCode, String json, boolean isCache) {
							if (stateCode == 200) {
								PayEntity payEntity = ModelParser.parseModel(json, PayEntity.class);
								if (payEntity.CheckCode()) {
									if(!CheckUtil.isEmpty(payCallback)){
										payCallback.onPaySequence(PayActivity.this,payEntity);
									}
								} 
								// Any 200 reply, valid or not, sets the shared payStatus to 2
								// (PAY_STATUS_FAILED). onResume counts only 1 as success.
								PayDialogManager.getInstance();
								PayDialogManager.payStatus = 2;
							} 
						}
					});
				}else if(payMode==2){
					ApplicationConfig.getInstance();
					String serverUrl = ApplicationConfig.serverUrl;
					String memberId = Token.getInstance().userMsgModel.id;
					ApplicationConfig.getInstance();
					// For example, serverUrl S, item 42 and member 7 give S +
					// pay/alipay?bookId=42&memberId=7&applicationId=A. Homework also gets &type=1.
					String payUrl = serverUrl + "pay/alipay?bookId=" + payItemId + "&memberId=" + memberId + "&applicationId=" + ApplicationConfig.applicationId;
					if(fromType==2){
						payUrl += "&type=1";
					}
					if(!CheckUtil.isEmpty(payCallback)){
						payCallback.onPayOption(PayActivity.this, 0,false, "在线支付", payUrl, null);
					}
				}
			}
		}else{
			ToastUtil.toast("没有网络哦,快把网络打开吧!");
		}
	}

	@Override
	protected void initBackButton() {
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.pay_wx_layout) {
			payMode = 1;
			updatePayChoice(payMode);
		} else if (viewId == R.id.pay_alipay_layout) {
			payMode = 2;
			updatePayChoice(payMode);
		} else if (viewId == R.id.pay_tv) {
			submitPay();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Either a true payFlag or payStatus 1 counts as paid. Both are static fields of
		// PayDialogManager that only init clears, so a value left from an earlier payment closes
		// this screen as soon as it resumes.
		if(PayDialogManager.getInstance().isPayFlag()||PayDialogManager.getInstance().payStatus==1){
			ToastUtil.toast("支付成功");
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen on the first press only. Repeated key events go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
