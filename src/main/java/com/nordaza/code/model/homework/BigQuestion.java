/*
 * Holds one big homework question as received and caches a task's questions in the local SQLite
 * table homework_big. Its small questions are delegated to SmallQuestion's homework_small table.
 * saveTable deletes the task's rows in both tables, then writes each big question as JSON keyed by
 * member, task and position, followed by its small questions under the same position. loadTable
 * reads the big rows in position order and attaches each one's small questions by index. Positions
 * must therefore run from zero without gaps, because loading uses the list size as the big
 * position.
 */
package com.nordaza.code.model.homework;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.model.BookDB.BookDBHelper;
import com.nordaza.code.util.ModelParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 大题: 题型 type ("1" 选择, "2" 图片选择, "3" 填空/完成句子, "4" 连线), 要求、题干、图片、音频和小题;
 * 本地表 homework_big 存放打开过的作业, 小题在 homework_small
 */
public class BigQuestion {
    /**
     * Handed to BookDBHelper on every database access; IF NOT EXISTS keeps it harmless when run
     * more than once.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS homework_big "
            + "(memberId TEXT, taskKey TEXT, position INTEGER, json TEXT)";

    public String studentId;
    private String id;
    private String taskid;
    private String type;
    private String type_content;
    private String directions;
    private String text;
    private String shared_info;
    private String image;
    private String audio;
    private List<SmallQuestion> smallQuestions;

    public String getStudentId() {
        return studentId;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getType() {
        return type;
    }

    public String getType_content() {
        return type_content;
    }

    public String getDirections() {
        return directions;
    }

    public String getText() {
        return text;
    }

    public String getShared_info() {
        return shared_info;
    }

    public String getImage() {
        return image;
    }

    public String getAudio() {
        return audio;
    }

    public List<SmallQuestion> getSmallQuestions() {
        // When the field is null, a new empty list is returned, so adding to it attaches nothing
        // to this question.
        return smallQuestions == null ? new ArrayList<SmallQuestion>() : smallQuestions;
    }

    /** 题目回复: 作业是否已提交 (isdo 1) 和大题 */
    public static class QuestionList extends BaseModel {
        public Data data;

        public static class Data {
            public int isdo;
            public List<BigQuestion> list;
        }
    }

    private static SQLiteDatabase getDatabase() {
        return BookDBHelper.getDatabase(CREATE_TABLE);
    }

    /**
     * Removes every member's big rows but leaves homework_small untouched;
     * SmallQuestion.clearTable clears that table separately.
     */
    public static void clearTable() {
        getDatabase().delete("homework_big", null, null);
    }

    /**
     * Stores a task's questions in place of the stored ones. With keepAnswers, a small question
     * answered in the stored copy keeps that answer (work left unsubmitted).
     */
    public static void saveTable(String memberId, String taskKey, List<BigQuestion> list, boolean keepAnswers) {
        // Must run before the deletes below, which would otherwise erase the answers it collects.
        Map<String, SmallQuestion> answered = SmallQuestion.loadAnswered(memberId, taskKey);
        SQLiteDatabase db = getDatabase();
        db.delete("homework_big", "memberId=? AND taskKey=?", new String[]{memberId, taskKey});
        SmallQuestion.delete(memberId, taskKey);
        for (int i = 0; i < list.size(); i++) {
            BigQuestion big = list.get(i);
            // Never null, so when the field was null it is restored below as an empty list.
            List<SmallQuestion> smalls = big.getSmallQuestions();
            // Nulling the field keeps the small questions out of the big row's JSON, since they go
            // to their own table; the next lines restore it so the caller's objects end up as
            // before.
            big.smallQuestions = null;
            ContentValues values = new ContentValues();
            values.put("memberId", memberId);
            values.put("taskKey", taskKey);
            values.put("position", i);
            values.put("json", ModelParser.toJson(big));
            db.insert("homework_big", null, values);
            big.smallQuestions = smalls;
            for (int j = 0; j < smalls.size(); j++) {
                SmallQuestion small = smalls.get(j);
                // Example: when the stored copy of smallid "s1" has useranswer "B" and keepAnswers
                // is true, the fresh "s1" takes "B" with its isdo and istrue; without keepAnswers
                // the server copy is stored as is.
                if (keepAnswers && answered.containsKey(small.getSmallid())) {
                    small.keepAnswer(answered.get(small.getSmallid()));
                }
                SmallQuestion.insert(memberId, taskKey, i, j, small);
            }
        }
    }

    /** The stored questions of a task, with their small questions. */
    public static List<BigQuestion> loadTable(String memberId, String taskKey) {
        List<BigQuestion> list = new ArrayList<BigQuestion>();
        Cursor cursor = getDatabase().query("homework_big", new String[]{"json"},
                "memberId=? AND taskKey=?", new String[]{memberId, taskKey}, null, null, "position");
        while (cursor.moveToNext()) {
            BigQuestion big = ModelParser.parseModel(cursor.getString(0), BigQuestion.class);
            // Before the add, list.size() equals this row's index, which matches the i that
            // saveTable used as bigPosition.
            big.smallQuestions = SmallQuestion.load(memberId, taskKey, list.size());
            list.add(big);
        }
        cursor.close();
        return list;
    }
}
