// Part of the stand-in of the app's server: the study center (share/banner, listen/querycountnew,
// listen/readcount), the unit packages (book/download) and the practice units (exercise/unitlist).
package com.nordaza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unit packages: book/download answers {url: "zip/unit_<unitId>.zip"}, which StubServer zips from
 * the folder data/zips/unit_<unitId>/ (units of data/units.json):
 * <pre>
 *   map.xml            the unit's lessons, read by the app's UnitXML:
 *                      &lt;unit id="101"&gt;&lt;course id="1011" name=".." url="lesson_1011.xml"/&gt;&lt;/unit&gt;
 *   lesson_&lt;id&gt;.xml   each lesson's sentences (SentenceXML), with the page images and audio
 *                      files it names beside it
 * </pre>
 * Practice units: data/practiceunits.json, per study book id.
 * <p>
 * Counts are the seeds of data/studycounts.json plus what was uploaded: table "readlogs" holds one
 * row per sentence log of book/sentencelogsup and read/readlogsup (keys as sent: id = the student,
 * bookId, unitId, courseId, sentenceId, score, listen, record, created, path) and table "countups"
 * one row per listen/countup (bookId, count); the point-reading routes fill both.
 */
public class StudyRoutes {
    public static void register(StubServer server) {
        server.route("share/banner", req -> banners(req, server.baseUrl()));
        server.route("listen/querycountnew", StudyRoutes::queryCount);
        server.route("listen/readcount", StudyRoutes::readCount);
        server.route("book/download", StudyRoutes::download);
        server.route("exercise/unitlist", StudyRoutes::practiceUnits);
    }

    /** The banners of data/banners.json; location is a page under data/files/. */
    static Object banners(Req req, String baseUrl) {
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> rows = req.store().table("banners");
        synchronized (rows) {
            for (JsonObject row : rows) {
                JsonObject banner = row.deepCopy();
                banner.addProperty("location", baseUrl + "files/" + row.get("location").getAsString());
                list.add(banner);
            }
        }
        return list;
    }

    /** Per type ("1" textbook, "2" daily practice, "3" listening, "4" sync practice) the number of learners. */
    static Object queryCount(Req req) {
        Map<String, JsonElement> seeds = req.store().map("studycounts");
        List<JsonObject> countAll = new ArrayList<>();
        for (String type : new String[] { "1", "2", "3", "4" }) {
            long sum = seeds.get(type).getAsLong();
            if (type.equals("1")) {
                sum += learners(req.store(), req.param("bookId"));
            }
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.addProperty("sum", String.valueOf(sum));
            countAll.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("countAll", Store.GSON.toJsonTree(countAll));
        return data;
    }

    /** The students who uploaded sentence logs of the book. */
    static int learners(Store store, String bookId) {
        Set<String> students = new HashSet<>();
        List<JsonObject> logs = store.table("readlogs");
        synchronized (logs) {
            for (JsonObject row : logs) {
                if (row.get("bookId").getAsString().equals(bookId)) {
                    students.add(row.get("id").getAsString());
                }
            }
        }
        return students.size();
    }

    /** How often the book was read: the seed plus the counts sent by listen/countup. */
    static Object readCount(Req req) {
        long sum = req.store().map("studycounts").get("read").getAsLong();
        List<JsonObject> counts = req.store().table("countups");
        synchronized (counts) {
            for (JsonObject row : counts) {
                if (row.get("bookId").getAsString().equals(req.param("bookId"))) {
                    sum += row.get("count").getAsLong();
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("countAll", String.valueOf(sum));
        return data;
    }

    /** param unitId: the package of a free unit, or of a unit of a free or bought book, {url}. */
    static Object download(Req req) {
        Store.User u = req.requireUser();
        Store store = req.store();
        Map<String, JsonElement> units = store.map("units");
        synchronized (units) {
            for (Map.Entry<String, JsonElement> book : units.entrySet()) {
                if (!book.getValue().isJsonArray()) {
                    continue;
                }
                for (JsonElement e : book.getValue().getAsJsonArray()) {
                    JsonObject unit = e.getAsJsonObject();
                    if (!unit.get("id").getAsString().equals(req.param("unitId"))) {
                        continue;
                    }
                    if (unit.get("is_free").getAsString().equals("0") && !isFreeBook(store, book.getKey())
                            && !ReadRoutes.hasBuy(store, u.id, book.getKey(), null)) {
                        return Reply.fail(Reply.FAIL, "请先购买这本课本");
                    }
                    String name = "unit_" + unit.get("id").getAsString();
                    if (!new File(store.dir(), "zips/" + name).isDirectory()) {
                        return Reply.fail(Reply.FAIL, "这个单元还没有资源");
                    }
                    JsonObject data = new JsonObject();
                    data.addProperty("url", "zip/" + name + ".zip");
                    return data;
                }
            }
        }
        return Reply.fail(Reply.FAIL, "没有这个单元");
    }

    private static boolean isFreeBook(Store store, String bookId) {
        List<JsonObject> books = store.table("studybooks");
        synchronized (books) {
            for (JsonObject book : books) {
                if (book.get("id").getAsString().equals(bookId)) {
                    return book.get("price").getAsString().equals("0.00");
                }
            }
        }
        return false;
    }

    /** The practice units of the user's textbook. */
    static Object practiceUnits(Req req) {
        Store.User u = req.requireUser();
        JsonElement bookId = req.store().map("bookchoice").get(u.id);
        JsonElement units = bookId == null ? null : req.store().map("practiceunits").get(bookId.getAsString());
        return units == null ? new JsonArray() : units;
    }
}
