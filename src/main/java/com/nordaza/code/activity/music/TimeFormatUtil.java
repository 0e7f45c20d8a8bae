/*
 * Formats play positions for display; minutes are not capped at 59, so 3723000 ms gives 62:03.
 */
package com.nordaza.code.activity.music;

import java.util.Locale;

/**
 * 播放时间格式化
 */
public class TimeFormatUtil {

    /** 毫秒 -> mm:ss, 例如 83000 -> "01:23" */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
