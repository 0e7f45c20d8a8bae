/*
 * Adds a pull-to-refresh header and a tap-to-load footer to a ListView; both are plain TextViews
 * that start hidden. onTouchEvent tracks a downward drag from the top of the list and arms a
 * refresh once it passes PULL_DISTANCE. On release it sets refreshing and calls onRefresh, and the
 * owner must then call stopRefresh, which hides the header and calls onLoadFinish. The footer
 * calls onLoadMore on tap and is shown only through setPullLoadEnable or setLoadMoreEnable.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的 ListView
 */
public class XListView extends ListView {
    /** 下拉多少 px 松开后刷新 */
    private static final float PULL_DISTANCE = 60f;

    /**
     * Only onLoadMore must be implemented; onRefresh and onLoadFinish default to doing nothing.
     */
    public interface LoadMoreListener {
        void onLoadMore();

        default void onRefresh() {
        }

        default void onLoadFinish() {
        }
    }

    private LoadMoreListener listener = null;
    private final TextView headerText;
    private final TextView footerText;
    private boolean pullRefreshEnable = true;
    private boolean refreshing = false;
    /**
     * True while the current drag has passed PULL_DISTANCE; downY is -1 when no drag is in
     * progress.
     */
    private boolean armed = false;
    private float downY = -1;
    private String refreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerText = tipView(context, "下拉刷新");
        footerText = tipView(context, "加载更多");
        LinearLayout header = new LinearLayout(context);
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added as a non-selectable row with no data; the hidden TextView inside leaves the row
        // collapsed.
        addHeaderView(header, null, false);
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });
    }

    private static TextView tipView(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 20, 0, 20);
        tv.setVisibility(GONE);
        return tv;
    }

    public void setOnRefreshListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            headerText.setVisibility(GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setLoadMoreEnable(boolean enable) {
        setPullLoadEnable(enable);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Until this runs, refreshing stays true and drags no longer update the header.
     */
    public void stopRefresh() {
        refreshing = false;
        armed = false;
        headerText.setVisibility(GONE);
        if (listener != null) {
            listener.onLoadFinish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used so the list scrolling under the finger does not change the
                // measured distance.
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull counts only while the first row is visible and no refresh is running.
                if (pullRefreshEnable && !refreshing && downY >= 0 && getFirstVisiblePosition() == 0) {
                    // For example, down at 300 and now at 370 gives 70 > 60, so the refresh is
                    // armed.
                    armed = ev.getRawY() - downY > PULL_DISTANCE;
                    // The refresh time is appended only to the pull hint, not to 松开刷新.
                    headerText.setText(armed ? "松开刷新" : "下拉刷新" + (refreshTime.length() > 0 ? "  最近更新: " + refreshTime : ""));
                    headerText.setVisibility(ev.getRawY() > downY ? VISIBLE : GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is treated like a release, so an armed pull still starts a
            // refresh.
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (armed && listener != null) {
                    refreshing = true;
                    headerText.setText("正在刷新...");
                    listener.onRefresh();
                } else if (!refreshing) {
                    headerText.setVisibility(GONE);
                }
                armed = false;
                break;
            default:
                break;
        }
        // The event always reaches ListView as well, so scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }
}
