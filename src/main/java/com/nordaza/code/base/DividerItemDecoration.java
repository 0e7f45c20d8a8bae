/*
 * Draws a divider taken from the theme's list divider attribute below and to the right of every
 * visible RecyclerView child, and reserves matching space around each item. The constructor reads
 * the drawable once. onDraw runs drawVertical and drawHorizontal on every frame, while
 * getItemOffsets runs for each item during layout. With headerEnabled, adapter position 0 gets
 * only a bottom gap, and later positions are shifted down by one before the span checks.
 */
package com.nordaza.code.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The array has one element, so the drawable is read at index 0 of the styled attributes.
     */
    private static final int[] DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private boolean headerEnabled;

    public DividerItemDecoration(Context context) {
        // The theme must supply the list divider attribute. The TypedArray is recycled straight
        // after the read so its pooled storage is returned.
        final TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public DividerItemDecoration(Context context, boolean headerEnabled) {
        this(context);
        this.headerEnabled = headerEnabled;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both passes use the same drawable, so each child gets a bottom strip and a right strip.
        drawVertical(c, parent);
        drawHorizontal(c, parent);

    }

    /**
     * 获取列数
     */
    private int getSpanCount(RecyclerView parent) {
        /**
         * 列数
         */
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        // Stays -1 for any other layout manager, such as a linear one. isLastSpanItem uses the
        // value only inside its grid branches, so -1 never reaches a modulo there.
        return spanCount;
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Widened by the divider width so the bottom strip also fills the corner where it
            // meets this child's right strip.
            final int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // Starts just past the child's right margin and spans the child's full height
            // including its top and bottom margins.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 判断是否为最后一列（横向瀑布流时为最后一行）
     */
    private boolean isLastSpanItem(RecyclerView parent, int childPos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Positions are zero-based. With 3 spans, positions 2, 5 and 8 give (pos+1)%3 == 0 and
            // count as last in their row.
            if ((childPos + 1) % spanCount == 0)
            {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((childPos + 1) % spanCount == 0)
                {
                    return true;
                }
            } else {
                // For a horizontal staggered grid this rounds the count down to a multiple of
                // spanCount. With 10 items and 3 spans it becomes 9, so only position 9 counts as
                // last.
                childCount = childCount - childCount % spanCount;
                if (childPos >= childCount)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                 RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        int spanCount = getSpanCount(parent);
        // Uses the adapter's total item count, not the number of children currently attached.
        int childCount = parent.getAdapter().getItemCount();
        if (headerEnabled) {
            if (itemPosition == 0) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
                return;
            }
            // This makes the first item after the header position 0 for the span arithmetic.
            itemPosition--;
        }

        if (isLastSpanItem(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight());
        }
    }
}
