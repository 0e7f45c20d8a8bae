/*
 * Converts matching-question answers between the JSON map form and an ordered list of UserAnswer
 * pairs that a view edits, and grades them. The methods fit this sequence: parse the correct
 * answer with getGsonData and flatten it with formatRightAnswer, then build an unlinked user list
 * with initUserAnswer. Lines are edited through saveUserAnswer or the MoreSelect variants, and the
 * result is serialized with formatUserAnswerToJson and scored with isDo and isTrue or
 * isTrueMoreSelect. formatZ and formatKey map keys to indexes ("Z3" and 2), while formatABC and
 * formatValue map values ("C" and 2). Multi-link values are kept as sorted, parenthesized groups,
 * so an equal set always gives the same string.
 */
package com.nordaza.code.model.homework;

import android.text.TextUtils;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 连线题答案: {"Z1":"A","Z2":"(B|C)"}, 键是左列条目 (Z1 = 第一个), 值是所连的右列条目
 * (A = 第一个), 连多个时写成 "(B|C)"; 没连为 ""。
 */
public class SmallAnswerType4 extends LinkedHashMap<String, String> {

    /** 一对答案 */
    public static class UserAnswer {
        private String key = "";
        private String value = "";

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /** The answer in a JSON string, or null. */
    public static SmallAnswerType4 getGsonData(String json) {
        // Extending LinkedHashMap keeps the JSON key order, so formatRightAnswer lists the pairs
        // in document order.
        return ModelParser.parseModel(json, SmallAnswerType4.class);
    }

    /** Fresh left-column items (the view changes their state). */
    public static List<SmallQuestionType4.ParentBean.ZBean> formatParentData(SmallQuestionType4 question) {
        List<SmallQuestionType4.ParentBean.ZBean> items = new ArrayList<SmallQuestionType4.ParentBean.ZBean>();
        if (question != null && question.parent != null && question.parent.z != null) {
            // The list is new, but its items are the same objects held by the question; a fresh
            // question from getSmallQuestionType4 therefore gives untouched items.
            items.addAll(question.parent.z);
        }
        return items;
    }

    /**
     * Right-column counterpart of formatParentData, giving an empty list when the question or its
     * son list is null.
     */
    public static List<SmallQuestionType4.SonBean.Bean> formatSonData(SmallQuestionType4 question) {
        List<SmallQuestionType4.SonBean.Bean> items = new ArrayList<SmallQuestionType4.SonBean.Bean>();
        if (question != null && question.son != null && question.son.list != null) {
            items.addAll(question.son.list);
        }
        return items;
    }

    /** The pairs in order; an empty list for null. */
    public static List<UserAnswer> formatRightAnswer(SmallAnswerType4 answer) {
        List<UserAnswer> list = new ArrayList<UserAnswer>();
        if (answer != null) {
            for (Map.Entry<String, String> e : answer.entrySet()) {
                list.add(newAnswer(e.getKey(), e.getValue()));
            }
        }
        return list;
    }

    /** The right answer's keys, none linked. */
    public static List<UserAnswer> initUserAnswer(List<UserAnswer> rightAnswers) {
        List<UserAnswer> list = new ArrayList<UserAnswer>();
        for (UserAnswer right : rightAnswers) {
            // Each key starts unlinked, so the user list has the same keys in the same order as
            // the right answer.
            list.add(newAnswer(right.getKey(), ""));
        }
        return list;
    }

