/*
 * Robolectric tests of the main screen's side drawer: the account header, the screen each row
 * opens, the support mail and call, and logout. mainWithDrawer signs in, stores a display name,
 * builds the main screen, opens the drawer and drains what the screen started by itself, so click
 * reads only the intent the tapped row starts. Support calls go through the CALL_PHONE request
 * with code 3 and start once the grant arrives. After logout the account fields read empty and the
 * sign-in flow starts at its welcome pager.
 */
package ua.tormero.taxiclient;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ua.tormero.taxiclient.activities.ArchivesOrdersActivity;
import ua.tormero.taxiclient.activities.CurrentOrderActivity;
import ua.tormero.taxiclient.activities.ListCardActivity;
import ua.tormero.taxiclient.activities.LoginActivity;
import ua.tormero.taxiclient.activities.MessageActivity;
import ua.tormero.taxiclient.activities.PersonalUserInformationActivity;
import ua.tormero.taxiclient.activities.ReferralProgramActivity;
import ua.tormero.taxiclient.activities.SettingsActivity;
import ua.tormero.taxiclient.activities.UserAddressActivity;
import ua.tormero.taxiclient.fragments.LoginFragment;
import ua.tormero.taxiclient.fragments.WelcomeFragment;
import ua.tormero.taxiclient.utils.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ua.tormero.taxiclient.TestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Signs in, opens the main screen and its drawer. */
    private static MainActivity mainWithDrawer(String phone, String name) {
        Intent intent = TestSupport.signIn(phone);
        prefs().edit().putString(Constants.USER_NAME, name).commit();
        // The intent from signIn is the one the sign-in flow starts the main screen with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.imageViewMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the main screen started itself
        // Empty loop body: each call drops one intent the main screen started on its own.
        return main;
    }

    private static Intent click(MainActivity main, int id) {
        // The next started activity is read with no idle, so a row must start its screen within
        // the click.
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static Dialog support(MainActivity main) {
        // Support opens a dialog, returned here as the latest one shown.
        main.findViewById(R.id.relativeLayoutMenuSupport).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void drawerShowsTheAccountAndEachRowOpensItsScreen() {
        MainActivity main = mainWithDrawer("507770101", "Olena");
        // The header shows the stored name and the phone with +380 in front.
        assertEquals("Olena +380507770101", ((TextView) main.findViewById(R.id.textViewUserNameDrawerHeader)).getText() + " "
                + ((TextView) main.findViewById(R.id.textViewUserPhoneDrawerHeader)).getText());

        // rows and screens are parallel arrays: row i must open screens[i].
        int[] rows = {R.id.relativeLayoutMenuHome, R.id.relativeLayoutMenuFavorite, R.id.relativeLayoutMenuCurrent,
                R.id.relativeLayoutMenuArchive, R.id.relativeLayoutMenuUserMessage, R.id.relativeLayoutMenuUserCard,
                R.id.relativeLayoutMenuSettings, R.id.relativeLayoutMenuPartnerSystem, R.id.relativeHeaderClickable};
        Class<?>[] screens = {MainActivity.class, UserAddressActivity.class, CurrentOrderActivity.class,
                ArchivesOrdersActivity.class, MessageActivity.class, ListCardActivity.class,
                SettingsActivity.class, ReferralProgramActivity.class, PersonalUserInformationActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Intent opened = click(main, rows[i]);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Only the favorites row, index 1, passes intent_trip, with the value 0.
            assertEquals(i == 1 ? "0" : null, opened.getStringExtra("intent_trip"));
        }

        Intent link = click(main, R.id.paperButtonToBeDriver);
        assertEquals(Intent.ACTION_VIEW + " " + main.getString(R.string.to_be_driver_url), link.getAction() + " " + link.getDataString());

        Dialog dialog = support(main);
        dialog.findViewById(R.id.relativeLayoutMenuSupportMail).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The mail is wrapped in a chooser; the inner SENDTO intent carries the support address
        // and a body starting with the version label.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " " + main.getString(R.string.email_support), mail.getAction() + " " + mail.getData().getSchemeSpecificPart());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith(main.getString(R.string.support_mail_version_app) + " 3.0.194\n"));
        assertTrue(body, body.contains(Utils.getDeviceName() + " (+380507770101)"));
        // Picking mail closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void supportCallsOnlyWithADispatcherNumber() {
        MainActivity main = mainWithDrawer("507770102", "");
        prefs().edit().remove(Constants.CITY_SUPPORT_NUMBER).commit();
        // The last permission request before the tap; the same object afterwards means the tap
        // asked for nothing.
        Object asked = shadowOf(main).getLastRequestedPermission();
        Dialog dialog = support(main);
        dialog.findViewById(R.id.relativeLayoutMenuCallSupport).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertSame(asked, shadowOf(main).getLastRequestedPermission());

        // With a number the call permission is asked for, and the call follows its grant.
        prefs().edit().putString(Constants.CITY_SUPPORT_NUMBER, "+380441234567").commit();
        support(main).findViewById(R.id.relativeLayoutMenuCallSupport).performClick();
        // With a number the tap asks for CALL_PHONE under code 3 and starts no call before the
        // answer.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is set on the shadow and the result delivered by hand, after which the call
        // starts.
        main.onRequestPermissionsResult(3, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+380441234567", call.getAction() + " " + call.getDataString());
    }

    /** A user of Kyiv located in Kyiv: the city's details are stored as for one located elsewhere. */
    @Test
    public void aUserLocatedInTheStoredCityGetsItsDispatcherAndPrices() {
        // open signs in and shows the main screen at these coordinates; the city details are then
        // stored in preferences.
        MainScreenTest.open("507770104", 50.4478, 30.5232, true);
        MainActivity main = MainScreenTest.a;
        waitUntil(() -> "+380440000001".equals(prefs().getString(Constants.CITY_SUPPORT_NUMBER, "")));
        assertEquals("1", prefs().getString(Constants.USER_CITY, ""));
        assertEquals(30, prefs().getInt(Constants.CITY_SERVICE_COST_BABY_CHAIR, 0));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        support(main).findViewById(R.id.relativeLayoutMenuCallSupport).performClick();
        Intent call;
        while (!Intent.ACTION_CALL.equals((call = shadowOf(main).getNextStartedActivity()).getAction())) ;
        // The loop drops started activities until the call intent is found.
        assertEquals("tel:+380440000001", call.getDataString());
    }

    @Test
    public void logoutClearsTheAccountAndSignInShowsAgain() {
        MainActivity main = mainWithDrawer("507770103", "Ivan");
        // Logout starts the sign-in screen and finishes the main one.
        Intent opened = click(main, R.id.relativeLayoutMenuExitApp);
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(main.isFinishing());
        SharedPreferences p = prefs();
        // The account keys hold empty strings rather than being removed: with null as the default,
        // a removed key would read null.
        for (String key : new String[]{Constants.USER_ID, Constants.USER_PASSWORD, Constants.USER_PHONE, Constants.USER_NAME}) {
            assertEquals(key, "", p.getString(key, null));
        }
        assertEquals(0f, p.getFloat(Constants.USER_POINTS, -1f), 0f); // every reader takes a float

        // The welcome pager shows again, then the phone screen; nothing signs in by itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        // The welcome pager comes first; its done button leads to the phone screen, and nothing
        // starts another activity by itself.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof WelcomeFragment);
        login.findViewById(R.id.textViewDone).performClick();
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("LoginFragment") instanceof LoginFragment
                && login.findViewById(R.id.linearLayoutPhoneScreen).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
