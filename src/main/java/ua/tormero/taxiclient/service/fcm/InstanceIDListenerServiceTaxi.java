package ua.tormero.taxiclient.service.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.client.JsonClient;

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
        // Called on first generation and on every later refresh.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("OptimalTaxi", "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Keeps the token where the app reads it (Constants.GCMToken, sent by the password request and
     * the profile edit; the user_gcm_tocen preference, sent by sign-in) and sends it to the server
     * with the stored profile. Before sign-in the server refuses that call, and sign-in sends it.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Constants.GCMToken = token;
        SharedPreferences optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        optimalTaxiPreferences.edit().putString(Constants.USER_GCM_TOCEN, token).commit();
        JsonClient.editUserProfile(
                optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                optimalTaxiPreferences.getString(Constants.USER_NAME, ""),
                optimalTaxiPreferences.getString(Constants.USER_LANG, ""),
                optimalTaxiPreferences.getString(Constants.USER_CITY, ""),
                optimalTaxiPreferences.getString(Constants.USER_ADVERT, ""),
                token,
                optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, ""),
                optimalTaxiPreferences.getString(Constants.USER_EMAIL, ""),
                optimalTaxiPreferences.getString(Constants.USER_BIRTHDAY, ""));
    }

}
