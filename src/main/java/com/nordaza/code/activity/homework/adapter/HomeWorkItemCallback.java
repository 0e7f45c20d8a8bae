/*
 * Carries play-state, sub-page and refresh requests down to question pages, and carries answer set
 * and clear events up from them.
 */
package com.nordaza.code.activity.homework.adapter;

/**
 * 大题页与作业页之间的通道: 向下设置播放状态、子题页和刷新, 向上报告小题作答
 */
public interface HomeWorkItemCallback {
    void setPlayState(int playState);

    void setSubPage(int sonIndex);

    void refreshView();

    void onAnswerSelected(int sonIndex);

    void onAnswerCleared(int sonIndex);
}
