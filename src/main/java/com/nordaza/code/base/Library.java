/*
 * Application base that derives layout scale factors from the display, against a 360-pixel-wide
 * design.
 */
package com.nordaza.code.base;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * 屏幕参数与缩放比例(设计稿宽 360px)
 */
public class Library extends Application {
    public static final float DESIGN_WIDTH = 360f;

    public static DisplayMetrics displayMetrics = null;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float scale = 1f;
    public static float screenScale = 1f;
    public static float viewScale = 1f;
    public static float bannerScale = 1f;

    public static void initScreen(DisplayMetrics dm) {
        // Ignores missing or empty metrics, keeping the previous values.
        if (dm == null || dm.widthPixels <= 0) {
            return;
        }
        displayMetrics = dm;
        // Using the shorter side makes the scale the same in either orientation: 1080x1920 or
        // 1920x1080 gives 1080, so scale 3.0.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        scale = screenWidth / DESIGN_WIDTH;
        screenScale = scale;
        viewScale = scale;
        bannerScale = scale;
    }
}
