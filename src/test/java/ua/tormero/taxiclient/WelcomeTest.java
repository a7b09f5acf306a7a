/*
 * Robolectric tests of the welcome walkthrough that LoginActivity shows on a first start. The Done
 * button skips straight to the sign-in fragment. The Next button moves through five pager pages,
 * with the page dots tracking the current page, and on the last page it opens sign-in instead.
 * After the walkthrough has been passed once, a new start within the same test opens sign-in at
 * once.
 */
package ua.tormero.taxiclient;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import taxiservice.TaxiService;
import ua.tormero.taxiclient.activities.LoginActivity;
import ua.tormero.taxiclient.fragments.LoginFragment;
import ua.tormero.taxiclient.fragments.WelcomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void firstStartShowsWelcomeAndSkipOpensSignIn() {
        TaxiService.shared();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the main looper so that queued fragment transactions are committed before the
        // fragment manager is asked.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof WelcomeFragment);

        // Done leaves the walkthrough from its first page.
        activity.findViewById(R.id.textViewDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("LoginFragment") instanceof LoginFragment);
    }

    @Test
    public void nextPagesOnToSignInAndLaterStartsGoStraightToSignIn() {
        TaxiService.shared();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.wowo_viewpager);
        LinearLayout dots = activity.findViewById(R.id.viewPagerCountDots);
        // The pager has five pages and there is one dot per page.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        // Each Next moves one page on. For example, after the first click item 1 is current, dot 1
        // is selected and dot 0 is unselected again.
        for (int page = 1; page < 5; page++) {
            activity.findViewById(R.id.textViewNext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(R.drawable.dot_selected, shadowOf(((ImageView) dots.getChildAt(page)).getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.dot_unselected, shadowOf(((ImageView) dots.getChildAt(page - 1)).getDrawable()).getCreatedFromResId());
        }
        // On page 4, the last one, Next opens the sign-in fragment instead of moving the pager.
        activity.findViewById(R.id.textViewNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("LoginFragment") instanceof LoginFragment);

        // A second start in the same test skips the walkthrough, so reaching its end recorded it
        // as seen.
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LoginFragment);
    }
}
