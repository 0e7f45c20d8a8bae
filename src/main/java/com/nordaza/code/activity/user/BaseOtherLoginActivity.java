/*
 * Signs a user in through a ShareSDK platform and hands the resulting id and name to the subclass.
 * The SDK is started in onCreate and stopped in onDestroy, so authorizePlatform has to run between
 * them. authorizePlatform drops any valid stored account, installs a listener and starts
 * authorization. The listener takes the id and name either from the result map or, through
 * loginWithPlatformDb, from the platform's stored data, and both paths call onOtherLoginSuccess on
 * the UI thread. Client errors reach one of two fallback callbacks, chosen by flag.
 */
package com.nordaza.code.activity.user;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.util.CheckUtil;

import java.util.HashMap;

public abstract class BaseOtherLoginActivity extends BaseActivity {
    /**
     * 微信客户端异常且 flag 为 0 时的回调
     */
    public interface WechatMissingCallback {
        void onFallback();
    }

    /**
     * 微信客户端异常且 flag 为 1 时的回调
     */
    public interface WechatUnsupportedCallback {
        void onFallback();
    }


    protected int loginType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
    }

    @Override
    protected void initTitleBar() {
    }

    /**
     * Reads the platform's stored data and reports from the UI thread: a non-empty unionid wins,
     * otherwise the user id is used; e.g. unionid "" with user id "42" gives openid "42".
     */
    protected void loginWithPlatformDb(final Platform platform) {
        final PlatformDb db = platform.getDb();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 优先使用unionid，为空时使用用户id
                String unionid;
                if (!CheckUtil.isEmpty(unionid = db.get("unionid"))) {
                }
                else {
                    unionid = db.getUserId();
                }

                onOtherLoginSuccess(unionid, db.getUserName());
            }
        });
    }

    /**
     * flag picks the fallback for client errors: 0 runs wechatMissingCallback, 1 runs
     * wechatUnsupportedCallback, and any other value runs neither; either callback may be null.
     */
    protected void authorizePlatform(
        Platform platform,
        final WechatMissingCallback wechatMissingCallback,
        final WechatUnsupportedCallback wechatUnsupportedCallback,
        final int flag
    )
    {
        // Drops a still valid stored account so the authorize call below does not start from it.
        if (platform.isValid()) {
            platform.removeAccount();
        }

        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                String tName = t.getClass().getSimpleName();

                // Matched by simple class name; any other error type skips both fallbacks.
                if ("WechatClientNotExistException".equals(tName)
                    || "WechatTimelineNotSupportedException".equals(tName)
                    || "WechatFavoriteNotSupportedException".equals(tName)) {

                    if (flag == 0) {
                        if (!CheckUtil.isEmpty(wechatMissingCallback)) {
                            wechatMissingCallback.onFallback();
                        }
                    }
                    else if(flag == 1) {
                        if (!CheckUtil.isEmpty(wechatUnsupportedCallback)) {
                            wechatUnsupportedCallback.onFallback();
                        }
                    }
                }

                // Apart from the fallbacks, an error with action 8 still reports a login from
                // whatever the platform has stored.
                if (action == 8) {
                    loginWithPlatformDb(platform);
                }
                t.printStackTrace();
            }

            @Override
            public void onComplete(Platform authPlatform, int action, HashMap<String, Object> res) {
                // An empty result map falls back to the stored db. Otherwise unionid, then "id",
                // is taken from the map; a missing unionid counts as empty.
                if (CheckUtil.isEmpty(res)) {
                    loginWithPlatformDb(authPlatform);
                }
                else {
                    String unionid;

                    if (res.get("unionid") != null && !CheckUtil.isEmpty(unionid = res.get("unionid").toString())) {

                    }
                    else {
                        unionid = res.get("id").toString();
                    }

                    // The SDK reports from a worker thread; the result goes on from the UI thread,
                    // as loginWithPlatformDb does.
                    final String openid = unionid, name = res.get("name").toString();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onOtherLoginSuccess(openid, name);
                        }
                    });
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        // The listener must be set before this call, because results only come back through it.
        platform.authorize();

    }

    protected abstract void onLoginResponse(int code, String response);

    protected abstract void onOtherLoginSuccess(String openid, String name);

    @Override
    protected void onDestroy() {
        // Stops the SDK before the base teardown, pairing with initSDK in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }


}
