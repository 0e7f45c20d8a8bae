// Part of the stand-in of the app's server: the picture books (read/..., picture/readcount).
package com.nordaza.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The books are data/picturebooks.json (covers under data/files/read/, packages under
 * data/zips/<zip>/). Table "bookshelf" holds a row {memberId, bookId} per book a user downloaded,
 * table "purchases" a row {memberId, bookId[, type]} per bought book (nothing here adds one: no
 * payment completes), map "picturereads" the read count per book id.
 */
public class ReadRoutes {
    /** Folder of the covers under files/. */
    static final String PHOTO_DIR = "read/";

    public static void register(StubServer server) {
        server.route("read/bookstore", ReadRoutes::bookStore);
        server.route("read/bookshelf", ReadRoutes::bookShelf);
        server.route("read/bookdownload", ReadRoutes::bookDownload);
        server.route("picture/readcount", ReadRoutes::readCount);
    }

    /** Every book, for the user: has_buy and the number of buyers. */
    static Object bookStore(Req req) {
        Store.User u = req.requireUser();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject book : books(req.store())) {
            list.add(storeBook(req.store(), book, u.id));
        }
        return list;
    }

    /** The books the user downloaded or bought, in that order. */
    static Object bookShelf(Req req) {
        Store.User u = req.requireUser();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject book : books(req.store())) {
            String id = book.get("id").getAsString();
            if (onShelf(req.store(), u.id, id) || hasBuy(req.store(), u.id, id, null)) {
                list.add(storeBook(req.store(), book, u.id));
            }
        }
        return list;
    }

    /** The zip of a free or bought book, {url}; the book goes on the user's shelf. */
    static Object bookDownload(Req req) {
        Store.User u = req.requireUser();
        JsonObject book = book(req.store(), req.param("bookId"));
        if (book == null) {
            return Reply.fail(Reply.FAIL, "没有这本书");
        }
        String id = book.get("id").getAsString();
        if ("1".equals(book.get("is_free").getAsString()) && !hasBuy(req.store(), u.id, id, null)) {
            return Reply.fail(Reply.FAIL, "请先购买这本书");
        }
        List<JsonObject> shelf = req.store().table("bookshelf");
        synchronized (shelf) {
            if (!onShelf(req.store(), u.id, id)) {
                JsonObject row = new JsonObject();
                row.addProperty("memberId", u.id);
                row.addProperty("bookId", id);
                shelf.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", "zip/" + book.get("zip").getAsString() + ".zip");
        return data;
    }

    /** One more read of the book appId; {countAll} is the new count. */
    static Object readCount(Req req) {
        JsonObject book = book(req.store(), req.param("appId"));
        if (book == null) {
            return Reply.fail(Reply.FAIL, "没有这本书");
        }
        Map<String, JsonElement> reads = req.store().map("picturereads");
        long count;
        synchronized (reads) {
            count = reads(req.store(), book.get("id").getAsString()) + 1;
            reads.put(book.get("id").getAsString(), new com.google.gson.JsonPrimitive(count));
        }
        JsonObject data = new JsonObject();
        data.addProperty("countAll", String.valueOf(count));
        return data;
    }

    static long reads(Store store, String bookId) {
        JsonElement n = store.map("picturereads").get(bookId);
        return n == null ? 0 : n.getAsLong();
    }

    private static List<JsonObject> books(Store store) {
        List<JsonObject> books = store.table("picturebooks");
        synchronized (books) {
            return new ArrayList<>(books);
        }
    }

    static JsonObject book(Store store, String id) {
        for (JsonObject book : books(store)) {
            if (book.get("id").getAsString().equals(id)) {
                return book;
            }
        }
        return null;
    }

    /** A purchase of the book by the user; type "1" is a homework book, null any other. */
    static boolean hasBuy(Store store, String memberId, String bookId, String type) {
        return buyers(store, memberId, bookId, type) > 0;
    }

    /** Purchases of the book (of the user when memberId is not null). */
    static int buyers(Store store, String memberId, String bookId, String type) {
        int n = 0;
        List<JsonObject> rows = store.table("purchases");
        synchronized (rows) {
            for (JsonObject row : rows) {
                String rowType = row.has("type") ? row.get("type").getAsString() : null;
                if (row.get("bookId").getAsString().equals(bookId) && (type == null ? rowType == null : type.equals(rowType))
                        && (memberId == null || row.get("memberId").getAsString().equals(memberId))) {
                    n++;
                }
            }
        }
        return n;
    }

    private static boolean onShelf(Store store, String memberId, String bookId) {
        List<JsonObject> shelf = store.table("bookshelf");
        synchronized (shelf) {
            for (JsonObject row : shelf) {
                if (row.get("memberId").getAsString().equals(memberId) && row.get("bookId").getAsString().equals(bookId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The book as the store and shelf list it. */
    private static JsonObject storeBook(Store store, JsonObject book, String memberId) {
        String id = book.get("id").getAsString();
        JsonObject o = new JsonObject();
        for (String key : new String[] { "id", "name", "unitId", "price", "is_free", "introduction" }) {
            o.add(key, book.get(key));
        }
        o.addProperty("photo", PHOTO_DIR + book.get("photo").getAsString());
        o.addProperty("buy_number", String.valueOf(buyers(store, null, id, null)));
        o.addProperty("has_buy", hasBuy(store, memberId, id, null) ? "1" : "0");
        return o;
    }
}
