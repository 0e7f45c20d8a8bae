// Part of the stand-in of the app's server: the reply envelope {"code":..,"msg":..,"data":..}.
package com.nordaza.server;

public class Reply {
    /** The success code the app's BaseModel.CheckCode() tests. */
    public static final int SUCCESS = 1000;
    /** A general failure. */
    public static final int FAIL = 1001;
    /** A stale login: the app re-opens login when a body contains code":1020. */
    public static final int STALE = 1020;

    public final int code;
    public final String msg;
    public final Object data;

    public Reply(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static Object ok(Object data) {
        return new Reply(SUCCESS, "ok", data);
    }

    public static Object fail(int code, String msg) {
        return new Reply(code, msg, null);
    }

    /** Thrown by a route (or Req.requireUser) for a missing or unknown user: the reply gets code 1020. */
    public static class Stale extends RuntimeException {
        public Stale() {
            super("登录已失效");
        }
    }

    /** A route's answer sent as an HTML page instead of the JSON envelope. */
    public static class Page {
        public final String html;

        public Page(String html) {
            this.html = html;
        }
    }
}
