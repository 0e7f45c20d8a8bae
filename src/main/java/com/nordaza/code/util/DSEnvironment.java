/*
 * Reports whether the running app was built debuggable by testing the FLAG_DEBUGGABLE bit in the
 * library application's info flags.
 */
package com.nordaza.code.util;

import android.content.pm.ApplicationInfo;

import com.nordaza.code.base.KutingshuoLibrary;

/**
 * 运行环境
 */
public class DSEnvironment {

    /** True for a debuggable build. */
    public static boolean isDebug() {
        return (KutingshuoLibrary.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
