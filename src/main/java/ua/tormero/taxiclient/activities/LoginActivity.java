/*
 * Entry screen that applies a saved language choice, fills in default preference values, records
 * the device language id and then shows either a welcome fragment or the login fragment. A saved
 * welcome-shown flag decides which fragment opens. Once the Done text is tapped, showLoginFragment
 * sets that flag so later launches skip straight to login. The preferences, fragment manager and
 * Done view are static fields filled in by onCreate. The static showLoginFragment depends on them,
 * so it must not run before onCreate or after onDestroy has cleared the view and manager. While
 * login is shown, Back first returns from the login fragment's second screen to its phone field
 * and only then leaves.
 */
package ua.tormero.taxiclient.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.fragments.LoginFragment;
import ua.tormero.taxiclient.fragments.WelcomeFragment;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared with the static showLoginFragment; assigned in onCreate and left in place by
     * onDestroy.
     */
    private static SharedPreferences optimalTaxiPreferences;
    private static SharedPreferences.Editor editorPreferences;

    private static FragmentManager fragmentManager;

    private static TextView textViewDone;

    /**
     * Static handle to the live instance; onDestroy clears it only while it still points at the
     * instance being destroyed, so a newer instance keeps its own reference.
     */
    public static LoginActivity loginActivity;

    /**
     * Becomes true once the login fragment is shown; onBackPressed uses it to decide whether the
     * login fragment handles Back first.
     */
    private static boolean isLoginActivityShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is set, so this has to stay ahead
        // of setContentView or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        loginActivity = this;

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        fragmentManager = getSupportFragmentManager();

        // Maps the saved language id to a locale: 1 to uk-UA, 2 to ru-RU, 3 to en-GB, 4 to pl-PL.
        // Any other id keeps the current locale. This runs before setContentView so the inflated
        // layout already uses the chosen language.
        if (optimalTaxiPreferences != null && optimalTaxiPreferences.contains(Constants.SETTINGS_USER_LANGUAGE_ID)) {
            switch (optimalTaxiPreferences.getInt(Constants.SETTINGS_USER_LANGUAGE_ID, 1)) {
                case 1:
                    changeAppLocale("uk", "UA");
                    break;
                case 2:
                    changeAppLocale("ru", "RU");
                    break;
                case 3:
                    changeAppLocale("en", "GB");
                    break;
                case 4:
                    changeAppLocale("pl", "PL");
                    break;
            }
        }

        setContentView(R.layout.activity_test);

        textViewDone = (TextView) findViewById(R.id.textViewDone);

        textViewDone.setOnClickListener(this);

        if (optimalTaxiPreferences != null) {
            // Each of the two keys is written only when it is missing, empty or holds the literal
            // text "null"; otherwise the stored value is kept.
            if (!optimalTaxiPreferences.contains("prefs_to_be_driver_url")
                    || optimalTaxiPreferences.getString("prefs_to_be_driver_url",
                    "").equals("") || optimalTaxiPreferences.getString("prefs_to_be_driver_url", "").equals("null")) {
                editorPreferences = optimalTaxiPreferences.edit();
                editorPreferences.putString("prefs_to_be_driver_url", getResources().getString(R.string.to_be_driver_url));
                editorPreferences.apply();
            }
            if (!optimalTaxiPreferences.contains("prefs_city_list_temp")
                    || optimalTaxiPreferences.getString("prefs_city_list_temp",
                    "").equals("") || optimalTaxiPreferences.getString("prefs_city_list_temp", "").equals("null")) {
                editorPreferences = optimalTaxiPreferences.edit();
                editorPreferences.putString("prefs_city_list_temp", getResources().getString(R.string.json_city_list_default));
                editorPreferences.apply();
            }
        }

        // Reads the language after any change above, so a saved id of 3 gives "en", which sets the
        // string id "3" and the start id 3. A language outside these four leaves both Constants
        // fields unchanged.
        if (getResources().getConfiguration().locale.getLanguage().equals("uk")) {
            Constants.CONSTANT_PHONE_LOCALE_ID = "1";
            Constants.CONSTANT_PHONE_LOCALE_ID_START = 1;
        }
        if (getResources().getConfiguration().locale.getLanguage().equals("ru")) {
            Constants.CONSTANT_PHONE_LOCALE_ID = "2";
            Constants.CONSTANT_PHONE_LOCALE_ID_START = 2;
        }
        if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
            Constants.CONSTANT_PHONE_LOCALE_ID = "3";
            Constants.CONSTANT_PHONE_LOCALE_ID_START = 3;
        }
        if (getResources().getConfiguration().locale.getLanguage().equals("pl")) {
            Constants.CONSTANT_PHONE_LOCALE_ID = "4";
            Constants.CONSTANT_PHONE_LOCALE_ID_START = 4;
        }

        // Only a stored true flag skips the welcome screen. When the activity is recreated,
        // savedInstanceState is non-null, so no second welcome fragment is added on top of the one
        // the fragment manager restores.
        if (optimalTaxiPreferences != null
                && optimalTaxiPreferences.contains("is_showed_welcome_screen_show_v5")
                && optimalTaxiPreferences.getBoolean("is_showed_welcome_screen_show_v5", false)) {
            showLoginFragment();
        } else {
            isLoginActivityShow = false;
            if (savedInstanceState == null) {
                WelcomeFragment welcomeFragment = WelcomeFragment.newInstance();
                fragmentManager.beginTransaction()
                        .add(R.id.frame_container, welcomeFragment, "PurseFragments").commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewDone:
                showLoginFragment();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isLoginActivityShow) {
            // Back press during the second login step goes back to the phone field instead of
            // closing the activity.
            if (LoginFragment.isSecondScreenShow) {
                LoginFragment.showPhoneField();
                Log.d("OptimalTaxi", "onBackPressed show first Login screen");
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance being destroyed late from wiping fields that
        // a newer instance has already set.
        if (loginActivity == this) {
            loginActivity = null;
            textViewDone = null;
            fragmentManager = null;
        }
    }

    /**
     * Reports isFinishing, which is true once finish has been called, even if onDestroy has not
     * run yet.
     */
    public boolean isActivityDestroyed() {
        return isFinishing();
    }

    public static void showLoginFragment() {
        // Persisting the flag here means every later launch opens directly on the login fragment.
        editorPreferences = optimalTaxiPreferences.edit();
        editorPreferences.putBoolean("is_showed_welcome_screen_show_v5", true);
        editorPreferences.apply();
        isLoginActivityShow = true;
        textViewDone.setVisibility(View.GONE);
        // The tag lookup means repeated calls, such as a second tap on Done, add the login
        // fragment only once.
        if (fragmentManager.findFragmentByTag("LoginFragment") == null) {
            LoginFragment loginFragment = LoginFragment.newInstance();
            fragmentManager.beginTransaction()
                    .add(R.id.frame_container, loginFragment, "LoginFragment").commit();
        }
    }

    private void changeAppLocale(String lang, String country) {
        // Writes the new locale into the shared resources configuration, so strings and layouts
        // looked up after this call use that language.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration conf = getResources().getConfiguration();
        conf.locale = new Locale(lang, country);
        getResources().updateConfiguration(conf, dm);
    }
}
