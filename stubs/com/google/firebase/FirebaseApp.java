// Stand-in for Firebase common: FirebaseApp (one default app; no background-state events are sent).
package com.google.firebase;

public final class FirebaseApp {

    public interface BackgroundStateChangeListener {
        void onBackgroundStateChanged(boolean background);
    }

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    public void addBackgroundStateChangeListener(BackgroundStateChangeListener listener) {
    }

    public void removeBackgroundStateChangeListener(BackgroundStateChangeListener listener) {
    }
}
