/*
 * Shows one web page in a WebView, with title, URL, image and share flag read from the intent
 * extras in onCreate. initTitle builds the title bar from these values and, when sharing is on,
 * adds a button that sends the page to WeChat through ShareSDK. Subclasses put their extras on the
 * intent before calling super.onCreate.
 */
package com.nordaza.code.activity.service;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 网页: 标题、地址、是否可分享、分享图片由 extras 给出
 */
public class WebActivity extends BaseActivity {
    protected WebView webView = null;
    protected String title = "";
    protected String webUrl = "";
    protected String webImg = "";
    /**
     * Taken from extra web_share; when it is absent there is no share button.
     */
    protected boolean share = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        webUrl = getIntent().getStringExtra("web_url");
        webImg = getIntent().getStringExtra("web_img");
        share = getIntent().getBooleanExtra("web_share", false);
        setContentLayout(R.layout.web_activity);
        webView = (WebView) findViewById(R.id.web_webview);
        // JavaScript is on, and the plain WebViewClient keeps followed links inside this WebView
        // instead of handing them to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // With no URL the page stays blank.
        if (!CheckUtil.isEmpty(webUrl)) {
            webView.loadUrl(webUrl);
        }
    }

    @Override
    protected void initTitle() {
        // A missing title extra shows as an empty title.
        setTitleText(CheckUtil.isEmpty(title) ? "" : title);
        setLeftText("返回");
        if (share) {
            setRightButton("分享", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShare();
                }
            });
        }
    }

    /** The share panel, given the page's title, url and image. */
    protected void onShare() {
        Platform.ShareParams params = new Platform.ShareParams();
        // The page title serves as both the share title and the share text.
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setText(title);
        params.setUrl(webUrl);
        params.setImageUrl(webImg);
        new Wechat(this).share(params);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
