/*
 * Scales a view tree in place by one factor. For each view it multiplies explicit layout sizes,
 * margins, padding and, for text views, the text size, then recurses into children. CommonDialog
 * runs it once on a freshly inflated tree with Library.scale; a second call on the same tree would
 * scale the already scaled values again.
 */
package com.nordaza.code.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 按比例重排布局: 设计稿 px -> 屏幕 px
 */
public class RelayoutViewTool {

    public static void relayoutViewWithScale(View view, float scale) {
        // A scale of 1 changes nothing, and a zero or negative scale would collapse or flip sizes,
        // so both return early.
        if (view == null || scale <= 0 || scale == 1) {
            return;
        }
        scaleLayoutParams(view.getLayoutParams(), scale);
        view.setPadding(scaled(view.getPaddingLeft(), scale), scaled(view.getPaddingTop(), scale),
                scaled(view.getPaddingRight(), scale), scaled(view.getPaddingBottom(), scale));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // getTextSize returns pixels, so the new size is set in PX to avoid another sp or dp
            // conversion.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                relayoutViewWithScale(group.getChildAt(i), scale);
            }
        }
    }

    private static void scaleLayoutParams(ViewGroup.LayoutParams lp, float scale) {
        if (lp == null) {
            return;
        }
        // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their
        // meaning.
        if (lp.width > 0) {
            lp.width = scaled(lp.width, scale);
        }
        if (lp.height > 0) {
            lp.height = scaled(lp.height, scale);
        }
        // Margins exist only on MarginLayoutParams; other params keep just their scaled size.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.setMargins(scaled(mlp.leftMargin, scale), scaled(mlp.topMargin, scale),
                    scaled(mlp.rightMargin, scale), scaled(mlp.bottomMargin, scale));
        }
    }

    private static int scaled(int value, float scale) {
        // Adding 0.5 rounds non-negative values to nearest: 15 at scale 1.5 gives 22.5 + 0.5 = 23;
        // a margin of -3 gives -4.5 + 0.5 = -4, truncated toward zero.
        return (int) (value * scale + 0.5f);
    }
}
