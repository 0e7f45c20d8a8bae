// Part of the stand-in of the app's server: the sentence logs of point reading and look-and-say
// (book/sentencelogsup, read/readlogsup) and the read counts (listen/countup).
package com.nordaza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Table "readlogs": one row per student and sentence of each upload path, keys as sent (id = the
 * student, bookId, unitId, courseId, sentenceId, score, listen, record, created, path) plus "source"
 * (the path); a later upload of the same sentence replaces the row, its counts being the totals.
 * Table "countups": one row per listen/countup (id, bookId, count, type).
 */
public class ReadingRoutes {
    public static void register(StubServer server) {
        server.route("book/sentencelogsup", req -> saveLogs(req, "book/sentencelogsup"));
        server.route("read/readlogsup", req -> saveLogs(req, "read/readlogsup"));
        server.route("listen/countup", ReadingRoutes::countUp);
    }

    /** JSON body {"data":{"id", "list":[...]}}: the rows of the student named by id. */
    static Object saveLogs(Req req, String source) {
        Store.User user = req.requireUser();
        JsonObject data = req.json() == null ? null : req.json().getAsJsonObject("data");
        JsonArray list = data == null || !data.has("list") ? new JsonArray() : data.getAsJsonArray("list");
        List<JsonObject> logs = req.store().table("readlogs");
        int saved = 0;
        synchronized (logs) {
            for (JsonElement e : list) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                if (!user.id.equals(text(row, "id")) || text(row, "sentenceId").isEmpty()) {
                    continue;
                }
                row.addProperty("source", source);
                for (int i = logs.size() - 1; i >= 0; i--) {
                    JsonObject old = logs.get(i);
                    if (same(old, row, "source") && same(old, row, "id") && same(old, row, "bookId")
                            && same(old, row, "courseId") && same(old, row, "sentenceId")) {
                        logs.remove(i);
                    }
                }
                logs.add(row);
                saved++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", saved);
        return reply;
    }

    /** params id, bookId, count, type: one more read of the book. */
    static Object countUp(Req req) {
        Store.User user = req.requireUser();
        String bookId = req.param("bookId");
        if (bookId == null || bookId.isEmpty()) {
            return Reply.fail(Reply.FAIL, "缺少课本");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", user.id);
        row.addProperty("bookId", bookId);
        row.addProperty("count", Long.parseLong(req.param("count")));
        row.addProperty("type", req.param("type"));
        req.store().table("countups").add(row);
        return new JsonObject();
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return text(a, key).equals(text(b, key));
    }

    private static String text(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
