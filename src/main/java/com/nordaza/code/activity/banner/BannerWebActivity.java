/*
 * Opens a banner in the shared web screen. Before the parent's onCreate runs, it reads the
 * BannerEntity stored under BANNER_SHARE_INFO_KEY and writes the title, web_url and web_img
 * extras. web_url is the banner location with the type, book id and banner id added through Token.
 */
package com.nordaza.code.activity.banner;

import android.os.Bundle;

import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.net.Token;

/**
 * 轮播图网页: 打开轮播图的 location, 带上用户、产品和轮播图的参数
 */
public class BannerWebActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BannerEntity banner = (BannerEntity) getIntent().getSerializableExtra(AppConstants.BANNER_SHARE_INFO_KEY);
        getIntent().putExtra("title", banner.title);
        getIntent().putExtra("web_url", Token.getInstance().setBannerOrShareInfo(banner.getLocation(), banner.type, banner.bookId, banner.id));
        getIntent().putExtra("web_img", banner.img);
        super.onCreate(savedInstanceState);
    }
}
