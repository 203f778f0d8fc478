package com.vellatro.mijinkopuzzle.graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Facebook Graph API server (graph.facebook.com): a JDK HttpServer on loopback
 * only, on the port of the setting graph.base.url. Started with accounts (token, id, name), it
 * answers only what it was told: GET me, POST me/scores (form fields access_token, score),
 * GET {app}/scores (the accounts that have scores), GET {id}/picture (a small PNG). An unknown
 * token gets 400 with a JSON error. Its threads are daemons; close() stops it.
 */
public class GraphServer implements AutoCloseable {

    private final String base = System.getProperty("graph.base.url");
    private final HttpServer server;
    /** token -> {id, name}, in the order given; GET {app}/scores lists them in this order. */
    private final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>();
    /** Account id -> kept score. */
    private final Map<String, Integer> scores = new HashMap<String, Integer>();

    /** accounts: token, id, name, token, id, name, ... */
    public static GraphServer start(String... accounts) throws Exception {
        return new GraphServer(accounts);
    }

    private GraphServer(String[] list) throws Exception {
        for (int i = 0; i < list.length; i += 3) {
            accounts.put(list[i], new String[] {list[i + 1], list[i + 2]});
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(base).getPort()), 0);
        server.createContext("/", this::handle);
        Thread starter = new Thread(server::start);
        starter.setDaemon(true); // the server's thread takes the daemon flag of the thread that starts it
        starter.start();
        starter.join();
    }

    /** Keeps a score for the account id, as POST me/scores does; a null score gives a row without one. */
    public synchronized void keep(String id, Integer score) {
        scores.put(id, score);
    }

    public synchronized Integer score(String id) {
        return scores.get(id);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("POST")) {
            form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if (path.length == 2 && path[1].equals("picture")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Every id gets the same blank 8x8 PNG; the Graph API serves the account's own
            // picture.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            reply(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        String[] account = accounts.get(form.get("access_token"));
        if (account == null) {
            json(exchange, 400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\"}}");
        } else if (path.length == 1 && path[0].equals("me")) {
            // The picture is included here even when it is not asked for; the Graph API adds it
            // only when the fields parameter names it.
            json(exchange, 200, "{\"id\":" + quote(account[0]) + ",\"name\":" + quote(account[1])
                    + ",\"picture\":{\"data\":{\"url\":" + quote(base + account[0] + "/picture") + "}}}");
        } else if (path.length == 2 && path[0].equals("me") && path[1].equals("scores")) {
            try {
                scores.put(account[0], Integer.valueOf(form.get("score")));
                json(exchange, 200, "true");
            } catch (NumberFormatException e) {
                json(exchange, 400, "{\"error\":{\"message\":\"Invalid score.\",\"type\":\"OAuthException\"}}");
            }
        } else if (path.length == 2 && path[1].equals("scores")) {
            StringBuilder data = new StringBuilder();
            for (String[] user : accounts.values()) {
                if (scores.containsKey(user[0])) {
                    Integer score = scores.get(user[0]);
                    data.append(data.length() == 0 ? "" : ",").append("{\"user\":{\"id\":").append(quote(user[0]))
                            .append(",\"name\":").append(quote(user[1])).append("}")
                            .append(score == null ? "" : ",\"score\":" + score).append("}");
                }
            }
            json(exchange, 200, "{\"data\":[" + data + "]}");
        } else {
            json(exchange, 404, "{\"error\":{\"message\":\"Unknown path.\",\"type\":\"GraphMethodException\"}}");
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> fields = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String field : query.split("&")) {
                String[] pair = field.split("=", 2);
                fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
