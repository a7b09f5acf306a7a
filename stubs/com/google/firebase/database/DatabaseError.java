// Stand-in for Firebase Realtime Database: DatabaseError. The stand-in never cancels a read, so none
// is ever made; the type is here for ValueEventListener.onCancelled.
package com.google.firebase.database;

public final class DatabaseError {

    private DatabaseError() {
    }

    public RuntimeException toException() {
        return new RuntimeException("Firebase Database error");
    }
}
