/*
 * Shows a payment dialog at the bottom of the screen and keeps payment state in static fields
 * shared across screens. showPayDialog inflates and scales the layout, builds the dialog with
 * createDialog and wires three buttons. The Alipay button hands a built URL to the listener. The
 * WeChat button requests a prepay sequence with the stored token and forwards a valid reply. The
 * cancel button closes the dialog. PayActivity.onResume reads payStatus and payFlag, and init
 * clears both.
 */
package com.nordaza.code.activity.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

/**
 * 支付展示类
 * 
 */
public class PayDialogManager {

	private static PayDialogManager instance = null;
	/**
	 * Besides the click handlers, getInstance uses this field to decide what to return.
	 */
	private static Dialog dialog = null;
	
	public static final int PAY_TYPE_NONE = 0;
	public static final int PAY_TYPE_WECHAT = 1;
	public static final int PAY_TYPE_ALIPAY = 2;
	
	public static final int PAY_STATUS_PAID = 1;
	public static final int PAY_STATUS_FAILED = 2;
	
	/**
	 * Holds PAY_STATUS_PAID or PAY_STATUS_FAILED, or 0 after init.
	 */
	public static int payStatus = 0;
	
	private static PayEntity payEntity = null;
	
	/**
	 * Token sent with the WeChat request. It must be set through setToken before the dialog is
	 * shown.
	 */
	private static String token = "";
	
	private static boolean isChecked = false;
	
	public interface PayOptionListener {
		// 支付选项类型
		void onPayOption(int type,boolean canEmpty,String hintValue,String url,String desc);
		// 微信预支付
		void onPaySequence(PayEntity payEntity);
	}
	
	public static void setToken(String user_token){
		token =  user_token;
	}

	public static synchronized PayDialogManager getInstance() {
		// While no dialog exists, each call returns a new object rather than instance. Once a
		// dialog has been created, it returns instance, which is null unless init has run.
		if (CheckUtil.isEmpty(dialog)) {
			return new PayDialogManager();
		} else {
			return instance;
		}
	}

	/**
	 * Creates the shared instance and clears the last payment's state.
	 */
	public static synchronized void init() {
		instance = new PayDialogManager();
		payStatus = 0;
		payFlag = false;
	}

	public static PayDialogManager obtain() {
		return getInstance();
	}
	
	public static void showPayDialog(final Activity context, final PayOptionListener listener,final String bookId,String price){
		if(CheckUtil.isEmpty(context)){
			return;
		}
		//加载支付弹窗布局
		View contentView = View.inflate(context, R.layout.pay_dialog, null);
		RelayoutViewTool.relayoutViewWithScale(contentView, Library.scale);
		
		// Kept in a static field so the click handlers can dismiss it. createDialog has already shown
		// it before show is called below.
		dialog = createDialog(context,contentView,false);
		LinearLayout alipayLayout = (LinearLayout) dialog.findViewById(R.id.pay_dialog_ali_btn);
		LinearLayout weixinLayout = (LinearLayout) dialog.findViewById(R.id.pay_dialog_wechat_btn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.pay_dialog_cancel_btn);
		// An empty price leaves the layout's own title text.
		if(!CheckUtil.isEmpty(price)){
			TextView priceText = (TextView) dialog.findViewById(R.id.pay_dialog_title);
			priceText.setText("开通本册全部课程需要￥"+price+"元");
		}
		
		dialog.findViewById(R.id.pay_dialog_ali_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplicationConfig.getInstance();
				String serverUrl = ApplicationConfig.serverUrl;
				String memberId = Token.getInstance().userMsgModel.id;
				ApplicationConfig.getInstance();
				String url = serverUrl + "pay/alipay?bookId=" + bookId + "&memberId=" + memberId + "&applicationId=" + ApplicationConfig.applicationId;
				// Alipay is reported as PAY_TYPE_NONE (0) together with the URL. No type parameter
				// is added to it.
				listener.onPayOption(PAY_TYPE_NONE, false, "在线支付", url, null);
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.pay_dialog_wechat_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 0 is sent here. The dialog closes right away, without waiting for the
				// response.
				NetLoading.getInstance().getwxpaypayseq(context, 0, bookId, token, new RequestInfo.NetRequestCallback() {
					@Override
					public void requestSuccess(Exception error, int stateCode, String json, boolean isCache) {
						if (stateCode == 200) {
							PayEntity payEntity = ModelParser.parseModel(json, PayEntity.class);
							if (payEntity.CheckCode()) {
								listener.onPaySequence(payEntity);
							} 
							PayDialogManager.getInstance();
							// Any 200 reply sets the static payStatus to PAY_STATUS_FAILED. The
							// getInstance call before it does not affect that field.
							PayDialogManager.payStatus = 2;
						} 
					}
				});
				
				dialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	private static Dialog createDialog(final Context context, View contentView,  boolean canCanceledOnTouchOutside) {

		// -1 for gravity and animation makes the overload skip both of those steps.
		return createDialog(context, contentView, -1, -1, canCanceledOnTouchOutside);

	}

	private static Dialog createDialog(final Context context, View contentView, int gravity, int atStyle, boolean isCanceledOnTouchOutside) {

		Dialog dialog = null;

		// For a restricted context this returns null.
		if (context.isRestricted()) {
			return dialog;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dialog = builder.create();
		Window window = dialog.getWindow();

		if (gravity >= 0) {
			window.setGravity(gravity);
		}

		if (atStyle > 0) {
			window.setWindowAnimations(atStyle);
		}

		if (!CheckUtil.isEmpty(dialog)) {
			dialog.show();
		}

		// After this, the window is forced to full screen width, bottom gravity and the payment
		// animation. These replace anything set from the gravity and atStyle arguments.
		window.setContentView(contentView);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Library.displayMetrics.widthPixels;
		window.setAttributes(lp);

		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.pay_dialog_animation);
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

		Log.d("===========library==========", "buildDialog: " + dialog.isShowing());
		return dialog;
	}
	
	/**
	 * PayActivity.onResume treats true as a completed payment. init resets it to false.
	 */
	public static boolean payFlag = false;
	public static void setPayFlag(boolean value){
		payFlag = value;
	}
	public static boolean isPayFlag(){
		return payFlag;
	}
	
	public static String orderNo = "";
	public static String getOrderNo() {
		return orderNo;
	}

	public static void setOrderNo(String mOrderNo) {
		orderNo = mOrderNo;
	}

	public static PayDialogManager getPayDialogManager() {
		return instance;
	}

	public static void setPayEntity(PayEntity payEntity) {
		PayDialogManager.payEntity = payEntity;
	}

	private static  String buildOrderNo(String prefix) {

		// A null prefix gives only the current millisecond count. The prefix WX gives WX followed
		// by that count.
		return null == prefix ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
	}

}
