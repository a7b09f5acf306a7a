package ua.tormero.taxiclient;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import taxiservice.TaxiService;
import ua.tormero.taxiclient.activities.LoginActivity;
import ua.tormero.taxiclient.fragments.LoginFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ua.tormero.taxiclient.TestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Needs TestSupport.service() to have run first, as each test does before calling it.
     */
    private static LoginActivity start() {
        // With the flag already true, the activity opens on the sign-in form instead of the
        // welcome pages.
        prefs().edit().putBoolean("is_showed_welcome_screen_show_v5", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView code = login.findViewById(R.id.textViewPhoneCode);
        // The phone code is filled in only after queued work runs, so the tests wait for the
        // default +380 before they type a number.
        waitUntil(() -> code.getText().toString().equals("+380"));
        return login;
    }

    /** Types the phone, asks for a password and waits for the answer; returns the toast shown. */
    private static String getPassword(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.editTextPhone)).setText(phone);
        login.findViewById(R.id.buttonGetPassword).performClick();
        // A gone progress bar marks the end of the request, so the toast read next is the answer
        // to this request and not an earlier one.
        waitUntil(() -> login.findViewById(R.id.progressBarLogin).getVisibility() == View.GONE);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void signInByPhoneStoresTheAccountAndLaterStartsSignInBySelf() throws Exception {
        TaxiService service = TestSupport.service();
        LoginActivity login = start();

        // The picker lists the service's countries, typing filters it, a pick sets the code.
        login.findViewById(R.id.textViewPhoneCode).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.country_dialog_rv);
        waitUntil(() -> list.getChildCount() == 3);
        ((EditText) picker.findViewById(R.id.search_edt)).setText("pol");
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertEquals("+48", ((TextView) login.findViewById(R.id.textViewPhoneCode)).getText().toString());
        assertFalse(picker.isShowing());

        assertEquals(text(R.string.login_password_sent_new_user), getPassword(login, "600 777 001"));
        // The service gets the code digits without the plus, followed by the local number without
        // spaces: "48" + "600777001" = "48600777001".
        assertEquals("48600777001", service.lastRequest("/api/user/getpassword").getString("phone"));
        assertTrue(login.findViewById(R.id.linearLayoutPasswordScreen).isShown());
        // Back goes from the password screen to the phone screen, so the same number can be sent
        // again. The second request for a known number gives the old-user message.
        login.onBackPressed();
        assertTrue(login.findViewById(R.id.linearLayoutPhoneScreen).isShown());
        assertEquals(text(R.string.login_password_sent_old_user), getPassword(login, "600 777 001"));

        // Reads the password that the service issued for this number, which is what the user would
        // get by SMS.
        String password = service.lastPassword("48600777001");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonSignIn).performClick();
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda hand the started intent out, because a lambda cannot
        // assign a local variable.
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());

        SharedPreferences p = prefs();
        assertEquals(service.userId("48600777001"), p.getString(Constants.USER_ID, ""));
        assertEquals(password, p.getString(Constants.USER_PASSWORD, ""));
        assertEquals("+48600777001", p.getString(Constants.USER_PHONE, ""));
        // All four values are checked in one string, so a missing key shows up as its -1 default.
        // For example, the expected value is the city followed by "0 0.0 0" (pay type 0, no
        // points, no cards).
        assertEquals(Constants.userData.getCityUser() + " 0 0.0 0", p.getString(Constants.USER_CITY, "") + " " + p.getString(Constants.USER_PAY_TYPE, "")
                + " " + p.getFloat(Constants.USER_POINTS, -1f) + " " + p.getInt(Constants.PREFS_USER_CARD_COUNT, -1));
        String[] keys = {Constants.AUTHORIZATION_DATA_PREFS, Constants.AUTHORIZATION_DATA_PAY_CARD, Constants.AUTHORIZATION_DATA_BONUSES_PREFS};
        String[] kinds = {"cash", "card", "bonus"};
        // Each payment kind (cash, card, bonus) has its own authorization string under its own
        // preference key.
        for (int i = 0; i < 3; i++) {
            assertEquals(TaxiService.authorization("48600777001", password, kinds[i]), p.getString(keys[i], ""));
        }

        // The main screen finishes the sign-in screen.
        Robolectric.buildActivity(MainActivity.class, started[0]).create();
        // Only creating MainActivity finishes the sign-in screen. Starting the intent alone does
        // not.
        assertTrue(login.isFinishing());

        // A later start signs in again by itself.
        Constants.userData = null;
        // The cleared userData has to be rebuilt from the stored account for the check below to
        // pass.
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // getNextStartedActivity removes each intent it returns, so the loop passes over any other
        // started intents (including those with no component) until one opens MainActivity.
        waitUntil(() -> (started[0] = shadowOf(later).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        assertEquals(p.getString(Constants.USER_ID, ""), Constants.userData.getIdUser());
    }

    @Test
    public void getPasswordShowsEachResultCode() {
        TaxiService service = TestSupport.service();
        LoginActivity login = start();
        EditText phone = login.findViewById(R.id.editTextPhone);

        // An empty phone is refused before any call.
        Object before = service.lastRequest("/api/user/getpassword");
        // A phone made only of a space counts as empty.
        phone.setText(" ");
        login.findViewById(R.id.buttonGetPassword).performClick();
        // The same object before and after shows that no new request reached the service.
        assertSame(before, service.lastRequest("/api/user/getpassword"));
        assertEquals(text(R.string.registration_message_invalid_phone), phone.getError().toString());

        // -34: wrong phone.
        assertEquals(text(R.string.registration_message_invalid_phone), getPassword(login, "12"));

        // 2 new user, then 1 old user, then -33 after too many tries.
        assertEquals(text(R.string.login_password_sent_new_user), getPassword(login, "507770002"));
        // One new-user answer and four old-user answers make five accepted requests. The sixth is
        // refused as too many tries.
        for (int i = 0; i < 4; i++) {
            login.onBackPressed();
            assertEquals(text(R.string.login_password_sent_old_user), getPassword(login, "507770002"));
        }
        login.onBackPressed();
        assertEquals(text(R.string.login_many_attempts), getPassword(login, "507770002"));
        // After the refusal the fragment's static flag shows that the password screen is not open.
        assertFalse(LoginFragment.isSecondScreenShow);
    }

    @Test
    public void wrongPasswordIsRefusedAndStoresNothing() {
        TaxiService service = TestSupport.service();
        LoginActivity login = start();
        getPassword(login, "507770003");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("wrong");
        login.findViewById(R.id.buttonSignIn).performClick();
        waitUntil(() -> login.findViewById(R.id.progressBarLogin).getVisibility() == View.GONE);
        assertEquals(text(R.string.login_wrong_password), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.linearLayoutPasswordScreen).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Nothing is stored after a refused password, so USER_ID still gives its "" default.
        assertEquals("", prefs().getString(Constants.USER_ID, ""));

        // A stored account whose password no longer works falls back to the phone screen.
        prefs().edit().putString(Constants.USER_ID, service.userId("380507770003"))
                .putString(Constants.USER_PASSWORD, "old").putString(Constants.USER_PHONE, "+380507770003").commit();
        // Clears earlier toasts so the one read below comes from this start.
        ShadowToast.reset();
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> later.findViewById(R.id.progressBarLogin).getVisibility() == View.GONE);
        assertEquals(text(R.string.login_wrong_password), ShadowToast.getTextOfLatestToast());
        // The refused stored password leaves the new activity on the phone screen and starts
        // nothing.
        assertTrue(later.findViewById(R.id.linearLayoutPhoneScreen).isShown());
        assertNull(shadowOf(later).getNextStartedActivity());
    }
}
