package com.nordaza.code.model.XML;

import android.util.Xml;

import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 一课里的一句. 两种格式, 根元素的 id 是课的 id (UnitXML.id), unitId 是单元 id:
 * 句子格式 {@code <lesson id="1011" unitId="101"><sentence id="1" mp3="s1.wav" img="p1.png">Hello!</sentence></lesson>};
 * 点读格式 {@code <pointread id="1011" unitId="101"><page img="p1.png"><area id="1" mp3="s1.wav" x="10" y="20" w="100" h="30">Hello!</area></page></pointread>}
 * (x, y, w, h: 句子在页图上的区域, 图片像素).
 */
public class SentenceXML {
    public int id;
    public int unitId;
    /** 课的 id */
    public int courseId;
    /** 原音, 相对于单元目录 */
    public String mp3 = "";
    public String text = "";
    /** 页图, 相对于单元目录 */
    public String img_url = "";
    public int x, y, w, h;
    /** 学习记录, 未学过时分数为 -1 */
    public NewCourseModel newCourseModel = new NewCourseModel();
    private SentenceScoreXML sentenceScoreXML = null;

    public int getId() {
        return id;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getMp3() {
        return mp3;
    }

    public String getText() {
        return text;
    }

    /** The latest score of this session, or null. */
    public SentenceScoreXML getSentenceScoreXML() {
        return sentenceScoreXML;
    }

    public void setSentenceScoreXML(SentenceScoreXML sentenceScoreXML) {
        this.sentenceScoreXML = sentenceScoreXML;
    }

    /** The sentence format; path relative to the unzip folder. Empty when missing or in another format. */
    public static List<SentenceXML> getXMLSentenceData(String path) {
        return parse(path, "sentence");
    }

    /** The point-read format; path relative to the unzip folder. Empty when missing or in another format. */
    public static List<SentenceXML> getReadPointXMLSentenceData(String path) {
        return parse(path, "area");
    }

    private static List<SentenceXML> parse(String path, String tag) {
        List<SentenceXML> list = new ArrayList<SentenceXML>();
        try {
            InputStream in = new FileInputStream(KutingshuoLibrary.getInstance().getRootPath() + path);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int courseId = 0;
                int unitId = 0;
                String page = "";
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getDepth() == 1) {
                        courseId = number(parser, "id");
                        unitId = number(parser, "unitId");
                    } else if ("page".equals(parser.getName())) {
                        page = text(parser, "img");
                    } else if (tag.equals(parser.getName())) {
                        SentenceXML s = new SentenceXML();
                        s.courseId = courseId;
                        s.unitId = unitId;
                        s.id = number(parser, "id");
                        s.mp3 = text(parser, "mp3");
                        s.img_url = parser.getAttributeValue(null, "img") != null ? text(parser, "img") : page;
                        s.x = number(parser, "x");
                        s.y = number(parser, "y");
                        s.w = number(parser, "w");
                        s.h = number(parser, "h");
                        s.text = parser.nextText().trim();
                        list.add(s);
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("sentence xml unreadable: " + path + " " + e);
            list.clear();
        }
        return list;
    }

    private static int number(XmlPullParser parser, String name) {
        String v = parser.getAttributeValue(null, name);
        return v == null ? 0 : Integer.parseInt(v.trim());
    }

    private static String text(XmlPullParser parser, String name) {
        String v = parser.getAttributeValue(null, name);
        return v == null ? "" : v;
    }
}
