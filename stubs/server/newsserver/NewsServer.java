/*
 * Stand-in for the news server http://api.example:8085 (not to be had; stubs/hosts points
 * api.example at this machine). Serves GET /news/list/{category}?limit=&offset= as {"data":[...]}
 * from the data file stubs/server/news.json, paged by limit/offset (an unknown category gives an
 * empty list), each item's own page at its url, and the thumbnails it names under /img/ from the
 * plain-colour PNGs in stubs/server/img/ (an unknown image is a 404). Tests and AppLauncher start
 * it in-process.
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class NewsServer {

    public static final int PORT = 8085;

    private final HttpServer server;
    private final JsonObject data;

    private NewsServer(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/news/list/", this::list);
        server.createContext("/news/page/", this::page);
        server.createContext("/img/", NewsServer::image);
        server.start();
    }

    /** Starts the server on port 8085 with the data file under the working directory. */
    public static NewsServer start() throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/news.json"), StandardCharsets.UTF_8)) {
            return new NewsServer(new Gson().fromJson(in, JsonObject.class));
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange ex) throws IOException {
        String category = ex.getRequestURI().getPath().substring("/news/list/".length());
        int limit = param(ex, "limit", 30);
        int offset = param(ex, "offset", 0);
        JsonArray items = data.has(category) ? data.getAsJsonArray(category) : new JsonArray();
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < items.size() && page.size() < limit; i++) {
            page.add(items.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("data", page);
        send(ex, 200, "application/json", body.toString());
    }

    private void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        for (String category : data.keySet()) {
            for (JsonElement item : data.getAsJsonArray(category)) {
                JsonObject news = item.getAsJsonObject();
                if (news.get("url").getAsString().endsWith(path)) {
                    String title = news.get("title").getAsString();
                    send(ex, 200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>"
                            + title + "</h1></body></html>");
                    return;
                }
            }
        }
        send(ex, 404, "text/plain", "not found");
    }

    private static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        Path file = Paths.get("stubs/server/img", name);
        if (Files.isRegularFile(file)) {
            send(ex, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private static int param(HttpExchange ex, String name, int fallback) {
        String query = ex.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return Integer.parseInt(pair.substring(name.length() + 1));
                }
            }
        }
        return fallback;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
