package com.nordaza.code.model.homework;

import java.util.ArrayList;
import java.util.List;

/**
 * 小题内容(选择、填空、完成句子): 题干、音频和选项
 */
public class SmallQuestionType1256 {
    private String content;
    private String audio;
    private List<Option> options;

    public String getContent() {
        return content;
    }

    public String getAudio() {
        return audio;
    }

    /** The options (never null): choice answers, or the word tiles of a word grid. */
    public List<Option> getOptions() {
        return options == null ? new ArrayList<Option>() : options;
    }

    /** 一个选项: key 是答案 ("A"), 文字或图片 */
    public static class Option {
        private String key;
        private String text;
        private String image;

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }

        public String getImage() {
            return image;
        }
    }
}
