// Stand-in for the app's skin server (not to be had here): a small working replacement on the JDK's
// HTTP server, on localhost. Run: java stubs/server/SkinServer.java PORT [SKINS_FOLDER [LATEST_VCODE]]
//   GET  service.php?action=verificationvcode&vcode=N  settings.success is true when N is below the
//        latest version code (the app must update); adscount and pojo (premium) come along.
//   POST service.php (multipart: action=upload, endpage, image)  stores a 64x64 or 64x32 PNG and
//        answers its image_url; anything else is refused with an errormessage.
//   GET  myimg.php/<Base64 of Base64 of image_url>  the stored image.
//   GET  skin/<name>  <name>.png from the skins folder, or 404.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SkinServer {
    static final int ADS_COUNT = 3;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File skins = new File(args.length > 1 ? args[1] : "skins");
        int latest = args.length > 2 ? Integer.parseInt(args[2]) : 12;
        start(port, skins, latest);
        System.out.println("Skin server on http://localhost:" + port + "/ serving " + skins.getAbsolutePath());
    }

    /** Starts the server; port 0 takes a free one (see getAddress().getPort()). */
    public static HttpServer start(int port, File skins, int latestVcode) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        Map<String, byte[]> stored = new ConcurrentHashMap<>();
        AtomicInteger uploads = new AtomicInteger();
        server.createContext("/service.php", exchange -> {
            String json;
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, byte[]> parts = multipart(exchange);
                byte[] image = parts.get("image");
                if (!"upload".equals(text(parts.get("action")))) {
                    json = failure("Unknown action");
                } else if (image == null || !isSkinPng(image)) {
                    json = failure("Only 64x64 or 64x32 PNG skins can be uploaded");
                } else {
                    String name = uploads.incrementAndGet() + ".png";
                    stored.put(name, image);
                    String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/uploads/" + name;
                    json = "{\"settings\":{\"success\":true,\"errormessage\":\"\"},\"data\":[{\"image_url\":\"" + url + "\"}]}";
                }
            } else {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                if (!"verificationvcode".equals(query.get("action"))) {
                    json = failure("Unknown action");
                } else {
                    int vcode = Integer.parseInt(query.getOrDefault("vcode", "0"));
                    json = "{\"settings\":{\"success\":" + (vcode < latestVcode) + ",\"errormessage\":\"\",\"adscount\":"
                            + ADS_COUNT + ",\"pojo\":false}}";
                }
            }
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/myimg.php/", exchange -> {
            String encoded = exchange.getRequestURI().getPath().substring("/myimg.php/".length());
            byte[] image = null;
            try {
                String once = new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
                String url = new String(Base64.getMimeDecoder().decode(once), StandardCharsets.UTF_8);
                image = stored.get(url.substring(url.lastIndexOf('/') + 1));
            } catch (IllegalArgumentException e) {
                // not Base64: not found
            }
            if (image == null) send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, "image/png", image);
        });
        server.createContext("/skin/", exchange -> {
            File file = new File(skins, exchange.getRequestURI().getPath().substring("/skin/".length()) + ".png");
            if (file.isFile()) send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            else send(exchange, 404, "text/plain", "no skin".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    // A PNG whose header (IHDR) says 64x64 or 64x32.
    static boolean isSkinPng(byte[] data) {
        if (data.length < 24 || (data[0] & 0xff) != 0x89 || data[1] != 'P' || data[2] != 'N' || data[3] != 'G') return false;
        int width = readInt(data, 16);
        int height = readInt(data, 20);
        return width == 64 && (height == 64 || height == 32);
    }

    private static int readInt(byte[] data, int at) {
        return ((data[at] & 0xff) << 24) | ((data[at + 1] & 0xff) << 16) | ((data[at + 2] & 0xff) << 8) | (data[at + 3] & 0xff);
    }

    // The app reads data[0] of every upload answer before it looks at success, so a refusal has one.
    private static String failure(String message) {
        return "{\"settings\":{\"success\":false,\"errormessage\":\"" + message + "\"},\"data\":[{\"image_url\":\"\"}]}";
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8).trim();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    // The parts of a multipart/form-data body by name; bytes are kept as ISO-8859-1 chars while split.
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
