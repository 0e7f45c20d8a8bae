// Part of the stand-in of the app's server: the homework book (task/cur...), the study book
// (book/booklistget, bookmodify, bookinfoget, bookinfogetbak, unitlist) and the update check.
package com.nordaza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Books of data/homeworkbooks.json and data/studybooks.json (type "0" point reading, "1" text
 * reading, "4" listening, which a textbook names as listenId), units of data/units.json per study
 * book, versions of data/versions.json. Map "homeworkchoice" holds each user's homework book id,
 * map "bookchoice" each user's study book id. A study book counts as bought with a "purchases" row
 * {memberId, bookId}.
 */
public class BookRoutes {
    public static void register(StubServer server) {
        server.route("task/curlist", req -> req.store().table("homeworkbooks"));
        server.route("task/curselect", BookRoutes::chooseHomeworkBook);
        server.route("task/curchoosed", BookRoutes::homeworkBook);
        server.route("book/booklistget", BookRoutes::bookList);
        server.route("book/bookmodify", BookRoutes::chooseBook);
        server.route("book/bookinfoget", BookRoutes::bookInfo);
        server.route("book/bookinfogetbak", BookRoutes::studyBooks);
        server.route("book/unitlist", BookRoutes::unitList);
        server.route("user/checkupversion", req -> versions(req, server.baseUrl()));
    }

    /** The row of the table with this id, or null. */
    private static JsonObject find(Store store, String table, String id) {
        List<JsonObject> rows = store.table(table);
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (row.get("id").getAsString().equals(id)) {
                    return row;
                }
            }
        }
        return null;
    }

    /** param curriculumId: the homework book to keep for the user. */
    static Object chooseHomeworkBook(Req req) {
        Store.User u = req.requireUser();
        JsonObject book = find(req.store(), "homeworkbooks", req.param("curriculumId"));
        if (book == null) {
            return Reply.fail(Reply.FAIL, "没有这本教材");
        }
        req.store().map("homeworkchoice").put(u.id, book.get("id"));
        return book;
    }

    /** The user's homework book; data null when none is chosen. */
    static Object homeworkBook(Req req) {
        Store.User u = req.requireUser();
        JsonElement id = req.store().map("homeworkchoice").get(u.id);
        return Reply.ok(id == null ? null : find(req.store(), "homeworkbooks", id.getAsString()));
    }

    /** The textbooks of the version applicationId. */
    static Object bookList(Req req) {
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> rows = req.store().table("studybooks");
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (isTextbook(row) && row.get("applicationId").getAsString().equals(req.param("applicationId"))) {
                    list.add(row);
                }
            }
        }
        return list;
    }

    private static boolean isTextbook(JsonObject book) {
        String type = book.get("type").getAsString();
        return type.equals("0") || type.equals("1");
    }

    /** params applicationId, bookId: the textbook to keep for the user, returned with has_buy. */
    static Object chooseBook(Req req) {
        Store.User u = req.requireUser();
        JsonObject book = find(req.store(), "studybooks", req.param("bookId"));
        if (book == null || !isTextbook(book) || !book.get("applicationId").getAsString().equals(req.param("applicationId"))) {
            return Reply.fail(Reply.FAIL, "没有这本课本");
        }
        req.store().map("bookchoice").put(u.id, book.get("id"));
        return withHasBuy(req.store(), book, u.id);
    }

    private static JsonObject withHasBuy(Store store, JsonObject book, String memberId) {
        JsonObject o = book.deepCopy();
        o.addProperty("has_buy", ReadRoutes.hasBuy(store, memberId, book.get("id").getAsString(), null) ? "1" : "0");
        return o;
    }

    /** The user's textbook, or null. */
    private static JsonObject chosenBook(Req req, Store.User u) {
        JsonElement id = req.store().map("bookchoice").get(u.id);
        return id == null ? null : find(req.store(), "studybooks", id.getAsString());
    }

    /** The user's textbook if it is of the version applicationId; data null otherwise. */
    static Object bookInfo(Req req) {
        Store.User u = req.requireUser();
        JsonObject book = chosenBook(req, u);
        if (book == null || !book.get("applicationId").getAsString().equals(req.param("applicationId"))) {
            return Reply.ok(null);
        }
        return withHasBuy(req.store(), book, u.id);
    }

    /** The study center's books: the user's textbook and its listening book, if any. */
    static Object studyBooks(Req req) {
        Store.User u = req.requireUser();
        List<JsonObject> list = new ArrayList<>();
        JsonObject book = chosenBook(req, u);
        if (book != null) {
            list.add(withHasBuy(req.store(), book, u.id));
            if (book.has("listenId")) {
                list.add(find(req.store(), "studybooks", book.get("listenId").getAsString()));
            }
        }
        return list;
    }

    /** The units of the user's textbook. */
    static Object unitList(Req req) {
        Store.User u = req.requireUser();
        JsonObject book = chosenBook(req, u);
        JsonElement units = book == null ? null : req.store().map("units").get(book.get("id").getAsString());
        return units == null ? new JsonArray() : units;
    }

    /** {version: [...]} with each path made a full address of the served file. */
    static Object versions(Req req, String baseUrl) {
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> rows = req.store().table("versions");
        synchronized (rows) {
            for (JsonObject row : rows) {
                JsonObject version = row.deepCopy();
                version.addProperty("path", baseUrl + "files/" + row.get("path").getAsString());
                list.add(version);
            }
        }
        JsonObject data = new JsonObject();
        data.add("version", Store.GSON.toJsonTree(list));
        return data;
    }
}
