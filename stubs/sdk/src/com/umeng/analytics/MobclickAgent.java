// Stand-in for the Umeng analytics SDK, which can't be had here: it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String userId) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
