/*
 * Deserialized homework-list item exposing id, name and isdo through getters. TaskList wraps the
 * list reply, whose data is the list of tasks.
 */
package com.nordaza.code.model.homework;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/**
 * 作业列表的一项: id, 名称, 是否已提交 (isdo 1)
 */
public class HomeWorkTask {
    private String id;
    private String name;
    private int isdo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsdo() {
        return isdo;
    }

    /** 作业列表回复 */
    public static class TaskList extends BaseModel {
        public List<HomeWorkTask> data;
    }
}
