package ua.tormero.taxiclient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import com.github.mrengineer13.snackbar.SnackBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.model.GeoStreet;
import ua.tormero.taxiclient.model.LoginCountry;

public class Utils {

    /**
     * Lower-case hex SHA-512 of the UTF-8 bytes. The stand-in server computes the same.
     */
    public static String getSHA512(String text) {
        return hex("SHA-512", text);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String getMD5(String text) {
        return hex("MD5", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when a network is connected.
     */
    public static boolean checkConnectionOnClickButton(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the text in a SnackBar inside the given layout (it must be a ViewGroup) for the given
     * number of milliseconds.
     */
    public static void showSnackBar(String text, View layout, short duration) {
        new SnackBar.Builder(layout.getContext(), layout)
                .withMessage(text)
                .withDuration(duration)
                .show();
    }

    /**
     * Manufacturer and model, e.g. "samsung SM-G930F"; the model alone when it already starts
     * with the manufacturer.
     */
    public static String getDeviceName() {
        if (Build.MODEL.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase())) {
            return Build.MODEL;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Language code of the current configuration ("uk", "ru", "en", ...).
     */
    public static String getCurrentPhoneLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Locale of the user's city, looked up by the city id (pref Constants.USER_CITY) in the city
     * list that getCities stores in Constants.PREFS_CITY_LIST ([{"id","lat","lng","locale"}, ...]).
     * Returns "" when the city is not in the list.
     */
    public static String cityLocale(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        String cityId = preferences.getString(Constants.USER_CITY, "");
        try {
            JSONArray cities = new JSONArray(preferences.getString(Constants.PREFS_CITY_LIST, "[]"));
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                if (city.getString("id").equals(cityId)) {
                    return city.getString("locale");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Display form of an upper-cased street name: every word lower-cased with a capital first
     * letter ("ВУЛИЦЯ ХРЕЩАТИК" -> "Вулиця Хрещатик").
     */
    public static String getStreetName(Context context, String streetName) {
        char[] chars = streetName.toLowerCase().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i == 0 || Character.isWhitespace(chars[i - 1])) {
                chars[i] = Character.toUpperCase(chars[i]);
            }
        }
        return new String(chars);
    }

    // True if at least one street in the list has a house
    public static boolean hasHouses(List<GeoStreet> streets) {
        for (GeoStreet s : streets) {
            if (s.getStreetHouse().size() > 0) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Flag drawable of the country, 0 when there is none.
     */
    public static int getFlagDrawableResId(LoginCountry country) {
        switch (country.getIso().toUpperCase()) {
            case "UA":
                return R.drawable.flag_ua;
            case "PL":
                return R.drawable.flag_pl;
            case "LT":
                return R.drawable.flag_lt;
            default:
                return 0;
        }
    }
}
