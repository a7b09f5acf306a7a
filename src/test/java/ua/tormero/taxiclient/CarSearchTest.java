/*
 * Robolectric tests of the car-search screen: cancelling, raising the price, the no-car sheet, and
 * the hand-over to the assigned-car and car-not-found screens. OrderTest.search supplies a search
 * screen whose order is the server's latest, so each test reads its uid back with lastOrderUid. A
 * test sets an order's state on the server and then feeds the matching order-status push through
 * push, so the screen reacts as it would to a real message. Results are checked on the server's
 * copy of the order and on the activities the screens record as started.
 */
package ua.tormero.taxiclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.rey.material.widget.Slider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import taxiservice.TaxiService;
import ua.tormero.taxiclient.activities.CarDetailActivity;
import ua.tormero.taxiclient.activities.CarNotFoundActivity;
import ua.tormero.taxiclient.activities.FindCarActivity;
import ua.tormero.taxiclient.dialog.AdditionalCostDialog;
import ua.tormero.taxiclient.service.fcm.FcmListenerServiceTaxi;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static ua.tormero.taxiclient.OrderTest.search;
import static ua.tormero.taxiclient.OrderTest.shows;
import static ua.tormero.taxiclient.OrderTest.text;
import static ua.tormero.taxiclient.TestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class CarSearchTest {

    /**
     * One server for the whole class, built when the class loads; tests keep apart by reading
     * their own uids.
     */
    static final TaxiService service = TestSupport.service();

    /** The order-status push the service sends (msg_type 3), handed to the app's messaging service. */
    static void push(String uid) throws Exception {
        // The data mirrors the server's current order: its close_reason, the driver's car and
        // phone or the text null when none is assigned, and the price as cost plus add_cost, so
        // cost 60.0 with add_cost 10.0 sends 70.0.
        JSONObject o = service.order(uid), driver = o.optJSONObject("driver");
        String[] pairs = {"msg_type", "3", "dispatching_order_uid", uid, "close_reason", "" + o.getInt("close_reason"),
                "order_car_info", driver == null ? "null" : driver.getString("car"),
                "driver_phone", driver == null ? "null" : driver.getString("phone"),
                "order_cost", "" + (o.getDouble("cost") + o.getDouble("add_cost"))};
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(Constants.USER_ADVERT, "0").commit();
        // A fresh messaging service per push; idling afterwards runs what it posted to the main
        // thread.
        Robolectric.setupService(FcmListenerServiceTaxi.class).onMessageReceived(new RemoteMessage(data, "Taxi", "Order"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps cancel, idles so the confirmation dialog fragment is shown, then taps its positive
     * text; nothing is idled after that, so callers wait for the result.
     */
    static void cancel(FindCarActivity search) {
        search.findViewById(R.id.orderCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("fmCancelDialog"))
                .getDialog().findViewById(R.id.textViewPositive).performClick();
    }

    /** "Raise the price": the surcharge dialog's slider moved to the amount, applied. */
    static void raise(FindCarActivity search, int amount) {
        // The surcharge screen is started for a result: it is built from the recorded intent, its
        // slider set without animation, applied, and its result handed back to the search screen
        // as the system would.
        search.findViewById(R.id.additionalCost).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        AdditionalCostDialog dialog = buildActivity(AdditionalCostDialog.class, open).setup().get();
        ((Slider) dialog.findViewById(R.id.sliderPrice)).setValue(amount, false);
        dialog.findViewById(R.id.buttonApplyCost).performClick();
        shadowOf(search).receiveResult(open, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** The screen started (not the copies every BaseActivity's receiver starts "from a notification"). */
    static Intent started(Activity from, Class<?> screen) {
        // Takes started intents until one matches; skipped ones are consumed, and null is returned
        // when the queue runs out.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(screen.getName()) && !i.getBooleanExtra("is_from_notification", false)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Cancel closes an order still searching, but once a car is found it keeps the screen and the
     * order and shows the call-support message.
     */
    @Test
    public void cancelCancelsAtTheServiceAndClosesButNotOnceACarIsAssigned() throws Exception {
        FindCarActivity search = search("501000201", true);
        String uid = service.lastOrderUid();
        cancel(search);
        waitUntil(() -> service.order(uid).getInt("close_reason") == 1);
        waitUntil(search::isFinishing);

        // Drains the queue of started services so the peek below can only see the new screen's
        // service.
        while (shadowOf(search).getNextStartedService() != null) {
            // the first order's status service, already seen
        }
        // The same intent makes the screen place a new order.
        FindCarActivity again = buildActivity(FindCarActivity.class, search.getIntent()).setup().get();
        waitUntil(() -> shadowOf(again).peekNextStartedService() != null); // its order is placed
        String second = service.lastOrderUid();
        service.carFound(second);
        // The search ripple starts again as the dialog closes; its frames must not move the clock
        // past the time the snackbar is shown.
        ShadowChoreographer.setPaused(true);
        cancel(again);
        waitUntil(() -> shows(again.getWindow().getDecorView(), again.getString(R.string.call_to_support_when_cancel_order)));
        assertFalse(again.isFinishing());
        // The order stays open on the server.
        assertEquals(-1, service.order(second).getInt("close_reason"));
    }

    @Test
    public void inTheCityOrderThenRaisingThePriceSendsTheSurchargeAndShowsTheNewPrice() throws Exception {
        FindCarActivity search = search("501000202", false); // no stop: "in the city?" "OK"
        String uid = service.lastOrderUid();
        assertTrue(service.order(uid).getJSONObject("flags").getBoolean("route_undefined"));
        assertEquals("60.0 " + OrderTest.UAH, text(search, R.id.tvOrderCost));
        // raise, raise again (the new surcharge replaces the old), drop it
        for (int[] step : new int[][] {{10, 70}, {15, 75}, {0, 60}}) {
            raise(search, step[0]);
            assertEquals(step[1] + ".0 " + OrderTest.UAH, text(search, R.id.tvOrderCost));
            // The server's add_cost must equal the latest surcharge, not the sum of them.
            waitUntil(() -> service.order(uid).getDouble("add_cost") == step[0]);
        }
    }

    /**
     * The no-car sheet's refresh places a new order; a second no-car push shows a new sheet whose
     * close button finishes the search.
     */
    @Test
    public void noCarSheetSearchesAgainWithANewOrderOrCloses() throws Exception {
        FindCarActivity search = search("501000203", true);
        String uid = service.lastOrderUid();
        service.noCar(uid);
        push(uid);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.buttonRefresh).performClick();
        waitUntil(() -> !uid.equals(service.lastOrderUid()));
        String second = service.lastOrderUid();
        service.noCar(second);
        push(second);
        // Waits for a dialog other than the first sheet.
        waitUntil(() -> ShadowDialog.getLatestDialog() != sheet);
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewClose).performClick();
        assertTrue(search.isFinishing());
    }

    /**
     * A car found after a surcharge of 10 opens the assigned-car screen with the order's details;
     * a later no-car push leads to the car-not-found screen, whose extra tip resends the same
     * route with the surcharge raised.
     */
    @Test
    public void carFoundOpensTheAssignedCarScreenAndTheNoCarPushResendsWithAHigherTip() throws Exception {
        FindCarActivity search = search("501000204", true);
        String uid = service.lastOrderUid();
        raise(search, 10);
        waitUntil(() -> service.order(uid).getDouble("add_cost") == 10);
        service.carFound(uid);
        push(uid);
        // Skips the copies with is_from_notification that the screens' receivers start.
        Intent found = started(search, CarDetailActivity.class);
        JSONObject driver = service.order(uid).getJSONObject("driver");
        assertEquals(uid, found.getStringExtra("dispatching_order_uid"));
        assertEquals(driver.getString("car"), found.getStringExtra("order_car_info"));
        assertEquals(driver.getString("phone"), found.getStringExtra("driver_phone"));
        // The price the screen passes on includes the surcharge of 10.
        assertEquals("74.5", found.getStringExtra("order_cost"));
        assertTrue(search.isFinishing());

        buildActivity(CarDetailActivity.class, found).setup();
        service.noCar(uid);
        push(uid); // the user taps its notification
        // The screen opened by tapping the order push's notification.
        Intent noCar = shadowOf(AssignedCarTest.posted(0).contentIntent).getSavedIntent();
        CarNotFoundActivity screen = buildActivity(CarNotFoundActivity.class, noCar).setup().get();
        // Text that is not a number is rejected with a toast; 20 is shown as the added cost.
        tip(screen, "1#");
        assertEquals(screen.getString(R.string.additional_cost_dialog_invalid_cost), ShadowToast.getTextOfLatestToast());
        tip(screen, "20");
        assertEquals("20", text(screen, R.id.textViewAddCost));

        screen.findViewById(R.id.paperButtonCancelOrder).performClick();
        // The cancel button starts a search screen; building it places the new order.
        buildActivity(FindCarActivity.class, started(screen, FindCarActivity.class)).setup();
        waitUntil(() -> !uid.equals(service.lastOrderUid()));
        JSONObject first = service.order(uid);
        JSONObject again = service.order(service.lastOrderUid());
        assertEquals(first.getJSONArray("route").toString(), again.getJSONArray("route").toString());
        assertEquals(first.getJSONObject("flags").toString(), again.getJSONObject("flags").toString());
        // The new order keeps the route and flags and adds the 20 to the earlier surcharge.
        assertEquals(first.getDouble("add_cost") + 20, again.getDouble("add_cost"), 0.001);
    }

    static void tip(CarNotFoundActivity screen, String amount) {
        screen.findViewById(R.id.linearLayoutAddCost).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(amount);
        // The amount field is the first child of the dialog's custom frame; after the positive
        // button, idling runs the result, such as the invalid-amount toast.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
