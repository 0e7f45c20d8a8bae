// Stand-in for ShareSDK's error of a missing WeChat client, which can't be had here.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends RuntimeException {

    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}
