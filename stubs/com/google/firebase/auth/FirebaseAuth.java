// Stand-in for Firebase Auth: FirebaseAuth. signInWithCustomToken succeeds for any non-empty token
// (the user id is derived from the token) and fails for an empty one; auth-state and id-token
// listeners are called on the main thread once when added and on every sign-in or sign-out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public interface IdTokenListener {
        void onIdTokenChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();
    private final List<IdTokenListener> idTokenListeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseApp getApp() {
        return FirebaseApp.getInstance();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return new Task<>(new IllegalArgumentException("Given String is empty or null"));
        }
        // The token is never verified: equal tokens give the same name-based UUID as uid, while
        // the real service reads the uid from the signed token.
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString());
        notifyListeners();
        // The user is set before this already complete task is returned, whereas the real task
        // completes later after a server round trip.
        return new Task<>(null);
    }

    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        authStateListeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        authStateListeners.remove(listener);
    }

    public void addIdTokenListener(IdTokenListener listener) {
        idTokenListeners.add(listener);
        post(listener);
    }

    public void removeIdTokenListener(IdTokenListener listener) {
        idTokenListeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : authStateListeners) {
            post(listener);
        }
        for (IdTokenListener listener : idTokenListeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (authStateListeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    private void post(final IdTokenListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (idTokenListeners.contains(listener)) {
                    listener.onIdTokenChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
