// Stand-in for the ShareSDK sign-in SDK's entry point, which can't be had here: with no keys or servers there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
