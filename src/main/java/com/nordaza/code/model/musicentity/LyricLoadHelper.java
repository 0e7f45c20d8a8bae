/*
 * Reads an LRC file line by line into LyricSentence entries and then sorts them by start time.
 * Each line goes through parseLine. parseLine takes the run of time tags at the start of the line
 * and adds one sentence per tag, all with the same text. getLyricSentences returns the list built
 * by the last loadLyric call.
 */
package com.nordaza.code.model.musicentity;

import com.nordaza.code.util.IOUtils;
import com.nordaza.code.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词(LRC)加载解析: 每行 [mm:ss.xx]歌词, 一行可有多个时间标签, 结果按开始时间排序
 */
public class LyricLoadHelper {
    /**
     * Group 1 holds the minutes and group 2 the seconds. The optional group 3 holds the fraction,
     * which may follow either '.' or ':'.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private List<LyricSentence> lyricSentences = new ArrayList<LyricSentence>();

    public void loadLyric(String lrcFilePath) {
        // A fresh list on each call keeps a second load from adding to the first.
        lyricSentences = new ArrayList<LyricSentence>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(lrcFilePath), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Removes the byte-order mark, which otherwise sits before the first '[' and stops
                // the first line's tags from matching at position 0.
                parseLine(line.replace("\uFEFF", "").trim());
            }
        } catch (Exception e) {
            // Any failure, including a NumberFormatException from an oversized number, ends
            // reading. The sentences parsed so far are kept and still sorted.
            Log.i("歌词读取失败: " + lrcFilePath);
        } finally {
            IOUtils.closeQuietly(reader);
        }
        // Collections.sort is stable, so sentences with equal start times keep their file order.
        Collections.sort(lyricSentences, new Comparator<LyricSentence>() {
            @Override
            public int compare(LyricSentence a, LyricSentence b) {
                return a.getStartTime() < b.getStartTime() ? -1 : (a.getStartTime() == b.getStartTime() ? 0 : 1);
            }
        });
    }

    /** 行首的时间标签各得一句; [ti:..] 等信息标签和无标签的行跳过 */
    private void parseLine(String line) {
        Matcher m = TIME_TAG.matcher(line);
        List<Long> times = new ArrayList<Long>();
        int end = 0;
        // A tag counts only if it starts exactly where the previous one ended. Tags later in the
        // line therefore stay part of the text.
        while (m.find(end) && m.start() == end) {
            // Worked example: "[00:12.50][01:03.5]Hi" gives 12000 + 50*1000/100 = 12500 and 63000
            // + 5*1000/10 = 63500, and both sentences have the text "Hi".
            long millis = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
            String fraction = m.group(3);
            if (fraction != null) {
                // 小数部分: 1位为十分之一秒, 2位为百分之一秒, 3位为毫秒
                millis += Long.parseLong(fraction) * 1000 / (long) Math.pow(10, fraction.length());
            }
            times.add(millis);
            end = m.end();
        }
        // A line such as "[ti:Song]" matches no tag, so times is empty and nothing is added. A
        // line that holds only tags gives sentences with empty text.
        String text = line.substring(end).trim();
        for (Long time : times) {
            lyricSentences.add(new LyricSentence(time, text));
        }
    }

    public List<LyricSentence> getLyricSentences() {
        return lyricSentences;
    }
}
