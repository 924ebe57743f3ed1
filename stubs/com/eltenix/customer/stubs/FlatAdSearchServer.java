package com.eltenix.customer.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * Replacement for the flat-ad search server, run by the start and the tests on this machine. It
 * pages through flatAds.json beside it, five ads a page, and serves the photos that the ads name
 * from photos/.
 */
public class FlatAdSearchServer {

    private static final int PAGE_SIZE = 5;

    private final HttpServer server;

    /**
     * Listens on the port and path of the app's search URL.
     */
    public FlatAdSearchServer(URI searchUrl) throws IOException {
        server = HttpServer.create(new InetSocketAddress(searchUrl.getHost(), searchUrl.getPort()), 0);
        server.createContext(searchUrl.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    int page = Integer.parseInt(exchange.getRequestURI().getQuery().replace("page=", ""));
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photos/";
                    send(exchange, "application/json", buildPage(page, base).toString().getBytes("UTF-8"));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        server.createContext("/photos/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/photos/".length());
                InputStream photo = getClass().getResourceAsStream("photos/" + name);
                if (photo == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                } else {
                    send(exchange, "image/png", read(photo));
                }
            }
        });
    }

    private JSONObject buildPage(int page, String photoBase) throws IOException, JSONException {
        JSONArray all = new JSONArray(new String(read(getClass().getResourceAsStream("flatAds.json")), "UTF-8"));
        JSONArray flatAds = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(all.length(), (page + 1) * PAGE_SIZE); i++) {
            JSONObject flatAd = all.getJSONObject(i);
            JSONArray photos = (JSONArray) flatAd.remove("photos");
            JSONArray images = new JSONArray();
            for (int j = 0; photos != null && j < photos.length(); j++) {
                images.put(new JSONObject()
                        .put("thumbnailUrl", photoBase + photos.getString(j) + "-small.png")
                        .put("imageUrl", photoBase + photos.getString(j) + ".png"));
            }
            flatAds.put(flatAd.put("images", images));
        }
        return new JSONObject().put("flatAds", flatAds).put("hasMore", (page + 1) * PAGE_SIZE < all.length());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
