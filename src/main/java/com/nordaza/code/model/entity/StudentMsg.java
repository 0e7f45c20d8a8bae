/*
 * Wraps the user-info reply, whose data carries the student's school, class, nickname, binding and
 * year fields as strings. A nested ClassInfo holds the joined class's name and year.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

import java.io.Serializable;

/**
 * 学生的学校、班级信息 (user/getuserinfo); "0" 表示没有
 */
public class StudentMsg extends BaseModel {
    public Data data;

    /**
     * Data and ClassInfo implement Serializable, but the outer StudentMsg declares no such
     * interface itself.
     */
    public static class Data implements Serializable {
        public String classId;
        public String schoolId;
        public String nickname;
        public String third_bind;
        public String schoolName;
        public ClassInfo classinfo;
        /** 入学年份 */
        public String year;
        public String classNo;

        public String getClassId() {
            return classId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public String getNickname() {
            return nickname;
        }
    }

    /** 已加入的班级 */
    public static class ClassInfo implements Serializable {
        public String name;
        public String year;
    }
}
