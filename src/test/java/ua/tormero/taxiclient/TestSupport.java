package ua.tormero.taxiclient;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import taxiservice.TaxiService;
import ua.tormero.taxiclient.activities.LoginActivity;
import ua.tormero.taxiclient.fragments.LoginFragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in service, waiting for the app's background work, a sign-in. */
public class TestSupport {

    /** The stand-in taxi service; call it before any app class is touched. */
    public static TaxiService service() {
        return TaxiService.shared();
    }

    /** Runs the main thread's queued work and waits (up to 15 s) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /**
     * Signs in through the sign-in screen as a user does (phone, the password "sent by SMS"),
     * and returns the intent that opened the main screen.
     */
    public static Intent signIn(String localPhone) {
        service();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("is_showed_welcome_screen_show_v5", true).commit();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> ((TextView) login.findViewById(R.id.textViewPhoneCode)).getText().length() > 1);
        ((EditText) login.findViewById(R.id.editTextPhone)).setText(localPhone);
        login.findViewById(R.id.buttonGetPassword).performClick();
        waitUntil(() -> LoginFragment.isSecondScreenShow);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(service().lastPassword("380" + localPhone));
        login.findViewById(R.id.buttonSignIn).performClick();
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return started[0];
    }
}
