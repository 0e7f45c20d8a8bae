/*
 * Draws a row of count grey dots centred in the view, plus one blue dot at the fractional position
 * current. The blue dot sits over the current page's dot and slides between dots while a pager
 * scrolls. Callers set count, then report page changes through onSwitched and drag progress
 * through onScrolled; each call redraws.
 */
package com.nordaza.code.activity.practice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码: count 个圆点, 当前页高亮, 翻页时跟着移动
 */
public class CircleFlowIndicator extends View {
    private int count = 0;
    /**
     * A float, so the blue dot can sit between two grey dots during a drag.
     */
    private float current = 0;
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inactivePaint.setColor(Color.parseColor("#CCCCCC"));
        activePaint.setColor(Color.parseColor("#1AA1E6"));
    }

    public void setSetCountNum(int count) {
        this.count = count;
        invalidate();
    }

    /** Starts on the pager's current page. */
    public void setViewFlow(ViewPager pager) {
        // The view argument is not read by onSwitched, so null is passed.
        onSwitched(null, pager.getCurrentItem());
    }

    public void onSwitched(View view, int position) {
        current = position;
        invalidate();
    }

    public void onScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position 2 with offset 0.5 gives 2.5, which puts the blue dot halfway between the third
        // and fourth dots.
        current = position + positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is a quarter of the height and centres are four radii apart: height 20 and
        // width 100 with 3 dots give radius 5, step 20, left (100-40)/2 = 30, so centres at 30, 50
        // and 70.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float left = (getWidth() - step * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + step * i, cy, radius, inactivePaint);
        }
        // With no dots nothing is highlighted; current is not clamped, so a position past count
        // draws the blue dot beyond the row.
        if (count > 0) {
            canvas.drawCircle(left + step * current, cy, radius, activePaint);
        }
    }
}
