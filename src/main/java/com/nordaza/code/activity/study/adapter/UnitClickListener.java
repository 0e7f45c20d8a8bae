/*
 * Click callbacks from a unit list adapter to its screen, by group and child position.
 */
package com.nordaza.code.activity.study.adapter;

/**
 * 单元列表的点击: 单元行、单元状态图标、课文行
 */
public interface UnitClickListener {
    void onGroupClick(int groupPosition);

    void onStatusClick(int groupPosition);

    void onChildClick(int groupPosition, int childPosition);
}
