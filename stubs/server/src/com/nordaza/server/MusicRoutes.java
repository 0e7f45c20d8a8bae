// Part of the stand-in of the app's server: the listening packages (listen/mp3url) and sharing
// (share/shareinfo, share/countup).
package com.nordaza.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.Map;

/**
 * A book's listening package is the folder data/zips/listen_<bookId>/ (map.xml, the audio and .lrc
 * files), served as a zip. Share texts are data/shares.json by share type, their page under
 * data/files/; map "sharecounts" holds the shares counted per "<type>_<relateId>".
 */
public class MusicRoutes {
    public static void register(StubServer server) {
        server.route("listen/mp3url", MusicRoutes::mp3url);
        server.route("share/shareinfo", req -> shareInfo(req, server.baseUrl()));
        server.route("share/countup", MusicRoutes::countUp);
    }

    /** param bookId; data.url names the book's listening zip. */
    static Object mp3url(Req req) {
        String bookId = req.param("bookId");
        if (bookId == null || !bookId.matches("\\d+")
                || !new File(req.store().dir(), "zips/listen_" + bookId).isDirectory()) {
            return Reply.fail(Reply.FAIL, "这本书还没有听力资源");
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", "zip/listen_" + bookId + ".zip");
        return data;
    }

    /** params id (the user), type; the title, content and page url of that share type. */
    static Object shareInfo(Req req, String baseUrl) {
        req.requireUser();
        JsonElement share = req.store().map("shares").get(req.param("type"));
        if (share == null) {
            return Reply.fail(Reply.FAIL, "没有分享内容");
        }
        JsonObject data = share.getAsJsonObject().deepCopy();
        data.addProperty("url", baseUrl + "files/" + data.remove("page").getAsString());
        return data;
    }

    /** params memberId, type, relateId, count; the share count of that item. */
    static Object countUp(Req req) {
        req.requireUser();
        String key = req.param("type") + "_" + req.param("relateId");
        Map<String, JsonElement> counts = req.store().map("sharecounts");
        synchronized (counts) {
            long count = Long.parseLong(req.param("count"));
            if (counts.containsKey(key)) {
                count += counts.get(key).getAsLong();
            }
            counts.put(key, new JsonPrimitive(count));
            JsonObject data = new JsonObject();
            data.addProperty("count", count);
            return data;
        }
    }
}
