/*
 * Stand-in for the ad service, which this project does not rebuild. It serves each zone's ad from
 * adservice/ads.json with a fresh id, the ads' media from adservice/media, and records and prints
 * every hit on a tracking or VAST URL. Tests and the example start it on a free localhost port.
 */
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AdService {
    /**
     * The path of every tracking hit received, in order.
     */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The query of every ad request received, in order.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The path of every media file served, in order.
     */
    public final List<String> downloads = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final String zones;
    private final AtomicInteger nextId = new AtomicInteger(1);

    public AdService() throws IOException {
        zones = new String(read("adservice/ads.json"), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/ad", this::serveAd);
        server.createContext("/media/", this::serveMedia);
        server.createContext("/track/", this::track);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * How many hits the path has had, waiting up to two seconds for at least the expected count.
     */
    public int awaitHits(String path, int expected) throws InterruptedException {
        for (int i = 0; i < 200 && Collections.frequency(hits, path) < expected; i++)
            Thread.sleep(10);
        return Collections.frequency(hits, path);
    }

    private void serveAd(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(rawQuery);
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        try {
            JSONObject all = new JSONObject(zones.replace("{base}", getUrl()));
            String zone = query.get("zone");
            JSONObject answer = new JSONObject();
            int status = 200;
            if (query.get("key") == null || query.get("key").isEmpty()) {
                status = 401;
                answer.put("error", "The request carries no app key");
            } else if (zone == null || !all.has(zone)) {
                status = 404;
                answer.put("error", "Unknown zone: " + zone);
            } else if (all.isNull(zone)) {
                answer.put("ad", JSONObject.NULL);
            } else if (all.getJSONObject(zone).has("error")) {
                status = 500;
                answer.put("error", all.getJSONObject(zone).getString("error"));
            } else {
                answer.put("ad", all.getJSONObject(zone).put("id", zone + "-" + nextId.getAndIncrement()));
            }
            System.out.println("[ad service] ad request, zone " + zone + ": " + status);
            respond(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            respond(exchange, 500, ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveMedia(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        downloads.add(path);
        try {
            respond(exchange, 200, read("adservice" + path));
        } catch (IOException e) {
            respond(exchange, 404, new byte[0]);
        }
    }

    private void track(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println("[ad service] tracking hit " + path);
        hits.add(path);
        respond(exchange, 200, new byte[0]);
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = AdService.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null)
                throw new IOException("No resource " + resource);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) >= 0; )
                out.write(buffer, 0, count);
            return out.toByteArray();
        }
    }
}
