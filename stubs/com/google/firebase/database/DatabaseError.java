// Stand-in for Firebase Realtime Database's error, reported to onCancelled and CompletionListener.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
