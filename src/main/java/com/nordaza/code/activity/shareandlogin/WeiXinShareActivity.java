/*
 * Opens WebActivity on web page 0 with the title 微信分享 and sharing turned on, so the title bar gets
 * the share button.
 */
package com.nordaza.code.activity.shareandlogin;

import android.os.Bundle;

import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.net.WebViewPage;

/**
 * 微信分享: 关于我们页面, 右上角分享到微信
 */
public class WeiXinShareActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "微信分享");
        getIntent().putExtra("web_url", WebViewPage.getInstance().getWebUrl(0));
        // Must be set before super.onCreate reads it.
        getIntent().putExtra("web_share", true);
        super.onCreate(savedInstanceState);
    }
}
