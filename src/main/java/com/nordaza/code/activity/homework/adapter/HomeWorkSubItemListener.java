package com.nordaza.code.activity.homework.adapter;

/**
 * 小题页交给选项适配器的监听
 */
public interface HomeWorkSubItemListener {
    void onItemSelected(int subIndex);

    /** Replays the sub-question audio. */
    void refresh();

    /** The page has become the current one. */
    void setPosition(int position);

    void onItemBound(int subIndex);

    /** An answer changed at this adapter position. */
    void refreshItem(int position);
}
