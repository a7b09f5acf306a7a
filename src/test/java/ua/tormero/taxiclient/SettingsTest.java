/*
 * Tests the settings screen and the screens its rows open: language, city chooser, pay type,
 * advert flag, about, support and the welcome replay. setUp keeps the application context and the
 * app's shared preferences, which the assertions read to confirm what each choice stored. sent
 * reads the same choices from the last edit request that the test service recorded. openSettings
 * reaches Settings the way a user does, through the main screen's drawer, and waits until the city
 * row has replaced its placeholder.
 */
package ua.tormero.taxiclient;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.location.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import ua.tormero.taxiclient.activities.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the settings screen (current language, city and pay type shown) and what its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application context, used for system services and permission shadows.
     */
    private Context app;
    /**
     * The app's own preferences file, where the screens keep the user's language, city, pay type
     * and advert choices.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The service is fetched for its effect before the context and preferences are read.
        TestSupport.service();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Signed in, the main screen opens Settings from its drawer. */
    private SettingsActivity openSettings(String phone) {
        // The intent signIn returns is used to start the main screen in its signed-in state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.signIn(phone)).setup().get();
        click(main, R.id.relativeLayoutMenuSettings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The city row shows a placeholder string until the city is loaded, so waiting for any
        // other text means the screen has its data.
        TestSupport.waitUntil(() -> !text(settings, R.id.textViewSettingsCity).equals(settings.getString(R.string.text_view_city_name)));
        return settings;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each setting is checked at the service through a key of the body of the most recent
     * /api/user/edit request.
     */
    private static String sent(String key) throws Exception {
        return TestSupport.service().lastRequest("/api/user/edit").getString(key);
    }

    @Test
    public void languageFromServiceIsSavedAndApplied() throws Exception {
        SettingsActivity settings = openSettings("501114102");
        assertEquals("Українська", text(settings, R.id.textViewSettingsLanguage));
        click(settings, R.id.relativeLayoutLanguage);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listViewLanguages);
        // The list is filled asynchronously, so the test waits for all five rows before clicking
        // one.
        TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 5);
        // The row at index 3 is stored and sent as "4", and shown as Polski.
        list.performItemClick(list.getChildAt(3), 3, 3);
        TestSupport.waitUntil(() -> "4".equals(prefs.getString(Constants.USER_LANG, "")));
        assertEquals("4", sent("lang"));
        assertEquals("Polski", text(settings, R.id.textViewSettingsLanguage));
        // The resource locale switches at once, not only on the next start.
        assertEquals("pl", settings.getResources().getConfiguration().locale.getLanguage());
        assertEquals(settings.getString(R.string.dialog_message_language_changing), ShadowToast.getTextOfLatestToast());
    }

    /** The phone speaks Ukrainian, so do the countries and cities; the choice and its values are kept. */
    @Test
    @Config(qualifiers = "uk")
    public void cityGroupedByCountryIsSavedWithItsValues() throws Exception {
        SettingsActivity settings = openSettings("501114103");
        assertEquals("Київ", text(settings, R.id.textViewSettingsCity));
        click(settings, R.id.relativeLayoutCity);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        ChooseCityFromCountryActivity choose = Robolectric.buildActivity(ChooseCityFromCountryActivity.class, pick.intent).setup().get();
        ExpandableListView list = choose.findViewById(R.id.expandableListView);
        TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE);
        // With the phone set to Ukrainian, the country groups come back in Ukrainian; group 1 is
        // Poland.
        assertEquals("Польща", list.getExpandableListAdapter().getGroup(1));
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Flat position 2 is the first child of group 1: group 0 (collapsed) is position 0, group
        // 1 is position 1, and its first city follows.
        assertEquals("Варшава", ((TextView) list.getChildAt(2).findViewById(R.id.lblListItem)).getText().toString());

        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        TestSupport.waitUntil(choose::isFinishing);
        // The chooser sends the city to the service itself, before Settings receives its result.
        assertEquals("3", sent("city"));
        shadowOf(settings).receiveResult(pick.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("Варшава", text(settings, R.id.textViewSettingsCity));
        // One string holds the city id, the support number, the baby chair and meeting costs, and
        // the currency, all stored for the chosen city.
        assertEquals("3 +48220000003 10 5 zł", prefs.getString(Constants.USER_CITY, "") + " " + prefs.getString(Constants.CITY_SUPPORT_NUMBER, "")
                + " " + prefs.getInt(Constants.CITY_SERVICE_COST_BABY_CHAIR, 0) + " " + prefs.getInt(Constants.CITY_SERVICE_COST_MEETING, 0)
                + " " + prefs.getString(Constants.CITY_CURRENCY, ""));
        // The next start of the main screen opens at the chosen city.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LatLng at = ((SupportMapFragment) next.getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap().getCameraPosition().target;
        // The camera of a newly started main screen is centred on the chosen city's coordinates.
        assertEquals("52.2297 21.0122", at.latitude + " " + at.longitude);
    }

    @Test
    public void payTypeDialogOffersCardOnlyWithCards() throws Exception {
        SettingsActivity settings = openSettings("501114104");
        assertEquals("Payment type: cash", text(settings, R.id.textViewPayType));
        click(settings, R.id.relativeLayoutPayType);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no cards, the card row is hidden and only adding a card is offered.
        assertEquals(View.GONE, dialog.findViewById(R.id.relativeLayoutCard).getVisibility());
        dialog.findViewById(R.id.relativeLayoutAddCard).performClick();
        assertEquals(ListCardActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A card added on the card page counts from the next start's sign-in.
        TestSupport.service().addCard(TestSupport.service().userId("380501114104"), "4242 42** **** 4242");
        // Building the login screen runs a fresh sign-in, which is how the new card count reaches
        // the preferences.
        Robolectric.buildActivity(LoginActivity.class).setup();
        TestSupport.waitUntil(() -> prefs.getInt(Constants.PREFS_USER_CARD_COUNT, 0) == 1);
        click(settings, R.id.relativeLayoutPayType);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, again.findViewById(R.id.relativeLayoutCard).getVisibility());
        again.findViewById(R.id.relativeLayoutCard).performClick();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing the card stores pay type "1", which is also the value sent to the service.
        TestSupport.waitUntil(() -> "1".equals(prefs.getString(Constants.USER_PAY_TYPE, "")));
        assertEquals("1", sent("pay_type"));
        assertEquals("Payment type: card", text(settings, R.id.textViewPayType));
    }

    @Test
    public void advertsFlagIsSavedAtService() throws Exception {
        TestSupport.signIn("501114105");
        AdvancedSettingsActivity advanced = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        com.rey.material.widget.CheckBox flag = advanced.findViewById(R.id.checkBoxAdvancedSettings);
        // The flag starts checked; one click clears it, and the screen saves and finishes.
        assertTrue(flag.isChecked());
        flag.performClick();
        TestSupport.waitUntil(advanced::isFinishing);
        // The cleared flag is sent as "0" and stored locally as "0".
        assertEquals("0", sent("advert"));
        assertEquals("0", prefs.getString(Constants.USER_ADVERT, ""));
    }

    @Test
    public void aboutShowsNameVersionAndHomePageRefusedOffline() {
        TestSupport.signIn("501114106");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Taxi: order a taxi in a few taps", text(about, R.id.textViewAbout));
        assertEquals("Version 3.0.194", text(about, R.id.textViewAboutInfo));
        click(about, R.id.buttonFlatOtaxi);
        Intent web = shadowOf(about).getNextStartedActivity();
        // With a network, the button opens the home page in an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW + " " + about.getString(R.string.home_page_otaxi), web.getAction() + " " + web.getDataString());

        // Clearing the active network info makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(about, R.id.buttonFlatOtaxi);
        // Offline, no activity starts and a toast explains why.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals(about.getString(R.string.show_message_when_internet_off), ShadowToast.getTextOfLatestToast());
    }

    /** The phone is in Lviv, the main screen takes the user (of Kyiv) there: the call dials Lviv's dispatcher. */
    @Test
    public void supportMailAndCall() {
        // Location permission, an enabled GPS provider and a fresh fix are set before the main
        // screen opens, so it can move the user to Lviv.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location lviv = new Location(LocationManager.GPS_PROVIDER);
        lviv.setLatitude(49.8397);
        lviv.setLongitude(24.0297);
        lviv.setTime(System.currentTimeMillis());
        lm.simulateLocation(lviv);
        SettingsActivity settings = openSettings("501114107");
        // The support number arrives asynchronously with the city change, so the call is not tried
        // before it is stored.
        TestSupport.waitUntil(() -> !prefs.getString(Constants.CITY_SUPPORT_NUMBER, "").isEmpty());
        click(settings, R.id.relativeLayoutSupportMail);
        // The mail intent is wrapped in a chooser, so the real intent is read from EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.email_support), mail.getData().getSchemeSpecificPart());
        // The (?s) flag lets the dots cross lines: the body must contain the app version and then
        // the user's phone in parentheses.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*3\\.0\\.194.*\\(\\+380501114107\\).*"));

        click(settings, R.id.relativeLayoutCallSupport);
        // The first tap only asks for CALL_PHONE; the call starts once the permission result
        // arrives.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is delivered by hand with the permission granted, since Robolectric shows no
        // permission prompt.
        settings.onRequestPermissionsResult(2, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(settings).getNextStartedActivity();
        // The number dialed is Lviv's dispatcher, not Kyiv's, showing that the location choice
        // changed the support number.
        assertEquals(Intent.ACTION_CALL + " tel:+380320000002", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void welcomeReplayGoesThroughPagesAndCloses() {
        TestSupport.signIn("501114108");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.relativeLayoutSlider);
        Intent replay = shadowOf(settings).getNextStartedActivity();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, replay).setup().get();
        ViewPager pager = welcome.findViewById(R.id.wowo_viewpager);
        // Next is tapped five times, with the pager starting at 0. After tap n the page is min(n,
        // 4), and only the fifth tap, on the last page, finishes the screen: the expected text is
        // "1 false" and so on up to "4 false", then "4 true".
        for (int page = 1; page <= 5; page++) {
            click(welcome, R.id.textViewNext);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Math.min(page, 4) + " " + (page == 5), pager.getCurrentItem() + " " + welcome.isFinishing());
        }

        // The same replay intent opens a new welcome screen to check that Close finishes it at
        // once.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, replay).setup().get();
        click(again, R.id.textViewClose);
        assertTrue(again.isFinishing());
    }
}
