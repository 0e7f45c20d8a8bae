/*
 * Sends HTTP requests, file downloads and uploads through the client held by KutingshuoLibrary.
 * While they run it shows a modal dialog, and it reports outcomes through the request's
 * netRequestCallback.requestSuccess with a code: 200 with the result text, 500 for onError or a
 * thrown exception, and 300 for onErrorFaild. Each entry point builds the client lazily when kts
 * is empty. The request and download paths reset the client when a call throws. Plain request
 * responses first pass through startLogin, which can divert them to the login screen. The
 * singleton owns one spinner dialog and one percent dialog, and the percent dialog's bar and text
 * views, which the download and upload progress callbacks write into.
 */
package com.nordaza.code.net;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.CommonDialog;
import com.nordaza.ktslib.R;

public class NetRequest {
	/**
	 * Created lazily by getInstance. nextFileInfo also goes through it, so every dialog field
	 * below is shared by all callers.
	 */
	private static NetRequest mNetRequest = null;
	/**
	 * Set by startPercentProgressBar each time it builds a dialog, and read by the onLoading
	 * callbacks. They keep the views of the last dialog built, even after it is dismissed.
	 */
	private ProgressBar percnet_progress_bar = null;
	private TextView dialog_loading_percnet_txt = null;
	public static final int RELOAD_CODE = 1020;
	/**
	 * Text searched for in raw response bodies. With RELOAD_CODE 1020 it reads code":1020, so a
	 * body such as {"code":1020} matches it.
	 */
	public static final String RELOAD_STRING = "code\":" + RELOAD_CODE;

	private Dialog progressBarDialog;
	private ProgressDialog progressPercentDialog = null;

	/**
	 * Synchronized so that two first calls on different threads still share one instance.
	 */
	public static synchronized NetRequest getInstance() {
		if (mNetRequest == null) {
			mNetRequest = new NetRequest();
		}
		return mNetRequest;
	}

	/**
	 * Registered by the host app. While it is null, neither startLogin overload can open the login
	 * screen, and both return true.
	 */
	private static StartActivityInterface startActivityInterface = null;

	public interface StartActivityInterface {
		public void startLoginActivity(Context context, boolean isRequest);
	}

	public static StartActivityInterface getStartActivityInterface() {
		return startActivityInterface;
	}

	public static void setStartActivityInterface(StartActivityInterface startActivityInterface) {
		NetRequest.startActivityInterface = startActivityInterface;
	}

