// Part of the stand-in of the app's server: the user area (user/...) and the partner (FLTRP) login.
package com.nordaza.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

/**
 * Tables: map "openids" ("<source>:<openId>" -> user id) for QQ/WeChat logins, map
 * "password_resets" (user id -> true) for accounts that passed user/checkmember, table
 * "fltrp_accounts" (the partner's accounts: account, password, type, nickname; "userId" once linked).
 */
public class UserRoutes {
    /** user/checkmember: the account and the mobile (or nickname) match. */
    static final int VERIFIED = 1015;
    /** user/checkmember: the account and the mobile (or nickname) do not match. */
    static final int MISMATCH = 1016;
    static final int NO_ACCOUNT = 10002;

    public static void register(StubServer server) {
        server.route("user/login", UserRoutes::login);
        server.route("user/otherlogin", UserRoutes::otherLogin);
        server.route("user/register", UserRoutes::register);
        server.route("user/checkmember", UserRoutes::checkMember);
        server.route("user/forgetpassword", UserRoutes::forgetPassword);
        server.route("user/other-improveinfo", UserRoutes::improveInfo);
        server.route("other/fltrp-login", UserRoutes::fltrpLogin);
    }

    /** params username (account or mobile) and password; the user as data. */
    static Object login(Req req) {
        Store store = req.store();
        synchronized (store) {
            Store.User u = store.userByAccount(req.param("username"));
            if (u == null || u.password == null || !u.password.equals(req.param("password"))) {
                return Reply.fail(Reply.FAIL, "帐号或密码错啦");
            }
            return u.toJson();
        }
    }

    /** params openId, name, source (1 QQ, 3 WeChat): the linked user, or a new student linked to it. */
    static Object otherLogin(Req req) {
        String openId = req.param("openId");
        if (empty(openId)) {
            return Reply.fail(Reply.FAIL, "授权失败");
        }
        Store store = req.store();
        Map<String, JsonElement> links = store.map("openids");
        String key = req.param("source") + ":" + openId;
        synchronized (store) {
            JsonElement id = links.get(key);
            Store.User u = id == null ? null : store.user(id.getAsString());
            if (u == null) {
                u = new Store.User();
                u.type = "1";
                u.nickname = text(req.param("name"));
                u.mobile = "";
                store.addUser(u);
                links.put(key, new JsonPrimitive(u.id));
            }
            return u.toJson();
        }
    }

    /** params username, password, type: a new user without mobile and nickname. */
    static Object register(Req req) {
        String account = req.param("username");
        String password = req.param("password");
        if (empty(account) || empty(password)) {
            return Reply.fail(Reply.FAIL, "请填写帐号和密码");
        }
        Store store = req.store();
        synchronized (store) {
            if (store.userByAccount(account) != null) {
                return Reply.fail(Reply.FAIL, "帐号已存在");
            }
            Store.User u = new Store.User();
            u.name = account;
            u.password = password;
            u.type = empty(req.param("type")) ? "1" : req.param("type");
            u.mobile = "";
            u.nickname = "";
            return store.addUser(u).toJson();
        }
    }

    /** params username (the account) and mOrnickname (its mobile or nickname); 1015 lets the password be reset. */
    static Object checkMember(Req req) {
        Store store = req.store();
        synchronized (store) {
            Store.User u = store.userByAccount(req.param("username"));
            if (u == null) {
                return Reply.fail(NO_ACCOUNT, "帐号不存在呀");
            }
            String given = req.param("mOrnickname");
            if (empty(given) || !(given.equals(u.mobile) || given.equals(u.nickname))) {
                return Reply.fail(MISMATCH, "帐号与手机号不符");
            }
            store.map("password_resets").put(u.id, new JsonPrimitive(true));
            return new Reply(VERIFIED, "验证通过", null);
        }
    }

    /** params username, password: the new password of an account that passed user/checkmember. */
    static Object forgetPassword(Req req) {
        String password = req.param("password");
        Store store = req.store();
        synchronized (store) {
            Store.User u = store.userByAccount(req.param("username"));
            if (u == null) {
                return Reply.fail(NO_ACCOUNT, "帐号不存在呀");
            }
            if (empty(password)) {
                return Reply.fail(Reply.FAIL, "请填写新密码");
            }
            if (store.map("password_resets").remove(u.id) == null) {
                return Reply.fail(MISMATCH, "请先核对帐号和手机号");
            }
            u.password = password;
            return Reply.ok(null);
        }
    }

    /** params id, nickname, phone: the user with both set; a mobile can belong to one user only. */
    static Object improveInfo(Req req) {
        String nickname = req.param("nickname");
        String phone = req.param("phone");
        Store store = req.store();
        synchronized (store) {
            Store.User u = req.requireUser();
            if (empty(nickname) || empty(phone)) {
                return Reply.fail(Reply.FAIL, "请填写昵称和手机号");
            }
            Store.User owner = store.userByAccount(phone);
            if (owner != null && owner != u) {
                return Reply.fail(Reply.FAIL, "手机号已被使用");
            }
            u.nickname = nickname;
            u.mobile = phone;
            return u.toJson();
        }
    }

    /** params username, password, type (1 student, 2 teacher): the partner account's user, made on its first login. */
    static Object fltrpLogin(Req req) {
        String account = req.param("username");
        String password = req.param("password");
        Store store = req.store();
        synchronized (store) {
            JsonObject row = null;
            List<JsonObject> accounts = store.table("fltrp_accounts");
            synchronized (accounts) {
                for (JsonObject r : accounts) {
                    if (r.get("account").getAsString().equals(account) && r.get("password").getAsString().equals(password)) {
                        row = r;
                    }
                }
            }
            if (row == null) {
                return Reply.fail(Reply.FAIL, "帐号或密码错啦");
            }
            if (!row.get("type").getAsString().equals(req.param("type"))) {
                return Reply.fail(Reply.FAIL, "帐号类型不符");
            }
            Store.User u = row.has("userId") ? store.user(row.get("userId").getAsString()) : null;
            if (u == null) {
                u = new Store.User();
                u.name = account;
                u.password = password;
                u.type = row.get("type").getAsString();
                u.nickname = row.has("nickname") ? row.get("nickname").getAsString() : "";
                u.mobile = "";
                store.addUser(u);
                row.addProperty("userId", u.id);
            }
            return u.toJson();
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
