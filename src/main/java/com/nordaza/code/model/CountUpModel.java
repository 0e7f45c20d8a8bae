/*
 * Parsed reply shapes for the learner-count requests: data.countAll holds one CountItem per
 * feature type, and the nested CountUpModelChild carries a single count string.
 */
package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/**
 * 各功能的学习人数: listen/querycountnew 的返回
 */
public class CountUpModel extends BaseModel {
    public CountData data;

    public static class CountData {
        public List<CountItem> countAll;
    }

    /** type: "1" 课本, "2" 每日一练, "3" 听课, "4" 同步练; sum: 人数 */
    public static class CountItem {
        public String type = "";
        /**
         * Kept as a string defaulting to "", so an absent count reads as empty rather than 0.
         */
        public String sum = "";

        public String getType() {
            return type;
        }

        public String getSum() {
            return sum;
        }
    }

    /** 阅读人数: listen/readcount 的返回 */
    public static class CountUpModelChild extends BaseModel {
        public ChildData data;

        public static class ChildData {
            public String countAll;
        }
    }
}
