/*
 * Base screen for splash-style activities: it reports resume and pause to the analytics agent, and
 * it gives subclasses shared helpers. The helpers open links, check the network, format play times
 * and show purchase and download dialogs. Link opening tries the app's own scheme handler first,
 * then either the in-app web screen or the system viewer. The dialogs all go through the shared
 * CommonDialog instance and read the chosen book's name, grade and image from preferences.
 */
package com.nordaza.code.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.base.TitleBarActivity;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.SchemeHandler;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.IOUtils;
import com.nordaza.code.util.NetWorkUtil;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PermissionsChecker;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.CommonDialog;
import com.nordaza.ktslib.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

/**
 *
 * 开屏页面
 */
public abstract class BaseSplashActivity extends TitleBarActivity {

    /**
     * Never assigned here; subclasses are expected to create it if they use it.
     */
    protected PermissionsChecker permissionsChecker = null;    //权限检测器

    /**
     * Created with the activity and used by openLink to intercept in-app scheme links before any
     * browser is involved.
     */
    protected SchemeHandler schemeHandler = new SchemeHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onResume is paired with onPause below so the analytics agent can measure time spent
        // on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A type of 0 opens the URL in the app's WebActivity with the title, share flag and image
     * passed as extras; any other type hands it to whatever app handles ACTION_VIEW.
     */
    public void openLink(int type, boolean share, String title, String web_url, String web_img){
        if(CheckUtil.isEmpty(web_url)){
            return;
        }
        // A link containing the custom scheme stops here only when the handler reports it as
        // handled; otherwise it falls through and is opened like any other URL.
        if(web_url.indexOf("sharekutingshuo://")>=0&&schemeHandler.handleUrl(this,web_url)){
            return;
        }
        if(type==0){
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title",title);
            intent.putExtra("web_share",share);
            intent.putExtra("web_url",web_url);
            intent.putExtra("web_img",web_img);
            startActivity(intent);
        }else{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(web_url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**
     * Returns true when connected; when offline it shows a message dialog built from the
     * dialog_msg layout and returns false, so callers can abort their request.
     */
    protected boolean checkNetwork() {
        boolean bIsConnect = NetWorkUtil.checkNetworkConnection(this);
        String strError = "请打开网络连接";
        if (!bIsConnect) {
            CommonDialog.getInstance().showMessageDialog(this, strError,"知道了",R.layout.dialog_msg, true, true);
            return false;
        }
        return true;
    }


    /**
     * 格式化时长
     */

    public String formatDuration(int duration){
        // Duration is in milliseconds and is truncated to whole seconds, so 65999 gives 65 s,
        // which becomes "1:05"; the seconds are zero-padded, the minutes are not.
        int d = duration/1000;
        int fen = d/60;
        int miao = d%60;
        return fen+":"+(miao<10?"0":"")+miao;
    }

    protected void showPurchaseDialog(){
        Drawable drawable = null;
        InputStream is=null;
        // The image name picks a file under assets/bookimg; when the name is empty or the file
        // cannot be opened, the dialog is shown with a null drawable.
        String img = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME_IMG", "");
        try {
            if(!CheckUtil.isEmpty(img)){
                is=getAssets().open("bookimg/"+img);
                drawable = Drawable.createFromStream(is, PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME_IMG", "img"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs whether or not opening succeeded, so the asset stream is closed on both paths.
            IOUtils.closeQuietly(is);
        }

        // The book-name preference key ends with the current user's id, so each user sees their
        // own selected book.
        CommonDialog.getInstance().showImageDialog(this, "购买提示",
                "花费"+ Html.fromHtml("<font color='#5ECFB9'>Y12.0<font>")+"购买"
                        + PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME" + Token.getInstance().userMsgModel.id, "")
                        +PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME_GRADE","")+"吗？", drawable, "取消购买",
                "买买买", new CommonDialog.DialogClickListener() {
                    @Override
                    public void clickOk(String input) {
                    }

                    @Override
                    public void clickCancel() {
                        ToastUtil.toast("购买");
                    }
                });
    }

    protected void showDownloadDialog(String name,String size){

        // On Wi-Fi the name becomes both the dialog title and the message; on mobile data a
        // data-usage confirmation is shown instead.
        boolean isWifi = NetworkUtils.isWifiConnected(this);

        CommonDialog.getInstance().showConfirmDialog(this, isWifi?name:"网络确认",
                isWifi?name:"当前用的是流量是否确认下载", null, "下载",
                "取消", new CommonDialog.DialogClickListener() {
                    @Override
                    public void clickOk(String input) {
                        ToastUtil.toast("删除课本");
                    }

                    @Override
                    public void clickCancel() {
                    }
                });
    }
}
