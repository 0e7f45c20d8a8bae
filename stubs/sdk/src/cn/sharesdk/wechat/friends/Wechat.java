// Stand-in for ShareSDK's WeChat platform, which can't be had here: no WeChat client is installed.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {

    public Wechat(Context context) {
        super(context);
    }

    @Override
    protected Throwable clientMissing() {
        return new WechatClientNotExistException();
    }
}
