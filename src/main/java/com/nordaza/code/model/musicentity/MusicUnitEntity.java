/*
 * Describes one audio item of a listening package: its ids, its name, its mp3 and lrc paths and
 * its image url. It also carries the play-list state select, playing and playStatus. The
 * constructor fixes id, unitId, bookId and name. The mp3, lrc and img_url values can be replaced
 * later, and the UI state starts as false, false and 0.
 */
package com.nordaza.code.model.musicentity;

/**
 * 听力资源包里的一个音频(map.xml 的一项); select, playing, playStatus 是播放列表的界面状态
 */
public class MusicUnitEntity {
    private String id;
    private String unitId;
    private String bookId;
    private String name;
    private String mp3;
    private String lrc;
    private String img_url;
    /**
     * Both select and playing start as false and change only through their setters. Nothing in
     * this class links them to playStatus.
     */
    private boolean select;
    private boolean playing;
    /** 1 播放中, 0 暂停, 2 停止或曾播放 */
    private int playStatus;

    public MusicUnitEntity(String id, String unitId, String bookId, String name, String mp3, String lrc, String img_url) {
        this.id = id;
        this.unitId = unitId;
        this.bookId = bookId;
        this.name = name;
        this.mp3 = mp3;
        this.lrc = lrc;
        this.img_url = img_url;
    }

    public String getId() {
        return id;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getMp3() {
        return mp3;
    }

    /**
     * This is one of three setters for the paths. The four ids and the name have no setter.
     */
    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }
}
