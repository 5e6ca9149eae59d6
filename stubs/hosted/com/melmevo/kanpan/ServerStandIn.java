// Stand-in for the monitor server: alert and quote streams, publishing, push registrations (see README).
package com.melmevo.kanpan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The monitor server's protocol on 127.0.0.1; an alert stream ({@code GET /alerts/<topic>}) is served by
 * its topic alone, every other request needs {@code Authorization: Bearer <token>}.
 */
public final class ServerStandIn {
    private final HttpServer server;
    private final String token;
    private final Map<String, Object> quotes = new HashMap<>();
    private final List<Stream> streams = new ArrayList<>();
    private final List<JSONObject> registrations = new ArrayList<>();

    /** An open stream: of an alert topic, or of the quote ids it asked for. */
    private record Stream(HttpExchange exchange, String topic, List<String> ids) {
    }

    public ServerStandIn(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Runs alone on the port of {@code monitor_api}: {@code [--token X]}, default "demo-token". */
    public static void main(String[] args) throws Exception {
        Matcher m = Pattern.compile("\"monitor_api\"[^>]*>[^<]*:(\\d+)")
                .matcher(Files.readString(Path.of("src/main/res/values/strings.xml")));
        m.find();
        int port = Integer.parseInt(m.group(1));
        new ServerStandIn(port, args.length > 1 && args[0].equals("--token") ? args[1] : "demo-token").start();
        System.out.println("server stand-in on http://127.0.0.1:" + port);
    }

    public void start() {
        server.start();
    }

    /** Ends the open streams and stops serving. */
    public synchronized void stop() {
        for (Stream s : streams) s.exchange.close();
        streams.clear();
        server.stop(0);
    }

    /** Sends one alert (a JSON object) to every open stream of the topic. */
    public synchronized void publishAlert(String topic, String alert) throws Exception {
        String line = new JSONObject(alert).toString();
        streams.removeIf(s -> topic.equals(s.topic) && !send(s, line));
    }

    /** Merges quotes by id into the state and pushes them to the streams that asked for any of them. */
    public synchronized void publishQuotes(String json) throws Exception {
        JSONObject update = new JSONObject(json);
        List<String> ids = new ArrayList<>();
        for (var it = update.keys(); it.hasNext(); ) {
            String id = it.next();
            quotes.put(id, update.get(id));
            ids.add(id);
        }
        streams.removeIf(s -> s.ids != null && s.ids.stream().anyMatch(ids::contains)
                && !send(s, quotesFor(s.ids)));
    }

    /** The push registrations, a JSON array. */
    public synchronized String registrations() {
        return new JSONArray(registrations).toString();
    }

    private synchronized void register(JSONObject r) {
        unregister(r.optString("vendor"), r.optString("token"));
        registrations.add(r);
    }

    private synchronized void unregister(String vendor, String pushToken) {
        registrations.removeIf(r -> r.optString("vendor").equals(vendor) && r.optString("token").equals(pushToken));
    }

    private synchronized void open(Stream s, String first) throws IOException {
        s.exchange.sendResponseHeaders(200, 0);
        if (first == null || send(s, first)) streams.add(s);
    }

    private String quotesFor(List<String> ids) {
        Map<String, Object> o = new HashMap<>();
        for (String id : ids) if (quotes.containsKey(id)) o.put(id, quotes.get(id));
        return new JSONObject(o).toString();
    }

    private static boolean send(Stream s, String line) {
        try {
            OutputStream out = s.exchange.getResponseBody();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            s.exchange.close();
            return false;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
            if (!(ex.getRequestMethod().equals("GET") && path.startsWith("/alerts/"))
                    && !("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                reply(ex, 401, null);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = new HashMap<>();
            if (raw != null) for (String p : raw.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) query.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
            switch (ex.getRequestMethod() + " " + (path.startsWith("/alerts/") ? "/alerts/" : path)) {
                case "GET /alerts/" -> open(new Stream(ex, path.substring(8), null), null);
                case "POST /alerts/" -> publishAlert(path.substring(8), body);
                case "GET /quotes" -> {
                    List<String> ids = Arrays.asList(query.getOrDefault("ids", "").split(","));
                    synchronized (this) {
                        open(new Stream(ex, null, ids), quotesFor(ids));
                    }
                }
                case "POST /quotes" -> publishQuotes(body);
                case "POST /push" -> register(new JSONObject(body));
                case "DELETE /push" -> unregister(query.get("vendor"), query.get("token"));
                case "GET /push" -> reply(ex, 200, registrations());
                default -> reply(ex, 404, null);
            }
            if (ex.getResponseCode() == -1) reply(ex, 204, null);
        } catch (Exception e) {
            reply(ex, 400, String.valueOf(e));
        }
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }
}