	/**
	 * Returns false only when the message contains RELOAD_STRING and an interface is registered;
	 * the caller must then drop the result. Example: a body {"code":1020} with an interface set
	 * clears the user data, opens login and returns false. With no interface set, the user data is
	 * still cleared, but it returns true and the body is delivered. An empty message returns true
	 * at once.
	 */
	public static boolean startLogin(final Context context, String message) {
		if (!CheckUtil.isEmpty(message)) {
			if (message.indexOf(RELOAD_STRING) >= 0) {
				UserMsgModel.clearUserMsg();
				Token.getInstance().userMsgModel.getUserMsg();
				if(!CheckUtil.isEmpty(startActivityInterface)){
					startActivityInterface.startLoginActivity(context, true);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Decides on NetLoading's isbUsedToken flag rather than on a response. It opens login and
	 * returns false only when that flag is set and an interface is registered.
	 */
	public static boolean startLogin(final Context context) {
		if (NetLoading.getInstance().isbUsedToken()) {
			if(!CheckUtil.isEmpty(startActivityInterface)){
				startActivityInterface.startLoginActivity(context, true);
				return false;
			}
		}
		return true;
	}



	/**
	 * 
	 * 功能：网络请求
	 */
	public void request(final RequestInfo info) {
		// Without a context no dialog is shown and no callback fires, so the request is dropped
		// silently.
		if (info.context == null) {
			return;
		}
		// The spinner needs an Activity window. With isShowBar set but a non-Activity context the
		// request still runs, and its closeProgressBar(true) calls later dismiss whatever spinner
		// is showing.
		if (info.isShowBar && info.context instanceof Activity) {
			startProgressBar((Activity) info.context, info.showBarMsg,false,
					false);
		}
		try {
			if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().kts)) {
				KutingshuoLibrary.getInstance().initHttpClient();
			}
			// The HTTP method comes from info.requestMethod. The callback below turns each client
			// event into a requestSuccess code.
			KutingshuoLibrary.getInstance().kts.sendRequest(info.requestMethod, info,
					new HttpCallback() {
						@Override
						public void onStart() {
							Log.i("net onStart");
						}

						@Override
						public void onFinish() {
							Log.i("net onFinish");
							// Both onFinish and onCancelled close the spinner. closeProgressBar
							// just returns false when it is already gone, so closing twice does no
							// harm.
							closeProgressBar(info.isShowBar);
						}

						@Override
						public void onResult(String result) {
							Log.i("net onResult" + result);
							// A false from startLogin means the login screen was opened, and the
							// caller's callback receives nothing for this response.
							if (startLogin(info.context, result)) {
								info.netRequestCallback.requestSuccess(null,
										200, result, false);
							}
						}

						@Override
						public void onError(Exception ex) {
							Log.i("net onError");
							// Failures carry an empty message. Only the code tells onError (500)
							// apart from onErrorFaild (300).
							info.netRequestCallback.requestSuccess(ex, 500, "",
									false);
						}

						@Override
						public void onErrorFaild(Exception ex) {
							info.netRequestCallback.requestSuccess(ex, 300, "",
									false);
						}

						@Override
						public void onCancelled() {
							Log.i("net onCancelled");
							closeProgressBar(info.isShowBar);
						}

						@Override
						public void onLoading(long count, long current) {
							Log.i("net onLoading");
						}
					});
		} catch (Exception e) {
			// The spinner is closed before the error is reported. Then the client is reset, so the
			// next call builds a fresh one through initHttpClient.
			if (!CheckUtil.isEmpty(info)) {
				closeProgressBar(info.isShowBar);

				if (!CheckUtil.isEmpty(info.netRequestCallback)) {
					info.netRequestCallback.requestSuccess(e, 500, "", false);
				}
			}
			KutingshuoLibrary.getInstance().resetHttpClient();
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * 功能：网络请求
	 */
	public void request(boolean isAtOnce,final RequestInfo info) {
		// Same flow as the one-argument overload. The only difference is that isAtOnce is passed
		// straight to sendRequest, and what it changes is up to the client.
		if (info.context == null) {
			return;
		}
		if (info.isShowBar && info.context instanceof Activity) {
			startProgressBar((Activity) info.context, info.showBarMsg,false,
					false);
		}
		try {
			if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().kts)) {
				KutingshuoLibrary.getInstance().initHttpClient();
			}
			KutingshuoLibrary.getInstance().kts.sendRequest(isAtOnce,info.requestMethod, info,
					new HttpCallback() {
						@Override
						public void onStart() {
							Log.i("net onStart");
						}

						@Override
						public void onFinish() {
							Log.i("net onFinish");
							closeProgressBar(info.isShowBar);
						}

						@Override
						public void onResult(String result) {
							Log.i("net onResult" + result);
							// Same login check as the other overload: a matching reload response
							// never reaches the caller's callback.
							if (startLogin(info.context, result)) {
								info.netRequestCallback.requestSuccess(null,
										200, result, false);
							}
						}

						@Override
						public void onError(Exception ex) {
							Log.i("net onError");
							info.netRequestCallback.requestSuccess(ex, 500, "",
									false);
						}

						@Override
						public void onErrorFaild(Exception ex) {
							info.netRequestCallback.requestSuccess(ex, 300, "",
									false);
						}

						@Override
						public void onCancelled() {
							Log.i("net onCancelled");
							closeProgressBar(info.isShowBar);
						}

						@Override
						public void onLoading(long count, long current) {
							Log.i("net onLoading");
						}
					});
		} catch (Exception e) {
			if (!CheckUtil.isEmpty(info)) {
				closeProgressBar(info.isShowBar);

				if (!CheckUtil.isEmpty(info.netRequestCallback)) {
					info.netRequestCallback.requestSuccess(e, 500, "", false);
				}
			}
			KutingshuoLibrary.getInstance().resetHttpClient();
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the files of a list one at a time. Each call fetches getFirstFile(), and its
	 * onFinish calls nextFileInfo, which may call this method again. Calls after the first find
	 * the percent dialog still showing, so startPercentProgressBar returns false and the same
	 * dialog stays up.
	 */
	public void downLoadFileList(final FileLoadInfo info) {
		if (info.context == null) {
			return;
		}
		if (info.isShowBar && info.context instanceof Activity) {
			startPercentProgressBar(info, false,false);
		}
		try {
			if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().kts)) {
				KutingshuoLibrary.getInstance().initHttpClient();
			}
			// The URL and target path both come from the head of the list. That head is removed
			// only in nextFileInfo.
			KutingshuoLibrary.getInstance().kts.download(info.getFirstFile().getFileUrl(), info.getFirstFile()
					.getFilePath(), false, new HttpCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
					// Moving to the next file happens only in onFinish. onCancelled closes the
					// dialog but does not advance the list.
					nextFileInfo(info);
				}

				@Override
				public void onResult(String result) {
					// The callback fires once for each file, not once for the whole list.
					info.netRequestCallback.requestSuccess(null, 200, result, false);
				}

				@Override
				public void onError(Exception ex) {
					info.netRequestCallback.requestSuccess(ex, 500, "", false);
				}

				@Override
				public void onErrorFaild(Exception ex) {
					info.netRequestCallback.requestSuccess(ex, 300, "", false);
				}

				@Override
				public void onCancelled() {
					Log.i("net onCancelled");
					closePercentProgressBar(info.isShowBar);
				}

				@Override
				public void onLoading(long count, long current) {
				}
			});
		} catch (Exception e) {
			if (!CheckUtil.isEmpty(info)) {
				closePercentProgressBar(info.isShowBar);
				// After a throw the client's download queue is quit as well as the dialog closed,
				// and then the client is reset.
				KutingshuoLibrary.getInstance().kts.quitDownloadQueue();
				if (!CheckUtil.isEmpty(info.netRequestCallback)) {
					info.netRequestCallback.requestSuccess(e, 500, "", false);
				}
			}
			KutingshuoLibrary.getInstance().resetHttpClient();
		}
	}
	
