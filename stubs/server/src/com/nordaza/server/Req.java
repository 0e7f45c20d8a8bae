// Part of the stand-in of the app's server: one request as a route sees it.
package com.nordaza.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Params come from the query string, then a form body, or a JSON body's top-level keys and then
 * the keys of its "data" object (later ones win).
 */
public class Req {
    private final String path;
    private final Store store;
    private final byte[] body;
    private final JsonObject json;
    private final Map<String, String> params = new HashMap<>();

    Req(HttpExchange ex, Store store, String path) throws IOException {
        this.path = path;
        this.store = store;
        this.body = readAll(ex.getRequestBody());
        parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonObject parsed = null;
        if (type.contains("json") || text.startsWith("{")) {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                parsed = e.getAsJsonObject();
                putAll(parsed);
                if (parsed.has("data") && parsed.get("data").isJsonObject()) {
                    putAll(parsed.getAsJsonObject("data"));
                }
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(text);
        }
        this.json = parsed;
    }

    /** The param, or null when it is missing. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parsed JSON body, or null. */
    public JsonObject json() {
        return json;
    }

    /** The raw body (e.g. a multipart upload). */
    public byte[] body() {
        return body;
    }

    /** The path without the leading slash, e.g. "user/login". */
    public String path() {
        return path;
    }

    public Store store() {
        return store;
    }

    /** The user named by param id, else memberId; null if none. */
    public Store.User user() {
        String id = param("id");
        if (id == null || id.isEmpty()) {
            id = param("memberId");
        }
        return store.user(id);
    }

    /** The user, or Reply.Stale (code 1020) when the id is missing or unknown. */
    public Store.User requireUser() {
        Store.User u = user();
        if (u == null) {
            throw new Reply.Stale();
        }
        return u;
    }

    private void putAll(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (!v.isJsonNull()) {
                params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
    }

    private void parseForm(String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
