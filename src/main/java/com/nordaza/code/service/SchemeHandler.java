package com.nordaza.code.service;

import android.app.Activity;

import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.ShareDataParser;
import com.nordaza.code.util.CheckUtil;

/**
 * 应用内分享链接(sharekutingshuo://)
 */
public class SchemeHandler {

    /** True when the link was one of the app's and was handled. */
    public boolean handleUrl(Activity activity, String url) {
        if (CheckUtil.isEmpty(url) || url.indexOf(AppConstants.SHARE_SCHEME_PREFIX) < 0) {
            return false;
        }
        return new ShareDataParser().handleShareUrl(activity, url);
    }

    public boolean handleScheme(Activity activity, String url) {
        return handleUrl(activity, url);
    }
}
