/*
 * A ViewPager that watches each horizontal gesture and reports an attempt to scroll past its ends.
 * A drag right on the first page goes to onSwitchPrevious, and a drag left on the last page goes
 * to onSwitchNext. It records the x of ACTION_DOWN, compares it at ACTION_UP against the touch
 * slop, and always passes the event on to the pager.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 左右翻页的视图; 在第一页再往前或最后一页再往后拖时告诉 ScrollSwitchListener
 */
public class HScrollView extends ViewPager {

    public interface ScrollSwitchListener {
        boolean onSwitchPrevious(int screen);

        boolean onSwitchNext(int screen);
    }

    private ScrollSwitchListener switchListener = null;
    private float downX = 0;
    /**
     * The system's scaled touch slop; shorter drags count as taps, not switches.
     */
    private final int touchSlop;

    public HScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwitchInterface(ScrollSwitchListener listener) {
        switchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Tracked in dispatchTouchEvent so the positions are seen even when the pager or a
            // child consumes the event.
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && switchListener != null && getAdapter() != null) {
            float dx = ev.getX() - downX;
            int page = getCurrentItem();
            // Positive dx means the finger moved right, asking for the previous page; with a 16 px
            // slop, a 20 px drag on page 0 calls onSwitchPrevious.
            if (dx > touchSlop && page == 0) {
                // The listener's boolean results are ignored.
                switchListener.onSwitchPrevious(page);
            } else if (dx < -touchSlop && page == getAdapter().getCount() - 1) {
                switchListener.onSwitchNext(page);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
