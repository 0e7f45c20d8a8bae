/*
 * Keeps the last listening-audio state in the userunitmusic table of book.db and maps rows to and
 * from instances through the private values and query helpers. saveOrReplace first updates every
 * row whose userid equals the given userId and inserts only when none matched, which keeps one row
 * per user as long as rows are written only this way. save inserts unconditionally, selectMode
 * reads one user's rows and selectAll reads them all. initTable only opens the table, so
 * CREATE_TABLE runs before later calls.
 */
package com.nordaza.code.model.BookDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户最后播放的听力音频: 每个用户一行(单元、书、歌词位置、总时长、当前进度、播放模式)
 */
public class UserUnitMusicDB {
    private static final String TABLE = "userunitmusic";
    /**
     * There is no key or unique constraint, so the table itself does not limit a user to one row;
     * only the update-first step in saveOrReplace does.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS userunitmusic (userid TEXT, unitid TEXT, "
            + "bookid TEXT, positon INTEGER, duration INTEGER, currentduration INTEGER, musicmode INTEGER)";

    private String userid;
    private String unitid;
    private String bookid;
    /** 歌词的位置 */
    private int positon;
    private long duration;
    private long currentDuration;
    /** 0 单曲循环, 1 列表循环 */
    private int musicmode;

    private static SQLiteDatabase getDatabase() {
        return BookDBHelper.getDatabase(CREATE_TABLE);
    }

    public static void initTable() {
        getDatabase();
    }

    /**
     * Returns an empty list when the user has no stored row, and more than one when save was
     * called repeatedly.
     */
    public static List<UserUnitMusicDB> selectMode(String userId) {
        return query("userid = ?", new String[] { userId });
    }

    public static List<UserUnitMusicDB> selectAll() {
        return query(null, null);
    }

    public static void save(UserUnitMusicDB music) {
        // Inserts a new row even if the user already has one.
        getDatabase().insert(TABLE, null, values(music));
    }

    /** 更新该用户的记录, 没有则新增 */
    public static void saveOrReplace(UserUnitMusicDB music, String userId) {
        // Rows are found by the userId argument, but the values written carry music.userid, so the
        // stored user follows music.userid on both the update and the insert path.
        if (getDatabase().update(TABLE, values(music), "userid = ?", new String[] { userId }) == 0) {
            save(music);
        }
    }

    private static ContentValues values(UserUnitMusicDB music) {
        ContentValues values = new ContentValues();
        values.put("userid", music.userid);
        values.put("unitid", music.unitid);
        values.put("bookid", music.bookid);
        values.put("positon", music.positon);
        values.put("duration", music.duration);
        values.put("currentduration", music.currentDuration);
        values.put("musicmode", music.musicmode);
        return values;
    }

    private static List<UserUnitMusicDB> query(String where, String[] args) {
        List<UserUnitMusicDB> list = new ArrayList<UserUnitMusicDB>();
        // No order is given, so rows come back in whatever order SQLite returns them.
        Cursor c = getDatabase().query(TABLE, null, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                UserUnitMusicDB music = new UserUnitMusicDB();
                music.userid = c.getString(c.getColumnIndex("userid"));
                music.unitid = c.getString(c.getColumnIndex("unitid"));
                music.bookid = c.getString(c.getColumnIndex("bookid"));
                music.positon = c.getInt(c.getColumnIndex("positon"));
                music.duration = c.getLong(c.getColumnIndex("duration"));
                music.currentDuration = c.getLong(c.getColumnIndex("currentduration"));
                music.musicmode = c.getInt(c.getColumnIndex("musicmode"));
                list.add(music);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public int getPositon() {
        return positon;
    }

    public void setPositon(int positon) {
        this.positon = positon;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public int getMusicmode() {
        return musicmode;
    }

    public void setMusicmode(int musicmode) {
        this.musicmode = musicmode;
    }
}