	/**
	 * Removes the file just handled. It starts the next download through the singleton when
	 * getFileListIsEmpty() returns true, and otherwise closes the percent dialog, ending the
	 * chain.
	 */
	private void nextFileInfo(FileLoadInfo info){
		info.removeFistFile();
		if(info.getFileListIsEmpty()){
			getInstance().downLoadFileList(info);
		}else{
			closePercentProgressBar(info.isShowBar);
		}
	}

	/**
	 * 
	 * 功能：下载网络文件
	 * @param info
	 */
	public void downLoadFile(final FileLoadInfo info) {
		// A single download from info.url to info.savePath. Progress goes into the percent
		// dialog's bar and text, which are built only when isShowBar is set and the context is an
		// Activity.
		if (info.context == null) {
			return;
		}
		if (info.isShowBar && info.context instanceof Activity) {
			startPercentProgressBar(info,false,false);
		}
		try {
			if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().kts)) {
				KutingshuoLibrary.getInstance().initHttpClient();
			}
			KutingshuoLibrary.getInstance().kts.download(info.url, info.savePath, false,
					new HttpCallback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
							// Unlike the list download, finishing here always closes the dialog,
							// since there is no next file.
							closePercentProgressBar(info.isShowBar);
						}

						@Override
						public void onResult(String result) {
							info.netRequestCallback.requestSuccess(null, 200, result, false);
						}

						@Override
						public void onError(Exception ex) {
							info.netRequestCallback.requestSuccess(ex, 500, "", false);
						}

						@Override
						public void onErrorFaild(Exception ex) {
							info.netRequestCallback.requestSuccess(ex, 300, "", false);
						}

						@Override
						public void onCancelled() {
							Log.i("net onCancelled");
							closePercentProgressBar(info.isShowBar);
						}

