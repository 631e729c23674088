// Stand-in for Firebase Realtime Database: a small in-memory tree database, seeded from stubs/data/firebase.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FirebaseDatabase {
    /** The data file that holds what the server keeps and the app never writes. */
    public static String seedFile = "stubs/data/firebase.json";
    private static FirebaseDatabase instance;

    static final Gson GSON = new Gson();
    private final AtomicLong pushCounter = new AtomicLong(System.currentTimeMillis() * 1000);
    private final List<Query.Registration> registrations = new ArrayList<>();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    JsonObject root;

    private FirebaseDatabase(JsonObject root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            // Data comes from the seed file, or an empty tree if it can't be read, instead of from
            // a server connection.
            instance = new FirebaseDatabase(load());
        }
        return instance;
    }

    /** Drops every write and starts again from the data file. */
    public static synchronized void reset() {
        instance = null;
    }

    private static JsonObject load() {
        try (Reader reader = new FileReader(seedFile)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            return new JsonObject();
        }
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    String pushKey() {
        return "-" + pushCounter.incrementAndGet();
    }

    synchronized JsonElement read(String[] path) {
        JsonElement node = root;
        for (String key : path) {
            if (!node.isJsonObject()) return JsonNull.INSTANCE;
            node = node.getAsJsonObject().get(key);
            if (node == null) return JsonNull.INSTANCE;
        }
        return node;
    }

    synchronized void write(String[] path, JsonElement value) {
        JsonObject node = root;
        for (int i = 0; i < path.length - 1; i++) {
            JsonElement next = node.get(path[i]);
            if (next == null || !next.isJsonObject()) {
                next = new JsonObject();
                node.add(path[i], next);
            }
            node = next.getAsJsonObject();
        }
        String key = path[path.length - 1];
        // An empty object is stored here, and parents emptied by a removal stay; Firebase keeps no
        // empty nodes, so both read back as null there.
        if (value == null || value.isJsonNull()) node.remove(key);
        else node.add(key, value);
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            if (registration.touchedBy(path)) registration.notifyListener();
        }
    }

    synchronized void register(Query.Registration registration) {
        registrations.add(registration);
    }
}
