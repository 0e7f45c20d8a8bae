// Part of the stand-in of the app's server: the in-memory store, loaded from the JSON files in stubs/server/data.
package com.nordaza.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, plus any area's own tables. All methods are thread-safe; change a User's fields inside
 * synchronized (store), and iterate a table or map inside synchronized (it).
 */
public class Store {
    /** Gson for replies and data; a User is written flat (its extra keys beside its fields). */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(User.class, (JsonSerializer<User>) (u, t, c) -> u.toJson())
            .create();

    private final File dir;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Map<String, JsonElement>> maps = new HashMap<>();

    public Store(File dir) {
        this.dir = dir;
        JsonElement list = read("users");
        if (list != null) {
            for (JsonElement e : list.getAsJsonArray()) {
                addUser(User.fromJson(e.getAsJsonObject()));
            }
        }
    }

    /** stubs/server/data under the working directory or the nearest of its parents that has it. */
    public static File findDataDir() {
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/server/data");
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        return new File("stubs/server/data");
    }

    public File dir() {
        return dir;
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    /** The user whose account (name) or mobile is the given one, or null. */
    public synchronized User userByAccount(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equals(u.name) || account.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Adds the user; a null id gets the next free number. */
    public synchronized User addUser(User u) {
        if (u.id == null) {
            long max = 1000;
            for (String id : users.keySet()) {
                try {
                    max = Math.max(max, Long.parseLong(id));
                } catch (NumberFormatException ignored) {
                    // not a number: does not count
                }
            }
            u.id = String.valueOf(max + 1);
        }
        users.put(u.id, u);
        return u;
    }

    /** Rows of data/<name>.json (a JSON array; empty when missing), loaded once, synchronized list. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) {
            t = Collections.synchronizedList(new ArrayList<JsonObject>());
            JsonElement e = read(name);
            if (e != null) {
                for (JsonElement row : e.getAsJsonArray()) {
                    t.add(row.getAsJsonObject());
                }
            }
            tables.put(name, t);
        }
        return t;
    }

    /** Entries of data/<name>.json (a JSON object; empty when missing), loaded once, synchronized map. */
    public synchronized Map<String, JsonElement> map(String name) {
        Map<String, JsonElement> m = maps.get(name);
        if (m == null) {
            m = Collections.synchronizedMap(new LinkedHashMap<String, JsonElement>());
            JsonElement e = read(name);
            if (e != null) {
                for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                    m.put(entry.getKey(), entry.getValue());
                }
            }
            maps.put(name, m);
        }
        return m;
    }

    private JsonElement read(String name) {
        File f = new File(dir, name + ".json");
        if (!f.isFile()) {
            return null;
        }
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A user as the app reads it from a login reply; other keys go in extra. */
    public static class User {
        public String id;
        /** The account. */
        public String name;
        public String password;
        /** "1" student, "2" teacher. */
        public String type;
        public String mobile;
        public String nickname;
        public final Map<String, Object> extra = new LinkedHashMap<>();

        /** The fields and the extra keys in one flat object. */
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, Object> e : extra.entrySet()) {
                o.add(e.getKey(), GSON.toJsonTree(e.getValue()));
            }
            o.addProperty("id", id);
            o.addProperty("name", name);
            o.addProperty("password", password);
            o.addProperty("type", type);
            o.addProperty("mobile", mobile);
            o.addProperty("nickname", nickname);
            return o;
        }

        public static User fromJson(JsonObject o) {
            User u = new User();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                String s = v.isJsonPrimitive() ? v.getAsString() : null;
                switch (e.getKey()) {
                    case "id": u.id = s; break;
                    case "name": u.name = s; break;
                    case "password": u.password = s; break;
                    case "type": u.type = s; break;
                    case "mobile": u.mobile = s; break;
                    case "nickname": u.nickname = s; break;
                    default: u.extra.put(e.getKey(), v);
                }
            }
            return u;
        }
    }
}
