// Replacement, for this machine, of the web services the app calls (the Spotify Web API, the
// Spotify accounts service, Echo Nest and the YouTube Data API v3): one loopback HTTP server that
// answers the requests SpotifyApiHelper and YoutubeApiHelper make, from catalog.json and from the
// state that earlier calls created.
package com.pridelio.maddj.webapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Serves every API on one address. The address is the build's setting api_spotify_url in
 * stubs/res/values/api_urls.xml (the app reads the same file through its resources); the other
 * three settings there name the same host and port. Paths are relative to the working directory,
 * which is the project folder for the tests and the start command.
 */
public class WebApiServer {

    static final String SETTINGS = "stubs/res/values/api_urls.xml";
    static final String CATALOG = "stubs/com/pridelio/maddj/webapi/catalog.json";
    static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final Pattern URL_SETTING = Pattern.compile(
            "<string name=\"api_spotify_url\"[^>]*>([^<]+)</string>");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALPHANUMERIC =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static HttpServer running;

    /**
     * Starts the server with the catalog's initial state, on the address of the settings file.
     * Each start begins with no tokens, codes or created playlists.
     */
    public static synchronized void start() throws IOException {
        if (running != null) {
            throw new IllegalStateException("already running");
        }
        URI address = URI.create(readSetting());
        JsonObject catalog;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(CATALOG), UTF_8)) {
            catalog = new JsonParser().parse(reader).getAsJsonObject();
        }
        SpotifyApi spotify = new SpotifyApi(catalog.getAsJsonObject("spotify"));
        YouTubeApi youtube = new YouTubeApi(catalog.getAsJsonObject("youtube"));

        HttpServer server = HttpServer.create(
                new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/v1/", handler(spotify::web));
        server.createContext("/api/token", handler(spotify::accounts));
        server.createContext("/api/v4/", handler(spotify::echoNest));
        server.createContext("/youtube/v3/", handler(youtube::handle));
        server.createContext("/", handler(request -> request.send(404, error404(request))));
        // The default executor handles one request at a time, so the state needs no locking.
        server.start();
        running = server;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Web API replacement listening on " + readSetting());
    }

    static String readSetting() throws IOException {
        String xml = new String(readAll(new FileInputStream(SETTINGS)), UTF_8);
        Matcher matcher = URL_SETTING.matcher(xml);
        if (!matcher.find()) {
            throw new IOException("No api_spotify_url in " + new File(SETTINGS).getAbsolutePath());
        }
        return matcher.group(1).trim();
    }

    private static JsonObject error404(Request request) {
        JsonObject error = new JsonObject();
        error.addProperty("status", 404);
        error.addProperty("message", "Service not found");
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    interface Route {
        void handle(Request request) throws IOException;
    }

    private static HttpHandler handler(final Route route) {
        return exchange -> {
            try {
                route.handle(new Request(exchange));
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                JsonObject error = new JsonObject();
                error.addProperty("status", 500);
                error.addProperty("message", String.valueOf(e));
                JsonObject body = new JsonObject();
                body.add("error", error);
                new Request(exchange).send(500, body);
            } finally {
                exchange.close();
            }
        };
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static String randomId(int length) {
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            id.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return id.toString();
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One HTTP request: method, path, decoded query and form fields, bearer token, and the address
     * the client used (for the href and next links of the answers).
     */
    static final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, List<String>> query;
        private byte[] body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = parse(exchange.getRequestURI().getRawQuery());
        }

        String param(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> params(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        /** The request body, unpacked when the client sent it gzip-encoded (google-api-client does). */
        byte[] body() throws IOException {
            if (body == null) {
                InputStream in = exchange.getRequestBody();
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                body = readAll(in);
            }
            return body;
        }

        Map<String, List<String>> form() throws IOException {
            return parse(new String(body(), UTF_8));
        }

        /** The body as JSON, or null when it is empty or not JSON. */
        JsonObject json() throws IOException {
            try {
                JsonElement element = new JsonParser().parse(new String(body(), UTF_8));
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The token of an "Authorization: Bearer ..." header, or null. */
        String bearer() {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            if (header == null || !header.startsWith("Bearer ")) {
                return null;
            }
            String token = header.substring("Bearer ".length()).trim();
            return token.isEmpty() ? null : token;
        }

        String base() {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                InetSocketAddress local = exchange.getLocalAddress();
                host = local.getHostString() + ":" + local.getPort();
            }
            return "http://" + host;
        }

        void send(int status, JsonElement json) throws IOException {
            byte[] bytes = json.toString().getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        private static Map<String, List<String>> parse(String raw) {
            Map<String, List<String>> values = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return values;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int equals = pair.indexOf('=');
                String name = decode(equals < 0 ? pair : pair.substring(0, equals));
                String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
                List<String> list = values.get(name);
                if (list == null) {
                    list = new ArrayList<>();
                    values.put(name, list);
                }
                list.add(value);
            }
            return values;
        }

        private static String decode(String value) {
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return value;
            }
        }
    }
}
