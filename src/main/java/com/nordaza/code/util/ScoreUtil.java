/*
 * Turns an evaluation engine's JSON result into a SentenceScoreXML holding the message type,
 * whether it is final, and the words with their scores. It then renders those words as HTML font
 * tags coloured by score, joined by spaces.
 */
package com.nordaza.code.util;

import com.nordaza.code.model.XML.SentenceScoreXML;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评测结果解析和逐词着色
 */
public class ScoreUtil {

    /** The engine's message as a SentenceScoreXML; never null, name "" when unreadable. */
    public static SentenceScoreXML Score(String json) {
        // Built before parsing, so a failed parse still returns an object with whatever was filled
        // in.
        SentenceScoreXML s = new SentenceScoreXML();
        try {
            // Missing keys fall back through opt*: type to "", final to false, score to 0; a body
            // that is not an object, or a word entry that is not an object, throws.
            JSONObject o = new JSONObject(json);
            s.name = o.optString("type");
            s.isEnd = o.optBoolean("final");
            JSONArray words = o.optJSONArray("words");
            for (int i = 0; words != null && i < words.length(); i++) {
                JSONObject w = words.getJSONObject(i);
                s.mArray.add(new SentenceScoreXML.WordScore(w.optString("text"), w.optInt("score")));
            }
        } catch (JSONException e) {
            // Words parsed before the error stay in the result.
            Log.e("engine result unreadable: " + json);
        }
        return s;
    }

    /** Html of the words coloured by score: under 60 red, under 80 orange, else green. */
    public static String colorDisplay(SentenceScoreXML s) {
        StringBuilder sb = new StringBuilder();
        for (SentenceScoreXML.WordScore w : s.mArray) {
            // 59 is red, 60 to 79 orange, 80 and up green; a score absent from the JSON reads as 0
            // and shows red.
            String color = w.score < 60 ? "#e53935" : w.score < 80 ? "#fb8c00" : "#43a047";
            // htmlEncode escapes markup characters in the word so its text cannot break the font
            // tags.
            sb.append("<font color=\"").append(color).append("\">").append(android.text.TextUtils.htmlEncode(w.word))
                    .append("</font> ");
        }
        // trim drops the space after the last word; an empty word list gives "".
        return sb.toString().trim();
    }
}
