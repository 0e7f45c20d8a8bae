/*
 * Stores per-lesson study summaries in the usermessage table of book.db and reads them back as a
 * filtered list, the full list or a row count. save inserts with CONFLICT_REPLACE on the integer
 * primary key id, so saving a model whose id exists overwrites that row; saveOrUpdateList applies
 * save to each item in order. Both list reads go through the private query helper, which sorts by
 * id and builds each model with the full constructor. Every method opens the table through
 * getDatabase(), which passes CREATE_TABLE to BookDBHelper.
 */
package com.nordaza.code.model.BookDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户每课的学习汇总, 每个用户每课每种(textword 课文朗读, pointread 点读, practice 练习)一行
 */
public class UserMessageModel {
    private static final String TABLE = "usermessage";
    /**
     * id is the only key, so two rows with the same user, unit, lesson and type can coexist when
     * their ids differ, and the filtered getAllList then returns both.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS usermessage (id INTEGER PRIMARY KEY, userId TEXT, "
            + "unitId INTEGER, lessonId INTEGER, progress INTEGER, avescore INTEGER, length INTEGER, count INTEGER, type TEXT)";

    public int id;
    public String userId;
    public int unitId;
    /** 课的 id (UnitXML.id) */
    public int lessonId;
    public int progress;
    /** 平均分 */
    public int avescore;
    /** 课的句子数 */
    public int length;
    public int count;
    public String type;

    public UserMessageModel(int id, String userId, int unitId, int lessonId, int progress, int avescore, int length,
                            int count, String type) {
        this.id = id;
        this.userId = userId;
        this.unitId = unitId;
        this.lessonId = lessonId;
        this.progress = progress;
        this.avescore = avescore;
        this.length = length;
        this.count = count;
        this.type = type;
    }

    private static SQLiteDatabase getDatabase() {
        return BookDBHelper.getDatabase(CREATE_TABLE);
    }

    /**
     * All four conditions must match; with no matching row the list is empty.
     */
    public static List<UserMessageModel> getAllList(String userId, int unitId, int lessonId, String type) {
        return query("userId = ? AND unitId = ? AND lessonId = ? AND type = ?",
                new String[] { userId, String.valueOf(unitId), String.valueOf(lessonId), type });
    }

    public static List<UserMessageModel> getAllList() {
        return query(null, null);
    }

    public static int getAllListSize() {
        // Counts every row of the table, across all users and types.
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), TABLE);
    }

    public static void save(UserMessageModel model) {
        ContentValues values = new ContentValues();
        values.put("id", model.id);
        values.put("userId", model.userId);
        values.put("unitId", model.unitId);
        values.put("lessonId", model.lessonId);
        values.put("progress", model.progress);
        values.put("avescore", model.avescore);
        values.put("length", model.length);
        values.put("count", model.count);
        values.put("type", model.type);
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void saveOrUpdateList(List<UserMessageModel> list) {
        for (UserMessageModel model : list) {
            save(model);
        }
    }

    private static List<UserMessageModel> query(String where, String[] args) {
        List<UserMessageModel> list = new ArrayList<UserMessageModel>();
        // Passing null for where and args selects all rows, which is how the no-argument
        // getAllList reuses this helper.
        Cursor c = getDatabase().query(TABLE, null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                list.add(new UserMessageModel(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("userId")),
                        c.getInt(c.getColumnIndex("unitId")), c.getInt(c.getColumnIndex("lessonId")),
                        c.getInt(c.getColumnIndex("progress")), c.getInt(c.getColumnIndex("avescore")),
                        c.getInt(c.getColumnIndex("length")), c.getInt(c.getColumnIndex("count")),
                        c.getString(c.getColumnIndex("type"))));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
