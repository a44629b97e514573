// Stand-in for the SDK's own server, which can't be had here: answers on 127.0.0.1 for tests and the demo.
package com.s.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class SdkServerStub {
    private final int port;
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final AtomicLong orderCounter = new AtomicLong();
    private HttpServer server;
    private ExecutorService executor;

    public SdkServerStub(int port) {
        this.port = port;
    }

    // 绑定 127.0.0.1，返回实际端口
    public synchronized int start() {
        if (server != null) {
            return server.getAddress().getPort();
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
        s.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "sdk-server-stub");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        return s.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    // 该方法最近一次收到的参数，没有则 null
    public Map<String, String> lastParams(String method) {
        return lastParams.get(method);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = methodOf(ex.getRequestURI().getRawPath());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String body = readBody(ex.getRequestBody());
            if (!body.isEmpty() && (type == null || type.toLowerCase().contains("application/x-www-form-urlencoded"))) {
                parseForm(body, params);
            }
            if (method == null) {
                sendJson(ex, 404, json(1, "bad path", Collections.emptyMap()));
                return;
            }
            lastParams.put(method, Collections.unmodifiableMap(params));
            answer(ex, method, params);
        } catch (Exception e) {
            try {
                sendJson(ex, 500, json(500, "server error: " + e, Collections.emptyMap()));
            } catch (Exception ignored) {
                // headers may already be out
            }
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, String method, Map<String, String> p) throws IOException {
        Map<String, String> data = new LinkedHashMap<>();
        switch (method) {
            case "login": {
                String uid = p.get("uid");
                if (uid == null || uid.isEmpty()) {
                    sendJson(ex, 200, json(1001, "uid missing", data));
                    return;
                }
                data.put("uid", uid);
                data.put("token", p.getOrDefault("token", ""));
                sendJson(ex, 200, json(0, "ok", data));
                return;
            }
            case "order":
                data.put("order_id", System.currentTimeMillis() + "" + orderCounter.incrementAndGet());
                sendJson(ex, 200, json(0, "ok", data));
                return;
            case "idcardadd":
                if (isEmpty(p.get("name")) || isEmpty(p.get("idcard"))) {
                    sendJson(ex, 200, json(1002, "name or idcard missing", data));
                    return;
                }
                data.put("real_name_status", "1");
                sendJson(ex, 200, json(0, "ok", data));
                return;
            case "closeaccount":
            case "discountgift":
            case "superstore":
                sendHtml(ex, page(method, p));
                return;
            default:
                // 其余均为统计事件
                sendJson(ex, 200, json(0, "ok", data));
        }
    }

    // <anything>/<appId>/<method>/<platformName>: 倒数第二段
    private static String methodOf(String rawPath) {
        if (rawPath == null) {
            return null;
        }
        String[] parts = rawPath.split("/");
        int last = parts.length - 1;
        while (last >= 0 && parts[last].isEmpty()) {
            last--;
        }
        if (last < 1 || parts[last - 1].isEmpty()) {
            return null;
        }
        return URLDecoder.decode(parts[last - 1], StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> out) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String json(int code, String msg, Map<String, String> data) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"code\":").append(code).append(",\"msg\":");
        quote(sb, msg);
        sb.append(",\"data\":{");
        boolean first = true;
        for (Map.Entry<String, String> e : data.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            quote(sb, e.getKey());
            sb.append(':');
            quote(sb, e.getValue());
        }
        return sb.append("}}").toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    private static String page(String name, Map<String, String> p) {
        String n = html(name);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n + "</title></head><body>"
                + "<h1>" + n + "</h1>"
                + "<p>uid: <span id=\"uid\">" + html(p.getOrDefault("uid", "")) + "</span></p>"
                + "<p>type: <span id=\"type\">" + html(p.getOrDefault("type", "")) + "</span></p>"
                + "</body></html>";
    }

    private static String html(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void sendJson(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body);
    }

    private static void sendHtml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
