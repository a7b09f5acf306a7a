// Stand-in for Firebase Realtime Database: DatabaseReference. The value listeners of a node are served
// by one background thread that GETs <taxi.server.url>/firebase/<path> from the stand-in taxi service
// about once a second and calls onDataChange on the main thread with the first answer and whenever
// the node's text changes; as on one real connection, all of them get the same snapshots, and a
// listener added later gets the current one first. A failed connection or an error status is retried.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DatabaseReference {

    private static final String TAG = "FirebaseDatabase";
    private static final List<Poller> POLLERS = new ArrayList<>();

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Segments are joined as given, with no check: Firebase's child() throws a
        // DatabaseException for a path holding '.', '#', '$', '[' or ']', while this stub accepts
        // it.
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (POLLERS) {
            for (Poller poller : POLLERS) {
                if (poller.path.equals(path)) {
                    poller.add(listener);
                    return listener;
                }
            }
            Poller poller = new Poller(path);
            poller.add(listener);
            POLLERS.add(poller);
            poller.start();
        }
        return listener;
    }

    /**
     * The poller thread and its polling go on after the last listener of a node is removed, while
     * the Firebase SDK stops listening to a node once no listener is left on it.
     */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (POLLERS) {
            for (Poller poller : POLLERS) {
                if (poller.path.equals(path)) {
                    poller.listeners.remove(listener);
                }
            }
        }
    }

    /** The stand-in keeps no connection, so there is nothing to do on disconnect. */
    public void onDisconnect() {
    }

    private static final class Poller extends Thread {

        final String path;
        final List<ValueEventListener> listeners = new CopyOnWriteArrayList<>();
        private volatile DataSnapshot last;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Poller(String path) {
            this.path = path;
            setDaemon(true);
            setName("firebase-database " + path);
        }

        void add(final ValueEventListener listener) {
            listeners.add(listener);
            final DataSnapshot snapshot = last;
            if (snapshot != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.contains(listener)) {
                            listener.onDataChange(snapshot);
                        }
                    }
                });
            }
        }

        @Override
        public void run() {
            String base = System.getProperty("taxi.server.url", "https://service.example");
            while (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            String lastText = null;
            while (true) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + "/firebase/" + path).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    String text = connection.getResponseCode() < 400 ? read(connection.getInputStream()) : null;
                    connection.disconnect();
                    if (text != null && !text.equals(lastText)) {
                        DataSnapshot snapshot = DataSnapshot.fromJson(lastSegment(path), text);
                        lastText = text;
                        deliver(snapshot);
                    }
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "read of " + path + " failed, retrying: " + e);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private void deliver(final DataSnapshot snapshot) {
            last = snapshot;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ValueEventListener listener : listeners) {
                        listener.onDataChange(snapshot);
                    }
                }
            });
        }

        private static String lastSegment(String path) {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        private static String read(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        }
    }
}
