/*
 * Thin wrapper over android.util.Log that writes only while the static isDebug flag is true, using
 * the tag kutingshuo unless a tag is given.
 */
package com.nordaza.code.util;

/**
 * 日志
 */
public class Log {
    public static final String TAG = "kutingshuo";
    /**
     * Public and mutable, so one assignment silences all four logging methods.
     */
    public static boolean isDebug = true;

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text null.
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            android.util.Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }
}
