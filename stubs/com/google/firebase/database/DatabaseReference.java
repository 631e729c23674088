// Stand-in for Firebase Realtime Database's reference: one path of the in-memory tree.
package com.google.firebase.database;

import java.util.Arrays;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        this(db, path.isEmpty() ? new String[0] : path.split("/"));
    }

    DatabaseReference(FirebaseDatabase db, String[] path) {
        super(db, path, null, null);
    }

    public DatabaseReference child(String key) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = key;
        return new DatabaseReference(db, childPath);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(path, FirebaseDatabase.GSON.toJsonTree(value));
        // Every write succeeds here; Firebase can instead pass a DatabaseError, for example when
        // security rules deny it.
        if (listener != null) db.mainHandler.post(() -> listener.onComplete(null, this));
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
