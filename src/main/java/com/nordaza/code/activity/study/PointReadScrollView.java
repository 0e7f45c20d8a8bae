/*
 * A horizontal pager for the point-read screen, one sentence per page; both methods move pages
 * through HScrollView's setCurrentItem.
 */
package com.nordaza.code.activity.study;

import android.content.Context;
import android.util.AttributeSet;

import com.nordaza.code.widget.HScrollView;

/**
 * 点读页面的翻页视图, 一句一页
 */
public class PointReadScrollView extends HScrollView {

    public PointReadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the caller choose whether the move animates; scrollToIndex is the animated case.
     */
    public void setCurrentPage(int page, boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }

    /** Moves to the page with the animation. */
    public void scrollToIndex(int page) {
        setCurrentItem(page, true);
    }
}
