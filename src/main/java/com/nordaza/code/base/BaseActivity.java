/*
 * Common base for the app's screens: it scales layouts by Library's factors, wraps a layout under
 * a shared title bar, and runs an ordered chain of title hooks that subclasses override. It also
 * holds the process-wide play/record mode that sentence screens read and write, plus helpers for
 * toasts, a top tip window, activity results, web pages, analytics, WeChat sharing and text
 * formatting. Lifecycle callbacks keep activityState current for subclasses to check. The title
 * helpers look up the bar's views lazily, so they do nothing on a layout that has no title bar.
 */
package com.nordaza.code.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.NetWorkUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.CommonDialog;
import com.nordaza.ktslib.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 页面基类: 布局缩放、标题栏、网络检测、提示和返回结果
 */
public class BaseActivity extends Activity {

    /** 页面状态 */
    public static class ActivityState {
        /**
         * True between onResume and onPause.
         */
        public boolean resumed = false;
        /**
         * Set at the start of onDestroy, before the platform teardown, and never cleared.
         */
        public boolean destroyed = false;
    }

    /** 页面开关, 由实现它的页面给出 */
    public interface ActivityOptions {
        boolean isSwipeBackEnabled();

        boolean isNetworkCheckEnabled();

        boolean isLoginRequired();

        boolean isToolbarEnabled();
    }

    /** 点读页面传给句子列表的数据 */
    public static class PageData {
        /**
         * unitModel and courseModels travel with the list; the sentence list screen reads only
         * sentenceList.
         */
        public NetUnitModel unitModel = null;
        public List<NewCourseModel> courseModels = new ArrayList<NewCourseModel>();
        public List<SentenceXML> sentenceList = new ArrayList<SentenceXML>();
    }

    /**
     * The one play/record mode all sentence screens share: -1 idle, 0 reference audio, 1 play all,
     * 2 recording, 3 own take playing, 4 waiting for the score, 6/7 playback ended, 13 take
     * aborted, 41 take finished.
     */
    private static int mode = -1;

    /**
     * Screens read and write the mode only through these two methods; the value is static, so one
     * screen's setting is still there for the next, and setMode accepts any int without checks.
     */
    public static int getMode() {
        return mode;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    /** The user's own take is playing. */
    public static boolean isSentencePlaying() {
        return mode == 3;
    }

    /** A take is being captured or scored. */
    public static boolean isRecordingPending() {
        return mode == 2 || mode == 4;
    }

    protected ActivityState activityState = new ActivityState();
    /**
     * Holds the last tip window so that a new one can close it first.
     */
    protected Dialog tipDialog = null;
    public FileLoadInfo.DownLoadFileInterface downLoadFileInterface = null;
    protected String pageType = "";

    private TextView titleLeftText = null;
    private TextView titleText = null;
    private TextView titleRightText = null;
    /**
     * Guard set while the title hooks run, so that initTitleBar and setupTitleBar do not call each
     * other endlessly.
     */
    private boolean inTitleHook = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen metrics are handed to Library here, before a subclass's onCreate sets and scales
        // its layout.
        initActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityState.resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        activityState.resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that anything checking it during teardown already sees
        // true.
        activityState.destroyed = true;
        super.onDestroy();
    }

    /*---------------- 布局 ----------------*/