    /** "Z1" -> 0; -1 when it is no key. */
    public static int formatZ(String key) {
        try {
            // "Z10" gives 9, while "Z", "Zx" or a null key throw and give -1; "Z0" also gives -1,
            // the same as the not-a-key result.
            return key.startsWith("Z") ? Integer.parseInt(key.substring(1)) - 1 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** "A" -> 0; -1 when it is no single letter. */
    public static int formatABC(String value) {
        // Only an uppercase single letter passes, so a group like "(B|C)" gives -1 and must be
        // split first.
        return value != null && value.length() == 1 && value.charAt(0) >= 'A' && value.charAt(0) <= 'Z'
                ? value.charAt(0) - 'A' : -1;
    }

    /**
     * Inverse of formatZ: 0 gives "Z1".
     */
    public static String formatKey(int parentIndex) {
        return "Z" + (parentIndex + 1);
    }

    /**
     * Inverse of formatABC for 0 to 25; index 26 gives '[', which formatABC rejects.
     */
    public static String formatValue(int sonIndex) {
        return String.valueOf((char) ('A' + sonIndex));
    }

    /** Sets the key's value ("" unlinks it). */
    public static List<UserAnswer> saveUserAnswer(String key, String value, List<UserAnswer> list) {
        // Edits the list in place and returns the same list; an unknown key is appended at the
        // end.
        for (UserAnswer answer : list) {
            if (answer.getKey().equals(key)) {
                answer.setValue(value);
                return list;
            }
        }
        list.add(newAnswer(key, value));
        return list;
    }

    /**
     * With more parents than sons each parent has one son: the value is set. Otherwise a parent
     * may have several sons: the value joins the key's group.
     */
    public static List<UserAnswer> saveUserAnswerMoreSelect(boolean parentIsMajor, String key, String value, List<UserAnswer> list) {
        if (parentIsMajor) {
            return saveUserAnswer(key, value, list);
        }
        // Example: Z1 holds "B" and value "D" gives {B, D}, saved as "(B|D)"; adding "B" again
        // leaves "(B|D)", since the set drops duplicates and sorts its members.
        TreeSet<String> group = split(valueOf(key, list));
        group.add(value);
        return saveUserAnswer(key, join(group), list);
    }

    public static List<UserAnswer> removeUserAnswerMoreSelect(boolean parentIsMajor, String key, String value, List<UserAnswer> list) {
        if (parentIsMajor) {
            // With one son per parent, the key is cleared whatever value is passed.
            return saveUserAnswer(key, "", list);
        }
        // Example: "(B|D)" minus D gives "B" without parentheses, and "B" minus B gives "", which
        // unlinks the key.
        TreeSet<String> group = split(valueOf(key, list));
        group.remove(value);
        return saveUserAnswer(key, join(group), list);
    }

    public static String formatUserAnswerToJson(List<UserAnswer> list) {
        SmallAnswerType4 answer = new SmallAnswerType4();
        for (UserAnswer a : list) {
            // A repeated key overwrites the earlier value but keeps its first position in the map.
            answer.put(a.getKey(), a.getValue());
        }
        return ModelParser.toJson(answer);
    }

    /** 1 when any pair is linked. */
    public static int isDo(List<UserAnswer> list) {
        for (UserAnswer a : list) {
            // Returns an int flag, unlike the "1"/"0" strings of isTrue.
            if (!CheckUtil.isEmpty(a.getValue())) {
                return 1;
            }
        }
        return 0;
    }

    /** "1" when every key has exactly the right value, else "0". */
    public static String isTrue(List<UserAnswer> userAnswers, List<UserAnswer> rightAnswers) {
        for (UserAnswer right : rightAnswers) {
            // A key missing from the user list reads as "", and user keys absent from the right
            // answer are ignored. The comparison is exact, so "(C|B)" fails against "(B|C)", and
            // an empty right answer gives "1".
            if (!right.getValue().equals(valueOf(right.getKey(), userAnswers))) {
                return "0";
            }
        }
        return "1";
    }

    /** As isTrue, the groups compared in any order. */
    public static String isTrueMoreSelect(List<UserAnswer> userAnswers, List<UserAnswer> rightAnswers) {
        for (UserAnswer right : rightAnswers) {
            // split drops parentheses and empty parts, so "B" equals "(B)" and "(C|B)" equals
            // "(B|C)".
            if (!split(right.getValue()).equals(split(valueOf(right.getKey(), userAnswers)))) {
                return "0";
            }
        }
        return "1";
    }

    private static UserAnswer newAnswer(String key, String value) {
        UserAnswer answer = new UserAnswer();
        answer.setKey(key);
        // Null values become "", so later equals and split calls never meet null.
        answer.setValue(value == null ? "" : value);
        return answer;
    }

    private static String valueOf(String key, List<UserAnswer> list) {
        for (UserAnswer a : list) {
            if (a.getKey().equals(key)) {
                return a.getValue();
            }
        }
        return "";
    }

    /** "(A|C)" -> {A, C}; "" -> {}. */
    private static TreeSet<String> split(String value) {
        // The bar is escaped because String.split takes a regex; "" splits to one empty part,
        // which the next line removes.
        TreeSet<String> group = new TreeSet<String>(Arrays.asList(value.replace("(", "").replace(")", "").split("\\|")));
        group.remove("");
        return group;
    }

    /** {A} -> "A"; {A, C} -> "(A|C)". */
    private static String join(TreeSet<String> group) {
        String value = TextUtils.join("|", group);
        // TextUtils.join follows the TreeSet's sorted order, so members always come out ordered.
        return group.size() > 1 ? "(" + value + ")" : value;
    }
}
