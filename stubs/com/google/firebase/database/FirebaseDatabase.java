// Stand-in for Firebase Realtime Database: FirebaseDatabase. References read their node from the
// stand-in taxi service, whatever host the URL names (see DatabaseReference).
package com.google.firebase.database;

public final class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** "https://any-host/users/1/abc" gives the reference to the node users/1/abc. */
    public DatabaseReference getReferenceFromUrl(String url) {
        String path = url;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            path = path.substring(scheme + 3);
        }
        int slash = path.indexOf('/');
        path = slash >= 0 ? path.substring(slash + 1) : "";
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return new DatabaseReference(path);
    }

    public void goOnline() {
    }
}
