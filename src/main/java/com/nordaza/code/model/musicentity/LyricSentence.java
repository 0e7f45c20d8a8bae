/*
 * Holds one lyric line as an immutable start time in milliseconds and its text; LyricLoadHelper
 * creates these and sorts them by start time.
 */
package com.nordaza.code.model.musicentity;

/**
 * 一句歌词: 开始时间(毫秒)和内容
 */
public class LyricSentence {
    private long startTime;
    private String contentText;

    public LyricSentence(long startTime, String contentText) {
        this.startTime = startTime;
        this.contentText = contentText;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getContentText() {
        return contentText;
    }
}
