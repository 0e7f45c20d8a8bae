// Part of the stand-in of the app's server: purchase (book/bookbindinfo, the WeChat prepay, the Alipay page).
package com.nordaza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

/**
 * Table "orders" holds a row {orderNo, memberId, bookId, type, price, way, status} per order; status
 * stays "unpaid": no payment completes here, so no order adds a row to "purchases".
 */
public class PayRoutes {
    public static void register(StubServer server) {
        server.route("book/bookbindinfo", PayRoutes::bindInfo);
        server.route("wxpaywyyzy/index", PayRoutes::wxPrepay);
        server.route("pay/alipay", PayRoutes::alipay);
    }

    /** What the pay screen shows of the item bookId (type "1": a homework book), with has_buy. */
    static Object bindInfo(Req req) {
        Store.User u = req.requireUser();
        JsonObject item = item(req.store(), req.param("bookId"), req.param("type"));
        if (item == null) {
            return Reply.fail(Reply.FAIL, "没有这本书");
        }
        item.addProperty("has_buy", ReadRoutes.hasBuy(req.store(), u.id, req.param("bookId"), req.param("type")) ? "1" : "0");
        return item;
    }

    /** A WeChat prepay order: {prepayid, noncestr, timestamp}. */
    static Object wxPrepay(Req req) {
        Object order = newOrder(req, "wx");
        if (!(order instanceof JsonObject)) {
            return order;
        }
        JsonObject data = new JsonObject();
        data.addProperty("prepayid", ((JsonObject) order).get("orderNo").getAsString());
        data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return data;
    }

    /** The Alipay page of a new order (bookId, memberId): it names the order; nothing can be paid. */
    static Object alipay(Req req) {
        Object order = newOrder(req, "alipay");
        String body;
        if (order instanceof JsonObject) {
            JsonObject o = (JsonObject) order;
            body = "<p>订单号: " + esc(o.get("orderNo").getAsString()) + "</p><p>商品: " + esc(o.get("name").getAsString())
                    + "</p><p>金额: ¥" + esc(o.get("price").getAsString()) + "</p><p>订单未支付</p>";
        } else {
            body = "<p>" + esc(((Reply) order).msg) + "</p>";
        }
        return new Reply.Page("<html><head><meta charset=\"utf-8\"><title>支付宝支付</title></head><body><h3>支付宝支付</h3>"
                + body + "</body></html>");
    }

    /** An unpaid order of a priced item the user has not bought, or the Reply telling why not. */
    private static Object newOrder(Req req, String way) {
        Store.User u = req.requireUser();
        String bookId = req.param("bookId");
        String type = req.param("type");
        JsonObject item = item(req.store(), bookId, type);
        if (item == null) {
            return Reply.fail(Reply.FAIL, "没有这本书");
        }
        if (ReadRoutes.hasBuy(req.store(), u.id, bookId, type)) {
            return Reply.fail(Reply.FAIL, "已经购买过了");
        }
        if (!(Double.parseDouble(item.get("price").getAsString()) > 0)) {
            return Reply.fail(Reply.FAIL, "免费的书不用购买");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", "KTS" + System.currentTimeMillis() + (int) (Math.random() * 1000));
        order.addProperty("memberId", u.id);
        order.addProperty("bookId", bookId);
        order.addProperty("type", type);
        order.addProperty("name", item.get("name").getAsString());
        order.addProperty("price", item.get("price").getAsString());
        order.addProperty("way", way);
        order.addProperty("status", "unpaid");
        req.store().table("orders").add(order);
        return order;
    }

    /**
     * The pay screen's fields of a picture book, or of a textbook of data/studybooks.json (its units
     * as the list); null for anything else (homework books, type "1", are not sold here).
     */
    private static JsonObject item(Store store, String bookId, String type) {
        if ("1".equals(type)) {
            return null;
        }
        JsonObject o = new JsonObject();
        JsonObject book = ReadRoutes.book(store, bookId);
        if (book != null) {
            for (String key : new String[] { "id", "name", "photo", "grade", "season", "price", "introduction", "difficulty" }) {
                o.add(key, book.get(key));
            }
            o.addProperty("file_url", ReadRoutes.PHOTO_DIR);
            o.addProperty("read_count", String.valueOf(ReadRoutes.reads(store, bookId)));
            return o;
        }
        book = textbook(store, bookId);
        if (book == null) {
            return null;
        }
        String name = book.get("name").getAsString();
        o.add("id", book.get("id"));
        o.addProperty("name", name);
        o.add("price", book.get("price"));
        // "三年级" -> "3"; 上册 "1", 下册 "2"
        o.addProperty("grade", String.valueOf("一二三四五六七八九".indexOf(book.get("grade").getAsString().charAt(0)) + 1));
        o.addProperty("season", name.contains("上册") ? "1" : name.contains("下册") ? "2" : "");
        JsonArray names = new JsonArray();
        JsonElement units = store.map("units").get(bookId);
        if (units != null) {
            for (JsonElement unit : units.getAsJsonArray()) {
                names.add(unit.getAsJsonObject().get("name"));
            }
        }
        JsonObject list = new JsonObject();
        list.add("booklist", names);
        JsonArray lists = new JsonArray();
        lists.add(list);
        o.add("list", lists);
        return o;
    }

    private static JsonObject textbook(Store store, String id) {
        List<JsonObject> rows = store.table("studybooks");
        synchronized (rows) {
            for (JsonObject row : rows) {
                String type = row.get("type").getAsString();
                if (row.get("id").getAsString().equals(id) && (type.equals("0") || type.equals("1"))) {
                    return row;
                }
            }
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
