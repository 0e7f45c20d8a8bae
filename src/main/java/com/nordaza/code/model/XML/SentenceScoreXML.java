/*
 * One message from the scoring engine: name holds its kind, and mArray holds per-word scores,
 * starting empty so a new object never has a null list.
 */
package com.nordaza.code.model.XML;

import java.util.ArrayList;
import java.util.List;

/**
 * 评测引擎的一条消息: AudioRecordEnd(录音结束), AudioFailure(评测失败), 或带逐词得分的最终结果
 */
public class SentenceScoreXML {
    public String name = "";
    public boolean isEnd = false;
    /** 逐词得分 */
    public List<WordScore> mArray = new ArrayList<WordScore>();

    public static class WordScore {
        public String word;
        /** 0..100 */
        public int score;

        public WordScore(String word, int score) {
            this.word = word;
            this.score = score;
        }
    }
}
