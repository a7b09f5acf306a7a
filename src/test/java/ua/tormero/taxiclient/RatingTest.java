/*
 * Tests for trip rating in both of its forms: the full screen opened from a notification intent,
 * and the dialog started by a push message. Each test signs in, creates a finished order, and
 * opens a screen on extras carrying the order uid and a reference id. It then checks what the test
 * service stored for that order. save taps a button and waits for the toast named by a string
 * resource. refusedTip types a tip, taps Save and returns the error left on the tip field.
 */
package ua.tormero.taxiclient;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import ua.tormero.taxiclient.activities.DialogRatingTrip;
import ua.tormero.taxiclient.activities.RatingTripActivity;
import ua.tormero.taxiclient.service.fcm.FcmListenerServiceTaxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ua.tormero.taxiclient.ArchiveTest.*;
import static ua.tormero.taxiclient.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /** The intent of the rating notification, as FcmListenerServiceTaxi builds it. */
    private static Intent notification(String uid, String referenceId) {
        // The extras use the keys the rating screens read; the uid selects the order and the
        // reference id decides whether the tip part is shown.
        return new Intent(ctx(), RatingTripActivity.class).putExtra("rating_trip_dispatching_order_uid", uid)
                .putExtra("rating_trip_reference_id", referenceId);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static void save(Activity screen, int button, int toast) {
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // Because toasts are reset first, waitToast can only be satisfied by a toast that this
        // click produced.
        waitToast(toast);
    }

    private static String refusedTip(Activity screen, String tip) {
        type(screen, R.id.editTextCountTip, tip);
        screen.findViewById(R.id.buttonRectangleSaveTip).performClick();
        waitUntil(() -> true);
        // String.valueOf turns a missing error into the text "null", so an accepted tip fails the
        // equality checks instead of throwing.
        return String.valueOf(((EditText) screen.findViewById(R.id.editTextCountTip)).getError());
    }

    @Test
    public void ratingNotificationScreenSendsStarsCommentAndTip() throws Exception {
        signIn("501200101");
        // finishedOrder gives the uid of an order that the service can rate and tip.
        String uid = finishedOrder();
        RatingTripActivity screen = open(RatingTripActivity.class, notification(uid, "ref-1"));
        ((RatingBar) screen.findViewById(R.id.ratingBarTrip)).setRating(3);
        type(screen, R.id.floatingEditTextComment, "Slow");
        save(screen, R.id.buttonRectangleSaveRating, R.string.user_comments_add_rating);
        assertEquals("Slow", service().lastRequest("/api/user/archive/rating").getString("comment"));
        assertEquals(3, service().order(uid).getInt("rating"));
        // After a rating is saved, its button is hidden on the full screen, while the tip card
        // stays usable.
        assertFalse(screen.findViewById(R.id.buttonRectangleSaveRating).isShown());

        type(screen, R.id.editTextCountTip, "20");
        save(screen, R.id.buttonRectangleSaveTip, R.string.tip_Pay_succesfull_toast_text);
        // The tip is stored as the text typed, "20".
        assertEquals("20", service().order(uid).getString("tips"));
        assertFalse(screen.findViewById(R.id.cardViewRatingTripTip).isShown());
    }

    @Test
    public void ratingPushOpensTheDialogThatSendsAndCloses() throws Exception {
        signIn("501200102");
        String uid = finishedOrder();
        HashMap<String, String> data = new HashMap<>();
        data.put("msg_type", "4");
        data.put("dispatching_order_uid", uid);
        data.put("reference_id", "ref-2");
        // A data message with these keys is handed straight to the listener service, which should
        // start the rating dialog.
        Robolectric.buildService(FcmListenerServiceTaxi.class).create().get().onMessageReceived(new RemoteMessage(data, "Taxi", "Rate the trip"));
        Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogRatingTrip.class.getName(), pushed.getComponent().getClassName());

        DialogRatingTrip dialog = open(DialogRatingTrip.class, pushed);
        ((RatingBar) dialog.findViewById(R.id.ratingBarTrip)).setRating(4);
        save(dialog, R.id.buttonRectangleSaveRating, R.string.user_comments_add_rating);
        assertEquals(4, service().order(uid).getInt("rating"));
        assertTrue(dialog.isFinishing());

        // The dialog finishes after the rating, so it is rebuilt from the same pushed intent to
        // send the tip.
        dialog = open(DialogRatingTrip.class, pushed);
        type(dialog, R.id.editTextCountTip, "100");
        save(dialog, R.id.buttonRectangleSaveTip, R.string.tip_Pay_succesfull_toast_text);
        assertEquals("100", service().order(uid).getString("tips"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void tipOutsideOneToHundredIsRefusedAndNoReferenceHidesTheTip() throws Exception {
        signIn("501200103");
        String uid = finishedOrder();
        String invalid = ctx().getString(R.string.rating_trip_invalid_field_tip);
        // Both screens receive the same extras, the dialog through setClass, so the same tip rules
        // are checked on each.
        for (Activity screen : new Activity[] {open(RatingTripActivity.class, notification(uid, "ref-3")),
                open(DialogRatingTrip.class, notification(uid, "ref-3").setClass(ctx(), DialogRatingTrip.class))}) {
            // The empty-field message is compared with endsWith, since only its ending is known to
            // be that resource string.
            assertTrue(refusedTip(screen, "").endsWith(ctx().getString(R.string.edit_text_field_not_empty)));
            assertEquals(invalid, refusedTip(screen, "0"));
            assertEquals(invalid, refusedTip(screen, "101"));
            // The value exceeds the int range, and it is still refused with the ordinary message
            // while the screen stays open.
            assertEquals(invalid, refusedTip(screen, "99999999999"));
            assertFalse(screen.isFinishing());
        }
        // None of the refused tips reached the service: the order has no tips key.
        assertFalse(service().order(uid).has("tips"));
        // The reference id given as the text "null" hides the tip card.
        assertFalse(open(RatingTripActivity.class, notification(uid, "null")).findViewById(R.id.cardViewRatingTripTip).isShown());
    }
}