    /** Scales the layout and then runs the title-bar hook. */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's own layout_ attributes are ignored; no title bar
        // is added, so the hooks find one only if this layout contains it.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        RelayoutViewTool.relayoutViewWithScale(view, Library.scale);
        super.setContentView(view);
        initTitleBar();
    }

    /** The common title bar above the given layout. */
    protected void setContentLayout(int layoutResId) {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.TOP | Gravity.CENTER);
        ll.setFitsSystemWindows(true);
        View bar = LayoutInflater.from(this).inflate(R.layout.titlebar_activity, ll, false);
        // The bar uses Library.viewScale while the content uses Library.scale, so the two can
        // scale differently.
        RelayoutViewTool.relayoutViewWithScale(bar, Library.viewScale);
        ll.addView(bar);
        View content = LayoutInflater.from(this).inflate(layoutResId, ll, false);
        RelayoutViewTool.relayoutViewWithScale(content, Library.scale);
        // Height 0 with weight 1 gives the content all the height left under the bar.
        ll.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(ll);
        // The views exist before the hooks run, so the lookups inside them succeed.
        initTitleBar();
    }

    /*---------------- 标题栏 ----------------*/

    private void findTitleBar() {
        titleLeftText = (TextView) findViewById(R.id.title_bar_left);
        titleText = (TextView) findViewById(R.id.title_bar_title);
        titleRightText = (TextView) findViewById(R.id.title_bar_right);
        if (titleLeftText != null && getParent() != null) {
            // A tab page of the main screen has no back button.
            titleLeftText.setVisibility(View.GONE);
        }
        // The back action is attached only when no listener is set, so a page's own listener
        // survives the repeated lookups.
        if (titleLeftText != null && !titleLeftText.hasOnClickListeners()) {
            titleLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Title hook. The default finds the title-bar views and runs the other title hooks once, so a
     * page may override any of them; setupTitleBar and initTitleBar call each other at most once.
     */
    protected void initTitleBar() {
        // findTitleBar runs even on re-entry, so a nested call still refreshes the view
        // references.
        findTitleBar();
        if (inTitleHook) {
            return;
        }
        inTitleHook = true;
        // Hook order: setupTitleBar, initTitle, setupTitle, initBackButton; text set in initTitle
        // can be replaced in setupTitle.
        setupTitleBar();
        initTitle();
        setupTitle();
        initBackButton();
        inTitleHook = false;
    }

    protected void setupTitleBar() {
        // During initTitleBar's run the flag is set, so this only refreshes the views. Called on
        // its own, it sets the flag and calls initTitleBar, whose default then stops after
        // findTitleBar, so an override of initTitleBar runs its own lines but the other hooks do
        // not run.
        findTitleBar();
        if (inTitleHook) {
            return;
        }
        inTitleHook = true;
        initTitleBar();
        inTitleHook = false;
    }

    protected void initTitle() {
    }

    protected void setupTitle() {
    }

    protected void initBackButton() {
    }

    protected void setTitleText(String title) {
        // Looks up the bar on first use; on a layout without a title view the text is dropped.
        if (titleText == null) {
            findTitleBar();
        }
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    protected void setTitleBarText(String title) {
        setTitleText(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Mirrors the window title into the bar; null shows as empty text.
        setTitleText(title == null ? "" : title.toString());
    }

    protected void setLeftText(String text) {
        if (titleLeftText == null) {
            findTitleBar();
        }
        if (titleLeftText != null) {
            titleLeftText.setText(text);
        }
    }

    protected void setLeftButtonText(String text) {
        setLeftText(text);
    }

    protected void setBackText(String text) {
        setLeftText(text);
    }

    /**
     * null removes the click action, including the default back action.
     */
    protected void setLeftClickListener(View.OnClickListener listener) {
        if (titleLeftText == null) {
            findTitleBar();
        }
        if (titleLeftText != null) {
            titleLeftText.setOnClickListener(listener);
        }
    }

    protected void setLeftButtonListener(View.OnClickListener listener) {
        setLeftClickListener(listener);
    }

    protected void setBackClickListener(View.OnClickListener listener) {
        setLeftClickListener(listener);
    }

    protected void setBackListener(View.OnClickListener listener) {
        setLeftClickListener(listener);
    }

    /** Replaces the right-hand button of the title bar. */
    protected void setRightButton(String text, View.OnClickListener listener) {
        if (titleRightText == null) {
            findTitleBar();
        }
        if (titleRightText != null) {
            titleRightText.setText(text);
            titleRightText.setOnClickListener(listener);
            // Made visible on each call, so the button shows even when the layout hides it at
            // first.
            titleRightText.setVisibility(View.VISIBLE);
        }
    }

    /** Replaces the right-hand button; iconRes -1 means no icon. */
    protected void addMenuItem(int iconRes, int textRes, View.OnClickListener listener) {
        setRightButton(getString(textRes), listener);
        if (titleRightText != null) {
            // Only a positive id becomes the end icon; -1 and 0 both clear it.
            titleRightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes > 0 ? iconRes : 0, 0);
        }
    }

    /*---------------- 网络 ----------------*/

    public static boolean isNetworkAvailable(Context context) {
        return NetWorkUtil.checkNetworkConnection(context);
    }

    /**
     * Same utility call as isNetworkAvailable, so both give the same answer.
     */
    public static boolean isNetworkConnected(Context context) {
        return NetWorkUtil.checkNetworkConnection(context);
    }

    /** With a network the splash loads the homework book before it routes. */
    public static boolean isEnterNextPage(Activity activity) {
        return isNetworkConnected(activity);
    }

    public static void showNetStatusDialog(Context context, String message) {
        // Both buttons do nothing; the dialog only informs.
        CommonDialog.getInstance().showNoticeDialog(context, true, null, "", message, "知道了",
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void clickOk(String input) {
                    }

                    @Override
                    public void clickCancel() {
                    }
                });
    }

    /** Screen metrics from the activity's display. */
    public static void initActivity(Activity activity) {
        Library.initScreen(activity.getResources().getDisplayMetrics());
    }

    /*---------------- 提示 ----------------*/

    protected void showMessage(Activity activity, String message, View parent) {
        // parent is not used; every message is a short toast.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    protected void showTip(Activity activity, String message, View parent) {
        showMessage(activity, message, parent);
    }

    /** A tip window at the top of the page, yOffset in design px; kept in tipDialog. */
    protected void showTipDialog(String message, View parent, int yOffset) {
        // Only one tip window at a time: an open one is closed before a new one is built.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = new Dialog(this);
        tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView tv = new TextView(this);
        tv.setText(message);
        // Padding is in raw pixels and is not scaled by Library.scale.
        tv.setPadding(24, 16, 24, 16);
        tipDialog.setContentView(tv);
        Window window = tipDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP;
            // yOffset is scaled to screen pixels, e.g. 100 with a scale of 1.5 gives 150.
            lp.y = (int) (yOffset * Library.scale);
            window.setAttributes(lp);
        }
        tipDialog.show();
    }

    public void showProgress(String message, boolean cancelable, Activity activity) {
        // Uses the activity passed in, not this one.
        NetRequest.getInstance().startProgressBar(activity, message, cancelable, false);
    }

    /*---------------- 结果 ----------------*/

    protected void sendActivityResult(int resultCode, boolean back) {
        // Every result goes out with the INTENT_RESULT_BACK extra; setBackResult and reportCode
        // make the same call.
        setResult(resultCode, new Intent().putExtra("INTENT_RESULT_BACK", back));
    }

    protected void setBackResult(int resultCode, boolean back) {
        sendActivityResult(resultCode, back);
    }

    protected void reportCode(int resultCode, boolean back) {
        sendActivityResult(resultCode, back);
    }

    /** After a login: hands the push token, when there is one, to the server. */
    protected void afterLogin(Activity activity) {
        String deviceToken = Token.getInstance().getUmengDeToken();
        // With no token nothing is sent; the server's reply is ignored either way.
        if (!CheckUtil.isEmpty(deviceToken)) {
            NetLoading.getInstance().postUmengDeviceToken(activity, deviceToken, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int code, String result, boolean flag) {
                }
            });
        }
    }

    /*---------------- 页面 ----------------*/

    /** Mode 0 opens WebActivity, any other mode the system browser. */
    public void openWebPage(int openMode, boolean share, String title, String url, String img) {
        // A null or empty url opens nothing.
        if (CheckUtil.isEmpty(url)) {
            return;
        }
        if (openMode == 0) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("web_share", share);
            intent.putExtra("web_url", url);
            intent.putExtra("web_img", img);
            startActivity(intent);
        } else {
            // ACTION_VIEW hands the address to whichever app handles it; share, title and img are
            // used only in mode 0.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void resumeActivity(Activity activity) {
        // Forwards the resume of the given activity to the analytics agent.
        MobclickAgent.onResume(activity);
    }

    public void onOpenHelpCenter() {
        // Counts a help_center event in analytics.
        MobclickAgent.onEvent(this, "help_center");
    }

    public void setPageType(Activity activity, String type) {
        // The activity argument is not used; only this screen's pageType changes.
        pageType = type;
    }

    /**
     * Shares relateId to WeChat: share/shareinfo gives the title, text and page, whose link is built
     * with Token; a finished share is counted with share/countup. kind: the sharing page (2 听力).
     */
    public void showShare(int kind, final String shareType, final String relateId) {
        NetLoading.getInstance().getShareData(this, shareType, relateId, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean flag) {
                JSONObject data = null;
                try {
                    JSONObject reply = new JSONObject(result);
                    // data stays null for a body that is not JSON, a code other than SUCCESS_CODE,
                    // or a missing data object; all three show 分享失败.
                    if (reply.optInt("code") == BaseModel.SUCCESS_CODE) {
                        data = reply.optJSONObject("data");
                    }
                } catch (Exception ex) {
                    // no answer: data stays null
                }
                if (data == null) {
                    showMessage(BaseActivity.this, "分享失败", null);
                    return;
                }
                Platform.ShareParams params = new Platform.ShareParams();
                params.setShareType(Platform.SHARE_WEBPAGE);
                params.setTitle(data.optString("title"));
                params.setText(data.optString("content"));
                params.setUrl(Token.getInstance().addListenShareInfo(data.optString("url"), relateId));
                Platform wechat = new Wechat(BaseActivity.this);
                wechat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                        // The platform's callbacks are moved onto the UI thread before the count
                        // request or the toast, whatever thread they arrive on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NetLoading.getInstance().setShareCount(BaseActivity.this, shareType, relateId,
                                        new RequestInfo.NetRequestCallback() {
                                            @Override
                                            public void requestSuccess(Exception e, int code, String result, boolean flag) {
                                                // the count is the server's; nothing to show
                                            }
                                        });
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable t) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(BaseActivity.this, "分享失败", null);
                            }
                        });
                    }

                    // A cancelled share is neither counted nor reported.
                    @Override
                    public void onCancel(Platform platform, int action) {
                    }
                });
                wechat.share(params);
            }
        });
    }

    protected void initData() {
    }

    /*---------------- 文本 ----------------*/

    /** "123456" -> "12.3万" */
    protected String formatNumber(String number) {
        try {
            // trim accepts padded input such as " 42 "; null or a non-number falls into the catch
            // and comes back unchanged.
            long value = Long.parseLong(number.trim());
            if (value < 10000) {
                return String.valueOf(value);
            }
            // Example: 123456 / 10000 = 12.3456, shown as 12.3万; 99999 rounds to 10.0万. Locale.US
            // keeps the decimal separator a dot.
            return String.format(java.util.Locale.US, "%.1f万", value / 10000f);
        } catch (Exception e) {
            return number;
        }
    }

    public static String getSafeString(String s) {
        // Null becomes the empty string; any other value is returned as is.
        return s == null ? "" : s;
    }

    public static String safeString(String s) {
        return getSafeString(s);
    }

    /** Server text to HTML: line breaks become br, existing tags stay. */
    public static String formatHtml(String s) {
        // CRLF is folded to LF first so that "a\r\nb" gives a single br, e.g. "a\r\nb\nc" becomes
        // "a<br/>b<br/>c"; a lone CR is left in place.
        return getSafeString(s).replace("\r\n", "\n").replace("\n", "<br/>");
    }

    public static String formatText(String s) {
        return formatHtml(s);
    }
}
