/*
 * Stores one student's study record per sentence in the newcourse table of book.db and reads a
 * lesson's records back. Rows are keyed by (studentId, id), so saveOrUpdate, which inserts with
 * CONFLICT_REPLACE, overwrites the whole row for an existing pair rather than merging fields.
 * getCouseList filters by courseId and by the id of the user held in Token, orders by id, and
 * copies every column into a new model. Both paths open the table through getDatabase(), which
 * passes CREATE_TABLE to BookDBHelper so the table exists first.
 */
package com.nordaza.code.model.BookDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordaza.code.net.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个学生一句的学习记录(得分、听读次数、录音), 存在 book.db, 上传到 book/sentencelogsup 或 read/readlogsup
 */
public class NewCourseModel {
    private static final String TABLE = "newcourse";
    /**
     * courseId, unitId and bookId are not part of the key, so saving the same sentence id for the
     * same student under another courseId replaces the earlier row instead of adding one.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS newcourse (id INTEGER, studentId TEXT, "
            + "curriculumId INTEGER, courseId INTEGER, unitId INTEGER, bookId INTEGER, score INTEGER, bestScore INTEGER, "
            + "recordmp3 TEXT, listen INTEGER, record INTEGER, clorDisplay TEXT, createTime INTEGER, isread INTEGER, "
            + "needUpdate INTEGER, PRIMARY KEY (studentId, id))";

    /** 句子 id */
    public int id;
    public String studentId = "";
    /** 句子 id, 上传为 sentenceId */
    public int curriculumId;
    /** 课的 id */
    public int courseId;
    public int unitId;
    public int bookId;
    /** -1: 未评分 */
    public int score = -1;
    /**
     * Starts at -1 like score, so a new record reads as never scored until a value is set.
     */
    public int bestScore = -1;
    /** 最好一次录音, 相对于资源目录 */
    public String recordmp3 = "";
    public int listen;
    public int record;
    /** 逐词着色 */
    public String clorDisplay = "";
    public long createTime;
    public int isread;
    /** 1: 待保存和上传 */
    public int needUpdate;

    public int getCurriculumId() {
        return curriculumId;
    }

    public int getScore() {
        return score;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }

    private static SQLiteDatabase getDatabase() {
        return BookDBHelper.getDatabase(CREATE_TABLE);
    }

    /** The logged-in student's records of a lesson (UnitXML.id). */
    public static List<NewCourseModel> getCouseList(int courseId) {
        List<NewCourseModel> list = new ArrayList<NewCourseModel>();
        Cursor c = getDatabase().query(TABLE, null, "courseId = ? AND studentId = ?",
                new String[] { String.valueOf(courseId), Token.getInstance().userMsgModel.id }, null, null, "id");
        try {
            while (c.moveToNext()) {
                NewCourseModel m = new NewCourseModel();
                m.id = c.getInt(c.getColumnIndex("id"));
                m.studentId = c.getString(c.getColumnIndex("studentId"));
                m.curriculumId = c.getInt(c.getColumnIndex("curriculumId"));
                m.courseId = c.getInt(c.getColumnIndex("courseId"));
                m.unitId = c.getInt(c.getColumnIndex("unitId"));
                m.bookId = c.getInt(c.getColumnIndex("bookId"));
                m.score = c.getInt(c.getColumnIndex("score"));
                m.bestScore = c.getInt(c.getColumnIndex("bestScore"));
                m.recordmp3 = c.getString(c.getColumnIndex("recordmp3"));
                m.listen = c.getInt(c.getColumnIndex("listen"));
                m.record = c.getInt(c.getColumnIndex("record"));
                m.clorDisplay = c.getString(c.getColumnIndex("clorDisplay"));
                m.createTime = c.getLong(c.getColumnIndex("createTime"));
                m.isread = c.getInt(c.getColumnIndex("isread"));
                m.needUpdate = c.getInt(c.getColumnIndex("needUpdate"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Inserts or replaces the student's record of this sentence. */
    public static void saveOrUpdate(NewCourseModel m) {
        ContentValues v = new ContentValues();
        v.put("id", m.id);
        v.put("studentId", m.studentId);
        v.put("curriculumId", m.curriculumId);
        v.put("courseId", m.courseId);
        v.put("unitId", m.unitId);
        v.put("bookId", m.bookId);
        v.put("score", m.score);
        v.put("bestScore", m.bestScore);
        v.put("recordmp3", m.recordmp3);
        v.put("listen", m.listen);
        v.put("record", m.record);
        v.put("clorDisplay", m.clorDisplay);
        v.put("createTime", m.createTime);
        v.put("isread", m.isread);
        v.put("needUpdate", m.needUpdate);
        // CONFLICT_REPLACE deletes any row with the same (studentId, id) and inserts this one, so
        // every column, needUpdate included, is taken from m.
        getDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
