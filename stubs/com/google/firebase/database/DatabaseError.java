// Stand-in for Firebase Realtime Database: DatabaseError (a read the stand-in taxi service refused).
package com.google.firebase.database;

public final class DatabaseError {

    public static final int PERMISSION_DENIED = -3;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException("Firebase Database error: " + message + " (" + code + ")");
    }
}
