/*
 * Replacement for the old Firebase Android client (com.firebase.client), written from this app's
 * calls and providing only those: it talks to the realtime database's REST interface over HTTPS.
 * setValue PUTs <url>.json, push() makes a child with a new time-ordered key, and a child listener
 * polls GET <url>.json every 500 ms and reports the differences. All network work runs on one
 * background thread; listeners are called on the Android main looper.
 */
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Firebase {

    private static final long POLL_MILLIS = 500;
    // Ascending in ASCII, so keys made later sort after earlier ones.
    private static final String KEY_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final ScheduledExecutorService NETWORK =
            Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, "firebase-network");
                thread.setDaemon(true);
                return thread;
            });
    private static final List<Poller> POLLERS = new CopyOnWriteArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastKeyTime;
    private static int keySequence;

    private final String url;

    public Firebase(String url) {
        // The Firebase client itself rejects a malformed URL with an exception; this stub takes
        // any string and only strips its trailing slashes.
        this.url = url.replaceAll("/+$", "");
    }

    /** Nothing to set up: the replacement needs no context. */
    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String path) {
        StringBuilder child = new StringBuilder(url);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                // The Firebase client throws for a key that contains '.', '#', '$', '[' or ']';
                // this stub accepts every key and percent-encodes each path segment instead.
                child.append('/').append(encode(key));
            }
        }
        return new Firebase(child.toString());
    }

    /** A child under a new unique key that sorts after the keys made before it. */
    public Firebase push() {
        return child(newKey());
    }

    /** Writes the value (a Map, String, number, Boolean, List or simple bean; null removes). */
    public void setValue(Object value) {
        String json = GSON.toJson(value);
        // The Firebase client applies a write locally and raises its listeners' events at once,
        // and offers a CompletionListener to report the result. Here nothing is seen until the PUT
        // has gone through and a poller reads it back, and a failed write is only logged.
        NETWORK.execute(() -> {
            try {
                request("PUT", json);
            } catch (IOException | RuntimeException e) {
                Log.w("Firebase", "setValue on " + url + " failed", e);
            }
        });
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Poller poller = new Poller(listener);
        POLLERS.add(poller);
        // The Firebase client receives changes pushed over one open connection. This stub rereads
        // the whole location on each round, 500 ms after the previous round ends, so a change that
        // is undone within one interval raises no event at all.
        poller.future =
                NETWORK.scheduleWithFixedDelay(poller, 0, POLL_MILLIS, TimeUnit.MILLISECONDS);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        for (Poller poller : POLLERS) {
            if (poller.listener == listener && poller.location.equals(url)) {
                poller.cancel();
            }
        }
    }

    private static synchronized String newKey() {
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
                    : i < 12 ? keySequence >>> 6 * (11 - i) : RANDOM.nextInt(64);
            key[i] = KEY_CHARS.charAt((int) (digit & 63));
        }
        return new String(key);
    }

    private static String encode(String key) {
        try {
            return URLEncoder.encode(key, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String request(String method, String body) throws IOException {
        boolean root = url.indexOf('/', url.indexOf("//") + 2) < 0;
        URL target = new URL(url + (root ? "/.json" : ".json"));
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            try (InputStream in = stream) {
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            String reply = text.toString("UTF-8");
            if (status >= 400) {
                throw new StatusException(method + " " + target + ": HTTP " + status + " " + reply);
            }
            return reply;
        } finally {
            connection.disconnect();
        }
    }

    /** Parses JSON into Map, List, String, Long (whole numbers), Double, Boolean or null. */
    static Object parse(String json) {
        return wholeNumbers(GSON.fromJson(json, Object.class));
    }

    @SuppressWarnings("unchecked")
    private static Object wholeNumbers(Object value) {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                entry.setValue(wholeNumbers(entry.getValue()));
            }
        } else if (value instanceof List) {
            ((List<Object>) value).replaceAll(Firebase::wholeNumbers);
        } else if (value instanceof Double && (Double) value == Math.rint((Double) value)
                && Math.abs((Double) value) < 1e15) {
            return ((Double) value).longValue();
        }
        return value;
    }

    private static class StatusException extends IOException {
        StatusException(String message) {
            super(message);
        }
    }

    /** Polls this location for one listener and posts what changed among its children. */
    private final class Poller implements Runnable {
        final ChildEventListener listener;
        final String location = url;
        volatile boolean active = true;
        volatile ScheduledFuture<?> future;
        private Map<String, Object> known = new TreeMap<>(); // touched on the network thread only

        Poller(ChildEventListener listener) {
            this.listener = listener;
        }

        void cancel() {
            active = false;
            POLLERS.remove(this);
            if (future != null) {
                future.cancel(false);
            }
        }

        @Override
        public void run() {
            if (!active) {
                cancel(); // removed before its future was known
                return;
            }
            Map<String, Object> children;
            try {
                children = DataSnapshot.children(parse(request("GET", null)));
            } catch (StatusException e) {
                cancel();
                // The Firebase client calls onCancelled when the server refuses the read. Here any
                // HTTP status of 400 or more cancels the listener, and it stops polling.
                post(() -> listener.onCancelled(new FirebaseError(e.getMessage())));
                return;
            } catch (IOException | RuntimeException e) {
                return; // not reachable yet, or a bad answer: try again on the next round
            }
            List<Runnable> events = new ArrayList<>();
            for (Map.Entry<String, Object> old : known.entrySet()) {
                if (!children.containsKey(old.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(old.getKey(), old.getValue());
                    events.add(() -> listener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : children.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                String before = previous;
                if (!known.containsKey(child.getKey())) {
                    events.add(() -> listener.onChildAdded(snapshot, before));
                } else if (!Objects.equals(known.get(child.getKey()), child.getValue())) {
                    events.add(() -> listener.onChildChanged(snapshot, before));
                }
                previous = child.getKey();
            }
            known = children;
            if (!events.isEmpty()) {
                post(() -> {
                    for (Runnable event : events) {
                        if (active) {
                            event.run();
                        }
                    }
                });
            }
        }

        private void post(Runnable task) {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
