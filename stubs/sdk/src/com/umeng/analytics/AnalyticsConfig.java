// Stand-in for the Umeng analytics SDK's configuration, which can't be had here: it only keeps the values.
package com.umeng.analytics;

public class AnalyticsConfig {
    private static String appkey = "";
    private static String channel = "";
    private static String secretKey = "";

    public static void setAppkey(String key) {
        appkey = key;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setSecretKey(String key) {
        secretKey = key;
    }

    public static String getChannel(android.content.Context context) {
        return channel;
    }
}
