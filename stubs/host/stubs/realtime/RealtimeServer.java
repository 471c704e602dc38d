/*
 * Stand-in for the Firebase realtime database the app uses (chat-db.example, chat-users.example and
 * realtime-db.example, all mapped to 127.0.0.2 by stubs/hosts and all serving the same data). For
 * tests and local runs only: one JSON tree in memory, served over HTTPS on 127.0.0.2:443 with the
 * database's REST interface:
 *   GET /<path>.json     that part of the tree (the text null when there is nothing)
 *   PUT /<path>.json     replace it with the body
 *   POST /<path>.json    add the body under a new unique, time-ordered key, answering
 *                        {"name":"<key>"}
 *   PATCH /<path>.json   merge the body's members (keys may be paths like "a/b") into it
 *   DELETE /<path>.json  remove it
 * Nulls and empty objects are not stored, as in the real database. The key pair comes from the JKS
 * key store named by the system property stubs.keystore (default target/stubs.jks, password
 * changeit), which the build makes with keytool.
 */
package stubs.realtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RealtimeServer {

    public static final String HOST = "127.0.0.2";
    public static final int PORT = 443;
    private static final char[] PASSWORD = "changeit".toCharArray();
    // Ascending in ASCII, so keys made later sort after earlier ones.
    private static final String KEY_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static RealtimeServer running;

    private final HttpsServer server; // null when another copy of this class serves the port
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private JsonElement root; // null when the database is empty; guarded by this
    private long lastKeyTime;
    private int keySequence;

    private RealtimeServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts the server, or returns the one already running in this JVM. */
    public static synchronized RealtimeServer start() {
        if (running == null) {
            try {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                running = new RealtimeServer(server);
                server.createContext("/", running::handle);
                server.start();
            } catch (BindException e) {
                // A copy of this class from another class loader (a second Robolectric sandbox)
                // or a standalone run serves the database already: use that one.
                System.err.println("RealtimeServer: " + HOST + ":" + PORT + " is in use, using it");
                running = new RealtimeServer(null);
            } catch (Exception e) {
                throw new IllegalStateException("cannot serve the database on " + HOST + ":" + PORT, e);
            }
        }
        return running;
    }

    /** Stops the server this class started, if any; its data is dropped. */
    public static synchronized void stop() {
        if (running != null && running.server != null) {
            running.server.stop(0);
        }
        running = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Realtime database replacement on https://" + HOST + ":" + PORT);
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        String file = System.getProperty("stubs.keystore", "target/stubs.jks");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.endsWith(".json")) {
                throw new IllegalArgumentException("the path must end in .json");
            }
            List<String> keys = split(path.substring(0, path.length() - ".json".length()));
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            reply = respond(exchange.getRequestMethod(), keys, body);
        } catch (IllegalArgumentException | JsonParseException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e.getMessage()));
            reply = gson.toJson(error);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String respond(String method, List<String> keys, String body) {
        switch (method) {
            case "GET":
                return gson.toJson(get(keys));
            case "PUT":
                set(keys, parse(body));
                return gson.toJson(get(keys));
            case "POST":
                String key = newKey();
                keys.add(key);
                set(keys, parse(body));
                JsonObject name = new JsonObject();
                name.addProperty("name", key);
                return gson.toJson(name);
            case "PATCH":
                JsonElement patch = parse(body);
                if (!patch.isJsonObject()) {
                    throw new IllegalArgumentException("PATCH needs a JSON object");
                }
                for (Map.Entry<String, JsonElement> member : patch.getAsJsonObject().entrySet()) {
                    List<String> path = new ArrayList<>(keys);
                    path.addAll(split(member.getKey()));
                    set(path, member.getValue());
                }
                return gson.toJson(patch);
            case "DELETE":
                set(keys, JsonNull.INSTANCE);
                return "null";
            default:
                throw new IllegalArgumentException("method " + method + " is not supported");
        }
    }

    private JsonElement get(List<String> keys) {
        JsonElement node = root;
        for (String key : keys) {
            node = asObject(node).get(key);
        }
        return node == null ? JsonNull.INSTANCE : node;
    }

    private void set(List<String> keys, JsonElement value) {
        if (keys.isEmpty()) {
            root = prune(value);
            return;
        }
        JsonObject parent = asObject(root);
        root = parent;
        for (String key : keys.subList(0, keys.size() - 1)) {
            JsonObject child = asObject(parent.get(key));
            parent.add(key, child);
            parent = child;
        }
        parent.add(keys.get(keys.size() - 1), value);
        root = prune(root);
    }

    /** The node's children as an object: arrays are keyed by index, other values have none. */
    private static JsonObject asObject(JsonElement node) {
        if (node instanceof JsonObject) {
            return (JsonObject) node;
        }
        JsonObject object = new JsonObject();
        for (int i = 0; node instanceof JsonArray && i < ((JsonArray) node).size(); i++) {
            object.add(String.valueOf(i), ((JsonArray) node).get(i));
        }
        return object;
    }

    /** Drops nulls and objects left empty; returns null when nothing remains of the node. */
    private static JsonElement prune(JsonElement node) {
        if (node == null || node.isJsonNull()) {
            return null;
        }
        if (node.isJsonObject()) {
            JsonObject object = node.getAsJsonObject();
            for (Map.Entry<String, JsonElement> member : new ArrayList<>(object.entrySet())) {
                JsonElement child = prune(member.getValue());
                if (child == null) {
                    object.remove(member.getKey());
                }
            }
            return object.entrySet().isEmpty() ? null : object;
        }
        return node;
    }

    private static JsonElement parse(String body) {
        if (body.trim().isEmpty()) {
            throw new IllegalArgumentException("no data in the request body");
        }
        return new JsonParser().parse(body);
    }

    private String newKey() {
        long now = System.currentTimeMillis();
        if (now > lastKeyTime) {
            lastKeyTime = now;
            keySequence = 0;
        } else {
            keySequence++;
        }
        // 8 characters of milliseconds, 4 of a sequence within the millisecond, 8 random ones
        char[] key = new char[20];
        for (int i = 0; i < key.length; i++) {
            long digit = i < 8 ? lastKeyTime >>> 6 * (7 - i)
                    : i < 12 ? keySequence >>> 6 * (11 - i) : random.nextInt(64);
            key[i] = KEY_CHARS.charAt((int) (digit & 63));
        }
        return new String(key);
    }

    private static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }
}
