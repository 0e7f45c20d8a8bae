/*
 * Holds one small homework question, with its content JSON, correct answer and the student's
 * answer state. It stores that question in the SQLite table homework_small as one JSON row keyed
 * by member, task, big-question position and its own position. BigQuestion drives the
 * package-private insert, delete, load and loadAnswered, and keepAnswer copies answer fields from
 * a stored copy into a fresh one. The question field is parsed on demand into
 * SmallQuestionType1256 or SmallQuestionType4, and the answer field into SmallAnswerType4. The
 * row's columns only serve lookup and ordering; the object itself lives in the json column.
 */
package com.nordaza.code.model.homework;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordaza.code.model.BookDB.BookDBHelper;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小题: 题目内容 question (JSON), 正确答案 answer, 学生答案 useranswer (填空各空以 ",," 连接,
 * 连线题为 JSON); 本地表 homework_small 存放打开过的作业的小题和作答
 */
public class SmallQuestion {
    /**
     * A separate table, so deleting from homework_big leaves these rows in place.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS homework_small "
            + "(memberId TEXT, taskKey TEXT, bigPosition INTEGER, position INTEGER, json TEXT)";

    private String smallid;
    private String question_id;
    private String studentId;
    private String question;
    private String answer;
    private String useranswer;
    private int isdo;
    private String istrue;
    private int isarrange;
    private String image;
    private String audio;
    private boolean isImgLayout;
    private boolean isDemo;

    public String getSmallid() {
        return smallid;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getUseranswer() {
        return useranswer;
    }

    public void setUseranswer(String useranswer) {
        this.useranswer = useranswer;
    }

    public int getIsdo() {
        return isdo;
    }

    public void setIsdo(int isdo) {
        this.isdo = isdo;
    }

    public String getIstrue() {
        return istrue;
    }

    public void setIstrue(String istrue) {
        this.istrue = istrue;
    }

    public int getIsarrange() {
        return isarrange;
    }

    public String getImage() {
        return image;
    }

    public String getAudio() {
        return audio;
    }

    public boolean getIsImgLayout() {
        return isImgLayout;
    }

    public boolean getIsDemo() {
        return isDemo;
    }

    /** The content of a choice or completion question, or null. */
    public SmallQuestionType1256 getSmallQuestionType1256() {
        // Parsed on every call, so changes to the returned object are never written back to
        // question.
        return ModelParser.parseModel(question, SmallQuestionType1256.class);
    }

    /** The content of a matching question, parsed afresh each time. */
    public SmallQuestionType4 getSmallQuestionType4() {
        return ModelParser.parseModel(question, SmallQuestionType4.class);
    }

    public SmallAnswerType4 getSmallAnswerType4() {
        return SmallAnswerType4.getGsonData(answer);
    }

    /** The answer equals the key: the same choice, or every ",,"-joined part the same. */
    public boolean getisRight() {
        // Exact string equality, so part order, case and spacing all count; a null or empty
        // useranswer is never right, even against an empty answer.
        return !CheckUtil.isEmpty(useranswer) && useranswer.equals(answer);
    }

    private static SQLiteDatabase getDatabase() {
        return BookDBHelper.getDatabase(CREATE_TABLE);
    }

    /**
     * Clears every member's and task's rows; BigQuestion.clearTable does not call this.
     */
    public static void clearTable() {
        getDatabase().delete("homework_small", null, null);
    }

    static void insert(String memberId, String taskKey, int bigPosition, int position, SmallQuestion question) {
        ContentValues values = new ContentValues();
        values.put("memberId", memberId);
        values.put("taskKey", taskKey);
        values.put("bigPosition", bigPosition);
        values.put("position", position);
        // The JSON holds the whole object, including useranswer, isdo and istrue, which is how
        // answers survive a reload.
        values.put("json", ModelParser.toJson(question));
        getDatabase().insert("homework_small", null, values);
    }

    /**
     * Removes every big position of the task at once, as saveTable needs before rewriting the
     * task.
     */
    static void delete(String memberId, String taskKey) {
        getDatabase().delete("homework_small", "memberId=? AND taskKey=?", new String[]{memberId, taskKey});
    }

    /** The stored small questions of one big question, in order. */
    static List<SmallQuestion> load(String memberId, String taskKey, int bigPosition) {
        List<SmallQuestion> list = new ArrayList<SmallQuestion>();
        // The position is bound as text; SQLite applies the column's integer affinity to it, so
        // "2" matches 2.
        Cursor cursor = getDatabase().query("homework_small", new String[]{"json"},
                "memberId=? AND taskKey=? AND bigPosition=?", new String[]{memberId, taskKey, String.valueOf(bigPosition)},
                null, null, "position");
        while (cursor.moveToNext()) {
            list.add(ModelParser.parseModel(cursor.getString(0), SmallQuestion.class));
        }
        cursor.close();
        return list;
    }

    /** The stored answered small questions of a task by smallid. */
    static Map<String, SmallQuestion> loadAnswered(String memberId, String taskKey) {
        Map<String, SmallQuestion> map = new HashMap<String, SmallQuestion>();
        Cursor cursor = getDatabase().query("homework_small", new String[]{"json"},
                "memberId=? AND taskKey=?", new String[]{memberId, taskKey}, null, null, null);
        while (cursor.moveToNext()) {
            SmallQuestion question = ModelParser.parseModel(cursor.getString(0), SmallQuestion.class);
            // Unanswered rows are skipped, so an unanswered stored copy never overrides the fresh
            // question.
            if (!CheckUtil.isEmpty(question.useranswer)) {
                map.put(question.smallid, question);
            }
        }
        cursor.close();
        return map;
    }

    /** Takes over the answer of the stored copy. */
    void keepAnswer(SmallQuestion stored) {
        // Only the answer state is copied; question content and the correct answer stay as
        // received.
        useranswer = stored.useranswer;
        isdo = stored.isdo;
        istrue = stored.istrue;
    }
}
