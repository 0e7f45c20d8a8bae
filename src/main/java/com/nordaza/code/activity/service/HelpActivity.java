/*
 * Opens WebActivity on web page 2 with the title 帮助中心.
 */
package com.nordaza.code.activity.service;

import android.os.Bundle;

import com.nordaza.code.net.WebViewPage;

/**
 * 帮助中心: 帮助页面
 */
public class HelpActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras go in before super.onCreate, because that call reads them.
        getIntent().putExtra("title", "帮助中心");
        getIntent().putExtra("web_url", WebViewPage.getInstance().getWebUrl(2));
        super.onCreate(savedInstanceState);
    }
}
