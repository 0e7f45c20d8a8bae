package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/**
 * 听说报告: 返回 data 为按日期分组的报告, 每组的 list 为每次作业的报告
 */
public class ReportList extends BaseModel {
    public List<ReportList> data;
    public List<ReportList> list;
    /** 作业名称 */
    public String name;
    /** 最后提交时间 */
    public String time;
    /** 题数、答对数、得分(百分制) */
    public int total;
    public int right;
    public int score;

    public List<ReportList> getList() {
        return list;
    }
}
