package com.zenneto.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Part of the stand-in server for the app's backends: what every service does with an exchange
 * (read the query and body, answer JSON, bytes or a file, build the address a client used).
 */
final class Exchanges {

    private Exchanges() {
    }

    /**
     * The request path below the service's context, without the leading "/", e.g. "GetProjectProperties/UID".
     */
    static String subPath(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        String sub = path.substring(exchange.getHttpContext().getPath().length());
        while (sub.startsWith("/"))
            sub = sub.substring(1);
        return sub;
    }

    /**
     * The service's own address as the client reached it (from the Host header), e.g.
     * "http://127.0.0.1:40123/ProjectPool"; addresses in answers are built on it.
     */
    static String serviceBase(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null)
            host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        return "http://" + host + exchange.getHttpContext().getPath();
    }

    /**
     * Query values as sent; a "+" stays a "+", since the app appends tokens unencoded.
     */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null)
            return values;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(name), decode(value));
        }
        return values;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static void sendJson(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The JSON result wrapper every backend here answers with: {"ResultMessage": resultMessage}.
     */
    static Map<String, Object> result(String resultMessage) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ResultMessage", resultMessage);
        return answer;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Sends the file at relativePath inside root, or 404 when there is none (or the path leads
     * out of root).
     */
    static void sendFile(HttpExchange exchange, File root, String relativePath) throws IOException {
        File file = inside(root, relativePath);
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", ("Not found: " + relativePath).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    /**
     * The file or folder at relativePath inside root, or null when the path leads out of root.
     */
    static File inside(File root, String relativePath) throws IOException {
        File file = new File(root, relativePath);
        String rootPath = root.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(rootPath) ? file : null;
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
            return "image/jpeg";
        if (lower.endsWith(".png"))
            return "image/png";
        if (lower.endsWith(".mp4"))
            return "video/mp4";
        if (lower.endsWith(".pdf"))
            return "application/pdf";
        if (lower.endsWith(".html"))
            return "text/html; charset=utf-8";
        if (lower.endsWith(".zip"))
            return "application/zip";
        return "application/octet-stream";
    }
}
