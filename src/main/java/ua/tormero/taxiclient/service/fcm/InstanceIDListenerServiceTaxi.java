package ua.tormero.taxiclient.service.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives FCM registration token changes for this app instance.
 */
public class InstanceIDListenerServiceTaxi extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Called on first generation and on every later refresh. The token is only logged and
        // passed on.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("OptimalTaxi", "Refreshed token: " + token);

        // The token goes to a method with an empty body, so nothing leaves the device here.
        sendRegistrationToServer(token);
    }

    /**
     * Sending the token to the server is not implemented.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

}
