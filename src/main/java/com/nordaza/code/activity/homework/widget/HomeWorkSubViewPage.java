/*
 * A ViewPager that pages through sub-questions and keeps an optional CircleFlowIndicator in step
 * with jumps made through setSubItem. init only installs the adapter; the activity and callback
 * passed with it are not kept.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.HSubPagerAdapter;
import com.nordaza.code.activity.homework.adapter.HomeWorkItemCallback;
import com.nordaza.code.activity.practice.widget.CircleFlowIndicator;

/**
 * 小题翻页
 */
public class HomeWorkSubViewPage extends ViewPager {
    /**
     * Stays null until setFlowIndicator is called, and setSubItem skips the dot update while it is
     * null.
     */
    private CircleFlowIndicator flowIndicator = null;

    public HomeWorkSubViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(HomeWorkActivity activity, HSubPagerAdapter adapter, HomeWorkItemCallback callback) {
        setAdapter(adapter);
    }

    /** Jumps to a sub-question; the dot follows even while hidden. */
    public void setSubItem(int index, boolean smoothScroll) {
        // Only jumps made through this method move the indicator, because this class adds no
        // page-change listener of its own.
        setCurrentItem(index, smoothScroll);
        if (flowIndicator != null) {
            flowIndicator.onSwitched(null, index);
        }
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        flowIndicator = indicator;
    }
}
