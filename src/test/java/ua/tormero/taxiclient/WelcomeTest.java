package ua.tormero.taxiclient;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import taxiservice.TaxiService;
import ua.tormero.taxiclient.activities.LoginActivity;
import ua.tormero.taxiclient.fragments.LoginFragment;
import ua.tormero.taxiclient.fragments.WelcomeFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void firstStartShowsWelcomeAndSkipOpensSignIn() {
        TaxiService.shared();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof WelcomeFragment);

        activity.findViewById(R.id.textViewDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("LoginFragment") instanceof LoginFragment);
    }
}
