/*
 * Adds one method to RecyclerView that scrolls a given adapter position to the top edge when the
 * layout manager allows it.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView, 可滚动到指定条目
 */
public class XRecyclerView extends RecyclerView {

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the given position at the top. */
    public void moveToPosition(int position) {
        LayoutManager lm = getLayoutManager();
        // LinearLayoutManager with offset 0 aligns the item's top with the list top; other
        // managers only scroll until the item is visible.
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }
}
