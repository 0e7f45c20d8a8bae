/*
 * Checks free space on the file system holding the app's files directory against a 50 MB floor
 * (52,428,800 bytes) and publishes the answer in two places: the library's memoryCanUsed field and
 * the PMEMORY_CAN_USED preference.
 */
package com.nordaza.code.util;

import android.content.Context;
import android.os.StatFs;

import com.nordaza.code.base.KutingshuoLibrary;

/**
 * 存储空间检测
 */
public class MemoryInfo {
    /** 最少可用空间 */
    public static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    /**
     * Records whether the app's storage has room (preference PMEMORY_CAN_USED and
     * KutingshuoLibrary.memoryCanUsed) and returns it.
     */
    public static boolean getMemortCanUsed(Context context) {
        boolean canUse;
        try {
            StatFs stat = new StatFs(KutingshuoLibrary.getInstance().getFilesDir().getPath());
            canUse = stat.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (Exception e) {
            // If StatFs cannot be read, storage is assumed usable, so an error never marks it
            // full.
            canUse = true;
        }
        KutingshuoLibrary.getInstance().memoryCanUsed = canUse;
        PreferencesUtil.putPreferences("PMEMORY_CAN_USED", canUse);
        return canUse;
    }
}
