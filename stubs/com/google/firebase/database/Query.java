// Stand-in for Firebase Realtime Database's query: the children whose named field equals one value.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final String[] path;
    private final String orderBy;
    private final JsonPrimitive equalTo;

    Query(FirebaseDatabase db, String[] path, String orderBy, JsonPrimitive equalTo) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, new JsonPrimitive(value));
    }

    public Query equalTo(double value) {
        return new Query(db, path, orderBy, new JsonPrimitive(value));
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot();
        db.mainHandler.post(() -> listener.onDataChange(snapshot));
    }

    /**
     * onCancelled is never called here, whereas Firebase calls it when the listener loses
     * permission to read.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration registration = new Registration(listener);
        db.register(registration);
        registration.notifyListener();
        return listener;
    }

    DataSnapshot snapshot() {
        DatabaseReference ref = new DatabaseReference(db, path);
        JsonElement value = db.read(path).deepCopy();
        // Children keep their stored order; Firebase sorts them by the orderByChild field, which
        // this stub uses only to match equalTo.
        if (equalTo == null || !value.isJsonObject()) return new DataSnapshot(ref, value);
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
            if (equalTo.equals(field(entry.getValue()))) result.add(entry.getKey(), entry.getValue());
        }
        return new DataSnapshot(ref, result);
    }

    private JsonElement field(JsonElement child) {
        return child.isJsonObject() ? child.getAsJsonObject().get(orderBy) : null;
    }

    class Registration {
        private final ValueEventListener listener;

        Registration(ValueEventListener listener) {
            this.listener = listener;
        }

        boolean touchedBy(String[] written) {
            for (int i = 0; i < Math.min(written.length, path.length); i++) {
                if (!written[i].equals(path[i])) return false;
            }
            return true;
        }

        void notifyListener() {
            final DataSnapshot snapshot = snapshot();
            db.mainHandler.post(() -> listener.onDataChange(snapshot));
        }
    }
}
