// Stand-in for ShareSDK's store of a signed-in account, which can't be had here: nothing signs in, so it holds nothing.
package cn.sharesdk.framework;

public class PlatformDb {

    public String get(String key) {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }
}
