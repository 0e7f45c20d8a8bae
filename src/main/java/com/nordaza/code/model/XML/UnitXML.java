/*
 * Reads map.xml files from local storage with the Android pull parser and flattens them into
 * lists. getUnitXmlData turns each course element into a UnitXML tagged with the id of the unit
 * element seen most recently. getMusicXmlData turns each music element into a MusicUnitEntity
 * tagged with the most recent book and unit ids. Both methods resolve the path against a root
 * folder from KutingshuoLibrary and close the stream in a finally block. Any exception becomes an
 * empty list, so a caller cannot tell a missing file from a malformed one.
 */
package com.nordaza.code.model.XML;

import android.util.Xml;

import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.musicentity.MusicUnitEntity;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单元资源包 map.xml 里的一课:
 * {@code <unit id="101"><course id="1011" name="Lesson 1" url="lesson_1011.xml"/>...</unit>}
 */
public class UnitXML implements Serializable {
    /** 课的 id */
    public int id;
    /**
     * Id of the enclosing unit element, taken from the parser's running state rather than from the
     * course element itself.
     */
    public int unitId;
    /**
     * The empty default only holds for instances built by hand; getUnitXmlData overwrites it with
     * null when a course element has no name attribute, as getAttributeValue returns null for an
     * absent attribute.
     */
    public String name = "";
    /** 课的句子 XML, 相对于单元目录 */
    public String url = "";

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /** The lessons of a unit's map.xml, path relative to the unzip folder; empty when unreadable. */
    public static List<UnitXML> getUnitXmlData(String mapXmlPath) {
        List<UnitXML> list = new ArrayList<UnitXML>();
        try {
            // The path is joined by plain string concatenation with no separator added, and it
            // uses the unzip folder, unlike getMusicXmlData.
            InputStream in = new FileInputStream(KutingshuoLibrary.getInstance().getUnZipPath() + mapXmlPath);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Start tags are the only events handled, so a course is tagged with the last unit
                // start tag seen, even after that unit has closed; a course before any unit gets
                // 0.
                int unitId = 0;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("unit".equals(parser.getName())) {
                        // parseInt throws on a missing or non-numeric id, and the catch below then
                        // empties the result for the whole file.
                        unitId = Integer.parseInt(parser.getAttributeValue(null, "id"));
                    } else if ("course".equals(parser.getName())) {
                        UnitXML unit = new UnitXML();
                        unit.unitId = unitId;
                        unit.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                        unit.name = parser.getAttributeValue(null, "name");
                        unit.url = parser.getAttributeValue(null, "url");
                        list.add(unit);
                    }
                }
            } finally {
                // Runs even when parsing throws, so the stream is released before the exception
                // reaches the outer catch.
                in.close();
            }
        } catch (Exception e) {
            // not downloaded yet, or not a unit map
            list.clear();
        }
        return list;
    }

    /**
     * The tracks of a listening package's map.xml, path relative to the listening folder; empty when unreadable:
     * {@code <book id="7"><unit id="701"><music id="7011" name="Unit 1" mp3="u1.wav" lrc="u1.lrc"/></unit>...</book>}
     */
    public static List<MusicUnitEntity> getMusicXmlData(String mapXmlPath) {
        List<MusicUnitEntity> list = new ArrayList<MusicUnitEntity>();
        try {
            // Resolved against the file root path, not the unzip folder used for unit maps.
            InputStream in = new FileInputStream(KutingshuoLibrary.getInstance().getFileRootPath() + mapXmlPath);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Ids stay strings and are never parsed, so non-numeric ids do not fail here; a
                // music element before any book or unit gets "".
                String bookId = "";
                String unitId = "";
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("book".equals(parser.getName())) {
                        bookId = parser.getAttributeValue(null, "id");
                    } else if ("unit".equals(parser.getName())) {
                        unitId = parser.getAttributeValue(null, "id");
                    } else if ("music".equals(parser.getName())) {
                        // Arguments are positional: music id, unit id, book id, name, mp3, lrc,
                        // img_url; any missing attribute is passed as null.
                        list.add(new MusicUnitEntity(parser.getAttributeValue(null, "id"), unitId, bookId,
                                parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "mp3"),
                                parser.getAttributeValue(null, "lrc"), parser.getAttributeValue(null, "img_url")));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // not downloaded yet, or not a listening map
            list.clear();
        }
        return list;
    }
}
