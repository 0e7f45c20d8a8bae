// Part of the stand-in of the app's server: one route's handler.
package com.nordaza.server;

/** Returns the reply's data, or a full reply built by Reply (e.g. Reply.fail). */
public interface Route {
    Object handle(Req req) throws Exception;
}
