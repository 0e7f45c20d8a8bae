/*
 * Reads this app's version code and version name from the PackageManager, returning "" when the
 * lookup fails.
 */
package com.nordaza.code.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用信息
 */
public class AndroidUtils {

    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The versionCode is returned as a string, for example 42 becomes "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
