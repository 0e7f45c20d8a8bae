/*
 * Keeps a user's average score and progress for one book in the userreadbook table of book.db,
 * with one row per user and book. getUserMsg looks up the row for the logged-in user's id from
 * Token, and saveOrUpdate writes a filled-in instance back. Both go through getDatabase, which
 * hands BookDBHelper the CREATE TABLE statement on every call, so the table exists before its
 * first query.
 */
package com.nordaza.code.model.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordaza.code.model.BookDB.BookDBHelper;
import com.nordaza.code.net.Token;

/**
 * 用户一本书的跟读汇总(平均分、进度), 存在 book.db
 */
public class UserReadBookMsg {
    private static final String TABLE = "userreadbook";
    /**
     * The primary key on (userid, bookid) is what lets saveOrUpdate replace a row instead of
     * adding a second one.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS userreadbook (userid TEXT, bookid TEXT, "
            + "avescore TEXT, progress REAL, type TEXT, PRIMARY KEY (userid, bookid))";

    private String userid = "";
    private String bookid = "";
    /**
     * Stored as text. It stays "-1" until setAvescore is called, so a saved row holds "-1" when no
     * score was set.
     */
    private String avescore = "-1";
    private float progress;
    private String type = "";

    public void setAvescore(String avescore) {
        this.avescore = avescore;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setType(String type) {
        this.type = type;
    }

    private static SQLiteDatabase getDatabase() {
        return BookDBHelper.getDatabase(CREATE_TABLE);
    }

    /** The logged-in user's record of the book, or null. */
    public static UserReadBookMsg getUserMsg(String bookId) {
        // The user id comes from the current login, so records of other users are never returned
        // even for the same bookId.
        Cursor c = getDatabase().query(TABLE, null, "userid = ? AND bookid = ?",
                new String[] { Token.getInstance().userMsgModel.id, bookId }, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            UserReadBookMsg msg = new UserReadBookMsg();
            msg.userid = c.getString(c.getColumnIndex("userid"));
            msg.bookid = c.getString(c.getColumnIndex("bookid"));
            msg.avescore = c.getString(c.getColumnIndex("avescore"));
            msg.progress = c.getFloat(c.getColumnIndex("progress"));
            msg.type = c.getString(c.getColumnIndex("type"));
            return msg;
        } finally {
            // Runs on every path, including the early return of null, so the cursor is never left
            // open.
            c.close();
        }
    }

    public static void saveOrUpdate(UserReadBookMsg msg) {
        ContentValues v = new ContentValues();
        // userid defaults to "", so a new instance needs setUserid and setBookid, or its row is
        // keyed under empty strings.
        v.put("userid", msg.userid);
        v.put("bookid", msg.bookid);
        v.put("avescore", msg.avescore);
        v.put("progress", msg.progress);
        v.put("type", msg.type);
        // With CONFLICT_REPLACE an existing row with the same userid and bookid is deleted and
        // this one is inserted, so all five columns are overwritten, defaults included.
        getDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
