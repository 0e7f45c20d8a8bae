/*
 * Serves both as the parsed reply of the bookstore and bookshelf requests and as a row of the
 * local readbook table in book.db. The table is split by studentId and the iIsMyBook flag.
 * saveOrUpdateSelfBookList replaces one whole partition for the current Token user inside a
 * transaction, and getSelfBookListPassBookid reads it back in insertion order. Local fields such
 * as iIsMyBook, aveScore and the counts are stored beside the server fields, while isShoppingCar
 * is not a column. Both methods pass TABLE_SQL to BookDBHelper, so the table is created on first
 * use.
 */
package com.nordaza.code.model.BookDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.net.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本: read/bookstore、read/bookshelf 的返回结构, 也是本地书架表的一行
 */
public class ReadBook extends BaseModel {
    /**
     * There is no primary key, so rows are never matched by id; one copy per book is kept only
     * because saveOrUpdateSelfBookList deletes the partition before inserting.
     */
    private static final String TABLE_SQL = "CREATE TABLE IF NOT EXISTS readbook (studentId TEXT, id TEXT,"
            + " iIsMyBook INTEGER, name TEXT, photo TEXT, unitId TEXT, price TEXT, buy_number TEXT,"
            + " is_free TEXT, has_buy TEXT, introduction TEXT, unitnum INTEGER, readnum INTEGER, aveScore INTEGER)";

    /**
     * Holds the list when this object is a server reply; models read from the table leave it
     * unset.
     */
    public List<ReadBook> data;

    public String id;
    public String name;
    public String photo;
    public String unitId;
    public String price;
    public String buy_number;
    /** "1" 收费, "0" 免费 */
    public String is_free;
    /** "0" 未购买 */
    public String has_buy;
    public String introduction;

    /** 本地: 0 = 我的书架 */
    public int iIsMyBook = 0;
    public String studentId;
    /** 本地: -1 = 没有成绩 */
    public int aveScore = -1;
    public int unitnum = 0;
    public int readnum = 0;
    /** 本地: 1 = 在购物车里 */
    public int isShoppingCar = 0;

    public String getId() {
        return id;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getBuy_number() {
        return buy_number;
    }

    public String getPrice() {
        return price;
    }

    public String getIs_free() {
        return is_free;
    }

    public String getHas_buy() {
        return has_buy;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getIsShoppingCar() {
        return isShoppingCar;
    }

    public void setIsShoppingCar(int isShoppingCar) {
        this.isShoppingCar = isShoppingCar;
    }

    public int getUnitnum() {
        return unitnum;
    }

    public void setUnitnum(int unitnum) {
        this.unitnum = unitnum;
    }

    public int getReadnum() {
        return readnum;
    }

    public void setReadnum(int readnum) {
        this.readnum = readnum;
    }

    public int getAveScore() {
        return aveScore;
    }

    public void setAveScore(int aveScore) {
        this.aveScore = aveScore;
    }

    /** The current user's stored shelf under the flag; never null. */
    public static List<ReadBook> getSelfBookListPassBookid(int flag) {
        List<ReadBook> books = new ArrayList<ReadBook>();
        SQLiteDatabase db = BookDBHelper.getDatabase(TABLE_SQL);
        // ORDER BY rowid returns books in the order they were inserted, which after a save is the
        // order of the list that was passed in.
        Cursor c = db.rawQuery("SELECT * FROM readbook WHERE studentId = ? AND iIsMyBook = ? ORDER BY rowid",
                new String[] { Token.getInstance().userMsgModel.id, String.valueOf(flag) });
        try {
            while (c.moveToNext()) {
                ReadBook b = new ReadBook();
                b.studentId = c.getString(c.getColumnIndex("studentId"));
                b.id = c.getString(c.getColumnIndex("id"));
                b.iIsMyBook = c.getInt(c.getColumnIndex("iIsMyBook"));
                b.name = c.getString(c.getColumnIndex("name"));
                b.photo = c.getString(c.getColumnIndex("photo"));
                b.unitId = c.getString(c.getColumnIndex("unitId"));
                b.price = c.getString(c.getColumnIndex("price"));
                b.buy_number = c.getString(c.getColumnIndex("buy_number"));
                b.is_free = c.getString(c.getColumnIndex("is_free"));
                b.has_buy = c.getString(c.getColumnIndex("has_buy"));
                b.introduction = c.getString(c.getColumnIndex("introduction"));
                b.unitnum = c.getInt(c.getColumnIndex("unitnum"));
                b.readnum = c.getInt(c.getColumnIndex("readnum"));
                b.aveScore = c.getInt(c.getColumnIndex("aveScore"));
                books.add(b);
            }
        } finally {
            c.close();
        }
        return books;
    }

    /** The list becomes the current user's shelf under the flag: rows not in it are dropped. */
    public static void saveOrUpdateSelfBookList(List<ReadBook> books, int flag) {
        SQLiteDatabase db = BookDBHelper.getDatabase(TABLE_SQL);
        String userId = Token.getInstance().userMsgModel.id;
        db.beginTransaction();
        try {
            // Deleting first makes the list decide the whole partition: an empty list leaves the
            // shelf empty, and an id listed twice gives two rows.
            db.delete("readbook", "studentId = ? AND iIsMyBook = ?", new String[] { userId, String.valueOf(flag) });
            for (ReadBook b : books) {
                ContentValues v = new ContentValues();
                v.put("studentId", userId);
                v.put("id", b.id);
                // The flag argument, not b.iIsMyBook, decides the partition, so the same objects
                // can be saved under either flag.
                v.put("iIsMyBook", flag);
                v.put("name", b.name);
                v.put("photo", b.photo);
                v.put("unitId", b.unitId);
                v.put("price", b.price);
                v.put("buy_number", b.buy_number);
                v.put("is_free", b.is_free);
                v.put("has_buy", b.has_buy);
                v.put("introduction", b.introduction);
                v.put("unitnum", b.unitnum);
                v.put("readnum", b.readnum);
                v.put("aveScore", b.aveScore);
                db.insert("readbook", null, v);
            }
            // Without this mark endTransaction rolls back, so an exception thrown before it leaves
            // the previous shelf in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