						@Override
						public void onLoading(long count, long current) {
							Log.i(count + "net onLoading" + current);
							// Progress is written only once a percent dialog has been built. The
							// fields may still point at an earlier, dismissed dialog's views.
							if (percnet_progress_bar != null) {
								// Percent done: with count 2000 and current 500, this gives 500 *
								// 100 / 2000 = 25. An unknown length (count 0 or less) stays at 0.
								long mountStep = 0;
								if (count > 0) {
									mountStep = current * 100 / count;
								}
								// Caps the value at 100 when current runs past count. With count
								// 1000 and current 1200, 120 becomes 100.
								mountStep = (mountStep < 100) ? mountStep : 100;
								percnet_progress_bar
										.setProgress((int) (mountStep));
								if (!CheckUtil.isEmpty(dialog_loading_percnet_txt)) {
									dialog_loading_percnet_txt.setText(mountStep + "%");
								}
							}
						}
					});
		} catch (Exception e) {
			if (!CheckUtil.isEmpty(info)) {
				closePercentProgressBar(info.isShowBar);
				KutingshuoLibrary.getInstance().kts.quitDownloadQueue();
				if (!CheckUtil.isEmpty(info.netRequestCallback)) {
					info.netRequestCallback.requestSuccess(e, 500, "", false);
				}
			}
			KutingshuoLibrary.getInstance().resetHttpClient();
		}
	}

	public void upLoadFile(final FileLoadInfo info){
		if (info.context == null) {
			return;
		}
		if (info.isShowBar && info.context instanceof Activity) {
			// When a percent dialog is already showing, startPercentProgressBar returns false and
			// the upload is not started at all. No callback fires in that case.
			if(!startPercentProgressBar(info, false,false)){
				return;
			}
		}
		// The client is built lazily on first use, as for the other calls; unlike the download
		// methods, this path catches no exceptions.
		if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().kts)) {
			KutingshuoLibrary.getInstance().initHttpClient();
		}
		// Sends info.params to info.url and reports through the same callback codes as the
		// downloads.
		KutingshuoLibrary.getInstance().kts.upload(info.url, info.params, new HttpCallback() {
			@Override
			public void onStart() {
				Log.i("net onStart");
			}

			@Override
			public void onFinish() {
				Log.i("net onFinish");
				closePercentProgressBar(info.isShowBar);
			}

			@Override
			public void onResult(String result) {
				Log.i("net onResult" + result);
				info.netRequestCallback.requestSuccess(null, 200, result, false);
			}

			@Override
			public void onError(Exception ex) {
				Log.i("net onError");
				info.netRequestCallback.requestSuccess(ex, 500, "", false);
			}

			@Override
			public void onErrorFaild(Exception ex) {
				info.netRequestCallback.requestSuccess(ex, 300, "", false);
			}

			@Override
			public void onCancelled() {
				Log.i("net onCancelled");
				closePercentProgressBar(info.isShowBar);
				// Unlike the download paths, a cancelled upload also notifies the caller: code 300
				// with no exception.
				info.netRequestCallback.requestSuccess(null, 300, "", false);
			}

			@Override
			public void onLoading(long count, long current) {
				Log.i(count + "net onLoading" + current);
				if (percnet_progress_bar != null) {
					// Percent done: with count 5000, current 1000 gives 1000 * 100 / 5000 = 20. An
					// unknown length (count 0 or less) stays at 0.
					long mountStep = current * 100;
					// Here the value is not capped at 100, and the percent text view is not
					// updated, only the bar.
					mountStep = (count > 0) ? mountStep / count : 0;
					percnet_progress_bar.setProgress((int) (mountStep));
				}
			}
		});
	}

	public void startProgressBar(Activity activity, String content,
			boolean isCancelable, boolean isFullDialog) {
		// Rebuilds the dialog when none is showing; while one shows it is shown again, so a second
		// request at the same time shares it and the first close dismisses it.
		if (CheckUtil.isEmpty(progressBarDialog)
				|| (!progressBarDialog.isShowing())) {
			// The old reference is dropped before a new dialog is built in the given activity.
			progressBarDialog = null;
			View progressView = View.inflate(activity,
					R.layout.dialog_progressbar, null);
			// Scales the inflated layout by Library.screenScale before it goes into the dialog.
			RelayoutViewTool.relayoutViewWithScale(progressView, Library.screenScale);
			progressBarDialog = CommonDialog.getInstance().createDialog(activity,
					progressView, false);
			TextView progressTxt = (TextView) progressView
					.findViewById(R.id.dialog_loading_txt);
			progressTxt.setText(content);
			// Back closes the spinner only when isCancelable is true and on the first key event,
			// not on auto-repeats. Returning false leaves the key to the dialog's default
			// handling. Every caller in this class passes false.
			progressBarDialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && isCancelable
							&& event.getRepeatCount() == 0) {
						closeProgressBar(true);
						return true;
					}
					return false;
				}
			});
		} else {
			// A spinner is already showing, so it is shown again rather than rebuilt, and the new
			// content text is ignored.
			progressBarDialog.show();
		}
	}

	/**
	 * Returns true only when it dismissed a showing spinner. Callers pass info.isShowBar, so
	 * requests that never showed a spinner leave it alone.
	 */
	public boolean closeProgressBar(boolean isClose) {
		if (isClose && !CheckUtil.isEmpty(progressBarDialog)
				&& progressBarDialog.isShowing()) {
			progressBarDialog.dismiss();
			return true;
		}

		return false;
	}


	/**
	 * Returns true when it built a new percent dialog and false when one is already showing. It
	 * shares this object's lock with closePercentProgressBar. It builds in info.context without
	 * checking for an Activity, so callers must check first.
	 */
	private synchronized boolean startPercentProgressBar(final FileLoadInfo info, final boolean isCancelable, boolean isFullDialog) {
		if (progressPercentDialog == null
				|| !progressPercentDialog.isShowing()) {
			View progressView = View.inflate(info.context, R.layout.dialog_percent_progressbar, null);
			progressPercentDialog = CommonDialog.getInstance().createProgressDialog(info.context,
					progressView, false);
			// File lists hide the percent bar layout; single files show it.
			if(info.isFileList){
				progressView.findViewById(R.id.percnet_progress_bar_layout).setVisibility(View.GONE);
			}else{
				progressView.findViewById(R.id.percnet_progress_bar_layout).setVisibility(View.VISIBLE);
			}
			progressView.findViewById(R.id.dialog_loading_percnet_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//取消下载
					info.netRequestCallback = new RequestInfo.NetRequestCallback() {
						@Override
						public void requestSuccess(Exception ex, int errorCode,
												   String message,boolean isEmpty) {
							if(errorCode == 200){
								if(info.isFileList){
									FileLoadInfo.downLoadFileListFinish();
								}else{
									FileLoadInfo.downLoadFileFinishBack(info.savePath);
								}
							}

						}
					};
					// Clearing isShowBar turns the later closePercentProgressBar(info.isShowBar)
					// calls from the download callbacks into no-ops.
					info.isShowBar = false;
					KutingshuoLibrary.getInstance().kts.quitDownloadQueue();
					closePercentProgressBar(true);
					// When a DetailActivity hosts the download, that screen is closed too.
					if(info.context instanceof DetailActivity){
						((DetailActivity)info.context).finish();
					}


				}
			});
			dialog_loading_percnet_txt = (TextView) progressView
					.findViewById(R.id.dialog_loading_percnet_txt);
			// Each new dialog starts at 0%, with the bar hidden and set to 0.
			dialog_loading_percnet_txt.setText(0+"%");
			percnet_progress_bar = (ProgressBar) progressView
					.findViewById(R.id.percnet_progress_bar);
			percnet_progress_bar.setVisibility(View.GONE);
			percnet_progress_bar.setProgress(0);
			progressPercentDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Back cancels only when isCancelable is true, and every caller here
							// passes false. Unlike the button, the swapped callback here runs the
							// finish helpers for any code, not only 200, and auto-repeats are not
							// filtered out.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& isCancelable) {
								//取消下载
								info.netRequestCallback = new RequestInfo.NetRequestCallback() {
									@Override
									public void requestSuccess(Exception ex, int errorCode,
															   String message,boolean isEmpty) {
										if(info.isFileList){
											FileLoadInfo.downLoadFileListFinish();
										}else{
											FileLoadInfo.downLoadFileFinishBack(info.savePath);
										}

									}
								};
								info.isShowBar = false;
								KutingshuoLibrary.getInstance().kts.quitDownloadQueue();
								closePercentProgressBar(true);
								return true;
							}
							return false;
						}
					});
			return true;
		}
		return false;
	}

	/**
	 * Synchronized on the same lock as startPercentProgressBar, so a close cannot overlap a build.
	 * It returns true only when it dismissed a showing dialog.
	 */
	private synchronized boolean closePercentProgressBar(boolean isClose) {
		if (isClose && progressPercentDialog != null
				&& progressPercentDialog.isShowing()) {
			progressPercentDialog.dismiss();
			return true;
		}
		return false;
	}
}
