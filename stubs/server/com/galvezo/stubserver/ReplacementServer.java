// Replacement of the app's servers for the Robolectric host (tests and the start): the Galvezo API, the private- and
// hosted-huddle APIs, the hosts the code names literally (reached through the JVM's http.proxyHost) and the Twitter API.
// One in-process HTTP server on 127.0.0.1; state lives in memory, seeded from stubs/server/seed.json, and every answer
// is computed from that state and the request.
package com.galvezo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ReplacementServer {

    /** Ports named in src/main/res/values/settings.xml. */
    public static final int HTTP_PORT = 18080;
    public static final String API = "/app-api/api/1.5";
    public static final String HOSTED = "/galvezo-hosted-huddle/v1.0";
    public static final Gson GSON = new Gson();

    private static final String STOPPER_KEY = "galvezo.stubserver.stopper";
    private static ReplacementServer sInstance;

    /** A request as the handlers see it: path without the API prefix, query and form parameters. */
    public static final class Request {
        public final String method, host, path;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final byte[] body;
        public final String contentType;

        Request(String method, String host, String path, String query, byte[] body, String contentType) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
            this.contentType = contentType;
            parse(query);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        public String param(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        public List<String> all(String name) {
            return params.getOrDefault(name, new ArrayList<>());
        }

        public int intParam(String name, int fallback) {
            String value = param(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }
    }

    /** A handler's answer: a status, a content type and the bytes. */
    public static final class Answer {
        final int status;
        final String type;
        final byte[] bytes;
        final String location;

        Answer(int status, String type, byte[] bytes, String location) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
            this.location = location;
        }
    }

    private final HttpServer mHttp;
    public final PusherServer pusher = new PusherServer();
    private final Runnable mStopper = this::stop;
    private final Map<String, Function<Request, Answer>> mRoutes = new LinkedHashMap<>();
    private final List<String> mLog = new ArrayList<>();
    public State state;

    private ReplacementServer() throws IOException {
        reset();
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
        mHttp.createContext("/", this::handle);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        MainApi.register(this);
        LikesApi.register(this);
        EventsApi.register(this);
        EventDetailApi.register(this);
        HuddleApi.register(this);
        AccountApi.register(this);
        mHttp.start();
        pusher.start();
    }

    /**
     * Starts the server and returns it. Robolectric loads this class once per sandbox (SDK and graphics mode), so
     * the JVM-wide system properties hold the stopper of the server that has the ports: a server of another
     * sandbox is stopped first.
     */
    public static synchronized ReplacementServer start() {
        Object running = System.getProperties().get(STOPPER_KEY);
        if (sInstance != null && running == sInstance.mStopper) {
            return sInstance;
        }
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        try {
            sInstance = new ReplacementServer();
        } catch (IOException e) {
            throw new IllegalStateException("replacement server could not start", e);
        }
        System.getProperties().put(STOPPER_KEY, sInstance.mStopper);
        return sInstance;
    }

    private void stop() {
        mHttp.stop(0);
        try {
            pusher.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reloads the state from the seed file, dropping what earlier requests changed. */
    public synchronized void reset() {
        try {
            File seed = new File("stubs/server/seed.json");
            state = new State(JsonParser.parseString(Files.readString(seed.toPath())).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("seed file missing", e);
        }
        synchronized (mLog) {
            mLog.clear();
        }
    }

    /** Registers a handler for an exact path, or a path prefix when the key ends in "*". */
    public void route(String path, Function<Request, Answer> handler) {
        mRoutes.put(path, handler);
    }

    /** Paths (with query) the server was asked for since the last reset, oldest first. */
    public List<String> requests() {
        synchronized (mLog) {
            return new ArrayList<>(mLog);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getRawPath();
            synchronized (mLog) {
                mLog.add(path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            }
            Request request = new Request(exchange.getRequestMethod(), host, path, uri.getRawQuery(),
                    readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Type"));
            answer = dispatch(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error("Server error: " + e);
        }
        if (answer.location != null) {
            exchange.getResponseHeaders().add("Location", answer.location);
        }
        exchange.getResponseHeaders().add("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.bytes.length == 0 ? -1 : answer.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.bytes);
        }
    }

    private Answer dispatch(Request request) {
        String path = request.path.startsWith(API) ? request.path.substring(API.length()) : request.path;
        synchronized (this) {
            Function<Request, Answer> exact = mRoutes.get(path);
            if (exact != null) {
                return exact.apply(request);
            }
            for (Map.Entry<String, Function<Request, Answer>> entry : mRoutes.entrySet()) {
                String key = entry.getKey();
                if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
                    return entry.getValue().apply(request);
                }
            }
        }
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            return new Answer(200, "image/png", png(path), null);
        }
        return error("Unknown path " + request.path);
    }

    // region answers

    /** {"response": value} */
    public static Answer ok(Object value) {
        JsonObject envelope = new JsonObject();
        envelope.add("response", value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return json(envelope);
    }

    /** {"error": message} */
    public static Answer error(String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("error", message);
        return json(envelope);
    }

    public static Answer json(Object value) {
        String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
        return new Answer(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
    }

    public static Answer text(String type, String text) {
        return new Answer(200, type, text.getBytes(StandardCharsets.UTF_8), null);
    }

    public static Answer redirect(String location) {
        return new Answer(302, "text/plain", new byte[0], location);
    }

    // endregion

    /** The items of array from offset, at most limit of them. */
    public static JsonArray page(List<JsonObject> items, int offset, int limit) {
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour, chosen from the path, so each image URL shows its own colour. */
    static byte[] png(String path) {
        int rgb = path.hashCode() & 0xFFFFFF;
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2);
        chunk(out, "IHDR", java.util.Arrays.copyOf(header.array(), 13));
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
