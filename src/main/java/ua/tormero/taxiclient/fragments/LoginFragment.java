/*
 * Runs phone sign-in through three background tasks: GetCountryAsyncTask fills the country code
 * picker, GetPasswordAsyncTask requests a one-time password, and AuthorizationAsyncTask signs in.
 * onClick, or the stored-account path in onCreateView, sets the phone and password fields before a
 * task starts, and the tasks read them off the main thread. Views, activity and preferences sit in
 * static fields that onCreateView sets and onDestroy clears, so the static methods called by the
 * picker and LoginActivity work only while the view exists. A successful sign-in saves the account
 * and three Authorization header values before opening MainActivity.
 */
package ua.tormero.taxiclient.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.activities.ChooseCityFromCountryActivity;
import ua.tormero.taxiclient.MainActivity;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.dialog.CountryPhoneListDialog;
import ua.tormero.taxiclient.model.Country;
import ua.tormero.taxiclient.model.LoginCountry;
import ua.tormero.taxiclient.model.UserData;
import ua.tormero.taxiclient.utils.Utils;

/**
 * Sign-in by phone. The first screen takes the phone (country code from CountryPhoneListDialog)
 * and asks the service for a one-time password; the second screen takes that password and signs
 * in. A stored account (user id and password in preferences) signs in again by itself.
 * Uses layout: fragment_login.xml
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Read by LoginActivity.onBackPressed: while the password screen shows, Back goes to the
     * phone screen through showPhoneField.
     */
    public static boolean isSecondScreenShow = false;

    /**
     * Host activity for Toasts, resources and the picker dialog; null from onDestroy until the
     * next onCreateView.
     */
    private static Activity activity;
    /**
     * Holds the stored account: onCreateView reads it to decide on automatic sign-in,
     * AuthorizationAsyncTask reads the push token from it, and saveUserData writes it.
     */
    private static SharedPreferences optimalTaxiPreferences;

    /**
     * Static so that changeCountryPhoneCode and showPhoneField, which are called without an
     * instance, can reach the views; valid only between onCreateView and onDestroy.
     */
    private static LinearLayout linearLayoutPhoneScreen, linearLayoutPasswordScreen;
    private static TextView textViewPhoneCode;
    private static EditText editTextPhone, editTextPassword;
    private static ProgressBar progressBarLogin;
    /**
     * Each button is disabled while its request runs and enabled again when the reply arrives.
     */
    private Button buttonGetPassword, buttonSignIn;

    /**
     * Kept so that changeCountryPhoneCode can dismiss the picker; replaced by each
     * showCountryDialog call.
     */
    private static CountryPhoneListDialog countryPhoneListDialog;
    /**
     * Empty until a country request succeeds; onClick uses its size to choose between opening the
     * picker and fetching again.
     */
    private List<LoginCountry> loginCountryList = new ArrayList<>();

    /**
     * Phone with its code, digits only ("380501234567"), as getPassword and userAutorisation
     * send it.
     */
    private String phone;
    /**
     * Plain password, either trimmed from editTextPassword or read back from preferences;
     * saveUserData stores it and getAuthorizationData hashes it.
     */
    private String password;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so that a later instance starts on the phone screen, since a static field outlives
        // this fragment.
        isSecondScreenShow = false;
        // Nulling the static references makes the null checks in changeCountryPhoneCode skip calls
        // that arrive after the fragment is gone.
        activity = null;
        optimalTaxiPreferences = null;
        linearLayoutPhoneScreen = null;
        linearLayoutPasswordScreen = null;
        textViewPhoneCode = null;
        editTextPhone = null;
        editTextPassword = null;
        progressBarLogin = null;
        countryPhoneListDialog = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Set before any task starts, because every onPostExecute uses activity for its messages.
        activity = getActivity();
        optimalTaxiPreferences = activity.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        linearLayoutPhoneScreen = (LinearLayout) view.findViewById(R.id.linearLayoutPhoneScreen);
        linearLayoutPasswordScreen = (LinearLayout) view.findViewById(R.id.linearLayoutPasswordScreen);
        textViewPhoneCode = (TextView) view.findViewById(R.id.textViewPhoneCode);
        editTextPhone = (EditText) view.findViewById(R.id.editTextPhone);
        editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
        progressBarLogin = (ProgressBar) view.findViewById(R.id.progressBarLogin);
        buttonGetPassword = (Button) view.findViewById(R.id.buttonGetPassword);
        buttonSignIn = (Button) view.findViewById(R.id.buttonSignIn);

        textViewPhoneCode.setOnClickListener(this);
        buttonGetPassword.setOnClickListener(this);
        buttonSignIn.setOnClickListener(this);

        // Cleared here too, since the static flag may still be true from an earlier instance.
        isSecondScreenShow = false;

        // A stored account signs in again without asking: the order calls need Constants.userData,
        // which only userAutorisation sets.
        if (!optimalTaxiPreferences.getString(Constants.USER_ID, "").equals("")
                && !optimalTaxiPreferences.getString(Constants.USER_PASSWORD, "").equals("")
                && !optimalTaxiPreferences.getString(Constants.USER_PHONE, "").equals("")) {
            // Stored as "+380501234567" by saveUserData; stripping non-digits gives
            // "380501234567", the form the phone field holds, and AuthorizationAsyncTask adds the
            // "+" back.
            phone = optimalTaxiPreferences.getString(Constants.USER_PHONE, "").replaceAll("[^0-9]", "");
            password = optimalTaxiPreferences.getString(Constants.USER_PASSWORD, "");
            // Hidden while the automatic sign-in runs; if it fails, AuthorizationAsyncTask shows
            // the phone screen again.
            linearLayoutPhoneScreen.setVisibility(View.GONE);
            new AuthorizationAsyncTask().execute();
        }

        // Always loaded at start with showDialog false, so only the default code is filled in and
        // no picker opens.
        new GetCountryAsyncTask(false).execute();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewPhoneCode:
                // A non-empty list means an earlier fetch succeeded; otherwise the fetch runs
                // again and opens the picker itself once the list arrives.
                if (loginCountryList.size() > 0) {
                    showCountryDialog();
                } else {
                    new GetCountryAsyncTask(true).execute();
                }
                break;
            case R.id.buttonGetPassword:
                // An empty phone is refused before any call.
                if (editTextPhone.getText().toString().replaceAll("[^0-9]", "").length() == 0) {
                    editTextPhone.setError(getResources().getString(R.string.registration_message_invalid_phone));
                    return;
                }
                // Example: code "+380" and field "(050) 123-45-67" give "380501234567"; if no code
                // is shown yet, only the field's digits are used.
                phone = (textViewPhoneCode.getText().toString() + editTextPhone.getText().toString()).replaceAll("[^0-9]", "");
                new GetPasswordAsyncTask().execute();
                break;
            case R.id.buttonSignIn:
                // A whitespace-only entry is refused, and the same trimmed text becomes password.
                if (editTextPassword.getText().toString().trim().length() == 0) {
                    editTextPassword.setError(getResources().getString(R.string.login_wrong_password));
                    return;
                }
                password = editTextPassword.getText().toString().trim();
                new AuthorizationAsyncTask().execute();
                break;
        }
    }

    private void showCountryDialog() {
        // A new dialog is built each time from the current list.
        countryPhoneListDialog = new CountryPhoneListDialog(activity, loginCountryList);
        countryPhoneListDialog.show();
    }

    /**
     * Called by CountryPhoneListDialog when a country is picked: its code goes before the phone
     * field, and the picker closes.
     */
    public static void changeCountryPhoneCode(LoginCountry country) {
        if (textViewPhoneCode != null) {
            textViewPhoneCode.setText(country.getPhoneCode());
        }
        if (countryPhoneListDialog != null) {
            countryPhoneListDialog.dismiss();
        }
    }

    /**
     * Back from the password screen: the phone screen shows again.
     */
    public static void showPhoneField() {
        isSecondScreenShow = false;
        // Needs onCreateView to have run, as these views are used without null checks; the
        // password text is cleared so the password screen starts empty next time.
        linearLayoutPasswordScreen.setVisibility(View.GONE);
        linearLayoutPhoneScreen.setVisibility(View.VISIBLE);
        editTextPassword.setText("");
    }

    private static void showPasswordField() {
        // True tells LoginActivity that Back should return to the phone screen, and keeps a failed
        // sign-in from showing the phone screen again.
        isSecondScreenShow = true;
        linearLayoutPhoneScreen.setVisibility(View.GONE);
        linearLayoutPasswordScreen.setVisibility(View.VISIBLE);
    }

    /**
     * The Authorization header value for one pay type ("cash", "card" or "bonus"):
     * "Basic " + Base64 of "phone:SHA-512(password):kind". The three differ only by the kind.
     */
    private static String getAuthorizationData(String phone, String password, String kind) {
        // Example: phone "380501234567" and kind "cash" give "380501234567:<SHA-512 of
        // password>:cash"; getBytes uses the platform default charset.
        String credentials = phone + ":" + Utils.getSHA512(password) + ":" + kind;
        // NO_WRAP keeps the Base64 text on one line, as a header value needs.
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Keeps what the other screens read from preferences after a sign-in.
     */
    private void saveUserData(UserData userData) {
        SharedPreferences.Editor editorPreferences = optimalTaxiPreferences.edit();
        // User id, password and phone are the three keys that onCreateView checks for automatic
        // sign-in.
        editorPreferences.putString(Constants.USER_ID, userData.getIdUser());
        editorPreferences.putString(Constants.USER_PASSWORD, password);
        // The "+" is restored here; onCreateView strips it again when reading.
        editorPreferences.putString(Constants.USER_PHONE, "+" + phone);
        editorPreferences.putString(Constants.USER_NAME, userData.getNameUser());
        editorPreferences.putString(Constants.USER_LANG, userData.getLangUser());
        editorPreferences.putString(Constants.USER_CITY, userData.getCityUser());
        editorPreferences.putString(Constants.USER_ADVERT, userData.getUserAdvert());
        editorPreferences.putString(Constants.USER_EMAIL, userData.getEmail());
        editorPreferences.putString(Constants.USER_BIRTHDAY, userData.getBirthday());
        editorPreferences.putString(Constants.USER_PAY_TYPE, userData.getPayType());
        editorPreferences.putFloat(Constants.USER_POINTS, userData.getUserPoints());
        editorPreferences.putInt(Constants.PREFS_USER_CARD_COUNT, userData.getCardCount());
        // Only a value of 1 counts as having an avatar; any other number is stored as false.
        editorPreferences.putBoolean(Constants.PREFS_IS_HAVE_AVATAR, userData.getHasAvatar() == 1);
        // All three header values are built now from phone and the plain password, so later
        // requests need only read them.
        editorPreferences.putString(Constants.AUTHORIZATION_DATA_PREFS, getAuthorizationData(phone, password, "cash"));
        editorPreferences.putString(Constants.AUTHORIZATION_DATA_PAY_CARD, getAuthorizationData(phone, password, "card"));
        editorPreferences.putString(Constants.AUTHORIZATION_DATA_BONUSES_PREFS, getAuthorizationData(phone, password, "bonus"));
        // apply updates the in-memory preferences at once and writes to disk later, so
        // MainActivity, started right after, already sees these values.
        editorPreferences.apply();
    }

    /**
     * ISO country code from the country's locale: "uk" gives "UA", "pl" gives "PL".
     */
    private static String getIso(String locale) {
        // Any other locale is only upper-cased, so "en" gives "EN".
        if (locale.equals("uk")) {
            return "UA";
        }
        return locale.toUpperCase();
    }

    /**
     * Builds the picker list from the countries' phone codes the service sends. The code of the
     * country matching the phone's language (or the first one) goes before the phone field.
     */
    private class GetCountryAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * True when the user tapped the code, so the picker opens once the list loads.
         */
        private boolean showDialog;
        private List<Country> countryList;

        GetCountryAsyncTask(boolean showDialog) {
            this.showDialog = showDialog;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or empty list is treated as failure in onPostExecute.
            countryList = JsonClient.getCountryList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment may be detached by the time the reply comes; then no view or resource
            // is touched.
            if (!isAdded()) {
                return;
            }
            if (countryList != null && countryList.size() > 0) {
                // Cleared so that a repeated fetch does not add the countries twice.
                loginCountryList.clear();
                LoginCountry defaultCountry = null;
                for (Country country : countryList) {
                    LoginCountry loginCountry = new LoginCountry();
                    loginCountry.setName(ChooseCityFromCountryActivity.getCurrentCountryName(country, activity));
                    loginCountry.setIso(getIso(country.getCountryLocale()));
                    // Example: "380" and "+380" both become "+380".
                    loginCountry.setPhoneCode("+" + country.getCountryPhoneCode().replace("+", ""));
                    loginCountryList.add(loginCountry);
                    // Only the first country whose locale starts with the phone's locale becomes
                    // the default.
                    if (defaultCountry == null && country.getCountryLocale().startsWith(Utils.getCurrentPhoneLocale(activity))) {
                        defaultCountry = loginCountry;
                    }
                }
                if (defaultCountry == null) {
                    // countryList was non-empty, so the list has at least one entry here.
                    defaultCountry = loginCountryList.get(0);
                }
                // A code already shown, from the picker or an earlier fetch, is kept; a lone "+"
                // counts as empty.
                if (textViewPhoneCode.getText().toString().replace("+", "").equals("")) {
                    textViewPhoneCode.setText(defaultCountry.getPhoneCode());
                }
                if (showDialog) {
                    showCountryDialog();
                }
            } else if (showDialog) {
                Toast.makeText(activity, activity.getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
        }
    }

    private class GetPasswordAsyncTask extends AsyncTask<Void, Void, Void> {

        private String passwordStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarLogin.setVisibility(View.VISIBLE);
            // Keeps a second tap from starting another request before this one answers.
            buttonGetPassword.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            passwordStatus = JsonClient.getPassword(phone, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isAdded()) {
                return;
            }
            // Progress and button are restored before any status is handled, whatever the outcome.
            progressBarLogin.setVisibility(View.GONE);
            buttonGetPassword.setEnabled(true);
            // "1" and "2" both mean the password was sent, to a known and to a new user.
            if (passwordStatus == null) {
                Toast.makeText(activity, activity.getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            } else if (passwordStatus.equals(Constants.GET_PASSWORD_MESSAGE_OK_OLD_USER)) {
                Toast.makeText(activity, activity.getResources().getString(R.string.login_password_sent_old_user), Toast.LENGTH_LONG).show();
                showPasswordField();
            } else if (passwordStatus.equals(Constants.GET_PASSWORD_MESSAGE_OK_NEW_USER)) {
                Toast.makeText(activity, activity.getResources().getString(R.string.login_password_sent_new_user), Toast.LENGTH_LONG).show();
                showPasswordField();
            } else if (passwordStatus.equals(Constants.GET_PASSWORD_MESSAGE_INVALID_PHONE)) {
                // The error is set on the field as well as shown as a Toast.
                editTextPhone.setError(activity.getResources().getString(R.string.registration_message_invalid_phone));
                Toast.makeText(activity, activity.getResources().getString(R.string.registration_message_invalid_phone), Toast.LENGTH_LONG).show();
            } else if (passwordStatus.equals(Constants.GET_PASSWORD_MESSAGE_MANY_ATTEMPTS)) {
                Toast.makeText(activity, activity.getResources().getString(R.string.login_many_attempts), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Signs in with phone and password; on "200" keeps the account and opens MainActivity, which
     * finishes LoginActivity.
     */
    private class AuthorizationAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * "200" means signed in, "401" a wrong password; null or anything else is shown as a
         * service error.
         */
        private String authorizationStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarLogin.setVisibility(View.VISIBLE);
            buttonSignIn.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The phone goes with "+" in front, as saved; the push token is an empty string when
            // none is stored.
            authorizationStatus = JsonClient.userAutorisation("+" + phone, password,
                    optimalTaxiPreferences.getString(Constants.USER_GCM_TOCEN, ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isAdded()) {
                return;
            }
            progressBarLogin.setVisibility(View.GONE);
            buttonSignIn.setEnabled(true);
            if (authorizationStatus != null && authorizationStatus.equals("200")) {
                // saveUserData also reads the phone and password fields, so they still hold the
                // values just sent.
                saveUserData(Constants.userData);
                // Reset before leaving, so LoginActivity no longer treats Back as a return to the
                // phone screen.
                isSecondScreenShow = false;
                startActivity(new Intent(activity, MainActivity.class));
            } else {
                if (authorizationStatus != null && authorizationStatus.equals("401")) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.login_wrong_password), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
                }
                // A failed automatic sign-in falls back to the phone screen.
                if (!isSecondScreenShow) {
                    // When the password screen is showing, it stays as it is so the user can enter
                    // the password again.
                    linearLayoutPhoneScreen.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
