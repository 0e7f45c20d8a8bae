// Part of the stand-in of the app's server: the HTTP server, its routes and its static files.
package com.nordaza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Routes by path ("user/login"); GET /files/<path> serves data/files/<path>; GET /zip/<name>.zip
 * zips the folder data/zips/<name>/ (its contents at the zip's root).
 */
public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with a fresh Store. */
    public static StubServer start(int port) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StubServer server = new StubServer(http, new Store(Store.findDataDir()));

        // Areas: one line each.
        UserRoutes.register(server);
        ServiceRoutes.register(server);
        StudyRoutes.register(server);
        ReadRoutes.register(server);
        PayRoutes.register(server);
        BookRoutes.register(server);
        MusicRoutes.register(server);
        HomeworkRoutes.register(server);
        ReadingRoutes.register(server);

        http.createContext("/", server::serve);
        http.setExecutor(server.pool);
        http.start();
        return server;
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9004);
        System.out.println(server.baseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** path as the app sends it, e.g. "user/login" (a leading slash is ignored). */
    public void route(String path, Route r) {
        routes.put(path.startsWith("/") ? path.substring(1) : path, r);
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/")) {
                File f = safeFile("files/" + path.substring("files/".length()));
                if (f == null || !f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
                return;
            }
            if (path.startsWith("zip/") && path.endsWith(".zip")) {
                File dir = safeFile("zips/" + path.substring("zip/".length(), path.length() - ".zip".length()));
                if (dir == null || !dir.isDirectory()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/zip", zip(dir));
                }
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "application/json; charset=utf-8",
                        Store.GSON.toJson(Reply.fail(404, "no route " + path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object result;
            try {
                result = route.handle(new Req(ex, store, path));
            } catch (Reply.Stale e) {
                result = Reply.fail(Reply.STALE, e.getMessage());
            }
            if (result instanceof Reply.Page) {
                send(ex, 200, "text/html; charset=utf-8", ((Reply.Page) result).html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object reply = result instanceof Reply ? result : Reply.ok(result);
            send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the reply was already under way
            }
        } finally {
            ex.close();
        }
    }

    /** A file under the data folder, or null for a path that leaves it. */
    private File safeFile(String relative) {
        if (relative.contains("..")) {
            return null;
        }
        return new File(store.dir(), relative);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addTo(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addTo(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File f : children) {
            String name = prefix + f.getName();
            if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(name + "/"));
                zip.closeEntry();
                addTo(zip, f, name + "/");
            } else {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
