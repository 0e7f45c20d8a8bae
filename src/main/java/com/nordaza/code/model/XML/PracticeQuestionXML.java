/*
 * A plain record of one answered practice question, with its student, book, unit, course and
 * sentence ids, type, score, chosen answer, time and recording path.
 */
package com.nordaza.code.model.XML;

/**
 * 专项练习一题的作答记录, 由 exercise/logquestionup 上传
 */
public class PracticeQuestionXML {
    public int id;
    public String studentId = "";
    public int bookId;
    public int unitId;
    public int courseId;
    public int sentenceId;
    public String type = "";
    public int score;
    public int record;
    public String chooseAnswer = "";
    public long createTime;
    public String recordmp3 = "";
}
