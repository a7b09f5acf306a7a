/*
 * Robolectric tests of placing an order, from the main screen through the summary to the search or
 * booking screen, checked against orders stored in the fake TaxiService. Robolectric only records
 * the activities a screen starts, so the helpers build each next screen from the recorded intent
 * and pass results back by hand. main signs in and feeds the start, and optionally the stop,
 * through pick as if the address screens had answered. summary opens OrderConfirmDialog, and
 * placed confirms it and returns the intent main starts next. search chains these steps and, with
 * no stop, goes through inTheCity.
 */
package ua.tormero.taxiclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.liuguangqiang.ripplelayout.RippleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import taxiservice.TaxiService;
import ua.tormero.taxiclient.activities.FindCarActivity;
import ua.tormero.taxiclient.activities.ReservationActivity;
import ua.tormero.taxiclient.dialog.OrderConfirmDialog;
import ua.tormero.taxiclient.views.RippleBackground;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static ua.tormero.taxiclient.TestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * The fake service that TestSupport.service returns; placed orders are read back from it by
     * uid.
     */
    static final TaxiService service = TestSupport.service();
    /**
     * Street names without a house; pick adds the house number separately.
     */
    static final String FROM = "Хрещатик", TO = "Велика Васильківська", UAH = "грн";

    @Test
    public void orderShowsTheSummaryConfirmingPlacesItAndSearchesTheSameAgainIsRefusedBackLeaves() throws Exception {
        MainActivity main = main("501000101", true);
        // Taken before ordering so the summary and the search screen can be compared with it.
        String price = text(main, R.id.textViewOrderCostNew);
        OrderConfirmDialog summary = summary(main);
        assertEquals(FROM + " 1", text(summary, R.id.textViewStartAddress));
        assertEquals(TO + " 45", text(summary, R.id.textViewOnCity));
        assertEquals(main.getString(R.string.tab_services_when_faster), text(summary, R.id.textViewOnTime));
        assertEquals(main.getString(R.string.tab_two_pay_type_cash), text(summary, R.id.textViewPayType));
        assertEquals(price, text(summary, R.id.textViewPriceConfirm));

        Intent find = placed(main, summary);
        FindCarActivity search = buildActivity(FindCarActivity.class, find).setup().get();
        waitUntil(() -> shadowOf(search).peekNextStartedService() != null); // the order's status service
        // Route entry 1 is the stop; its name holds the street only.
        assertEquals(TO, service.order(service.lastOrderUid()).getJSONArray("route").getJSONObject(1).getString("name"));
        assertEquals(FROM + " 1", text(search, R.id.universalTextViewStartStreet));
        assertEquals(price, text(search, R.id.tvOrderCost));
        // The ripple allows going back, which the final back press relies on.
        assertTrue(((RippleLayout) search.findViewById(R.id.ripple)).canBack());
        assertTrue(((RippleBackground) search.findViewById(R.id.contentRippleBackground)).isRippleAnimationRunning());

        FindCarActivity again = buildActivity(FindCarActivity.class, find).setup().get(); // refused: the same order
        // Opening a second search with the same order intent shows this message; its OK button
        // then closes that screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView(), "The same order is already in progress"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        waitUntil(again::isFinishing);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the ripple has opened
        search.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back finishes the search screen once the ripple has opened.
        assertTrue(search.isFinishing());
    }

    @Test
    public void bonusesThatDoNotCoverThePriceAreRefusedAndATapBeforeAnyPriceDoesNothing() throws Exception {
        Intent signedIn = TestSupport.signIn("501000103");
        // Pay type "2" with 10 bonus points, fewer than the price comes to.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Constants.USER_PAY_TYPE, "2").putFloat(Constants.USER_POINTS, 10f).commit();
        for (String price : new String[] {"costService", "orderCost"}) { // as in a new process: no price yet
            // Clears both static price fields by reflection, so the first tap meets no price.
            AssignedCarTest.set(MainActivity.class, price, null);
        }
        MainActivity main = main(signedIn, false);
        pick(main, R.id.linearLayoutEnd, TO, "45", 50.4296, 30.5187);
        main.findViewById(R.id.relativeLayoutOrderNew).performClick(); // before the price has come back
        // Nothing is started while no price is known.
        assertNull(shadowOf(main).getNextStartedActivity());
        waitUntil(() -> text(main, R.id.textViewOrderCostNew).contains(UAH));
        main.findViewById(R.id.relativeLayoutOrderNew).performClick();
        // With the price known, too few bonuses show the error text and still start nothing.
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.empty_bonus_error_text)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bookedOrderIsPlacedShownAndCancelledAndADuplicateIsRefused() throws Exception {
        MainActivity main = main("501000105", true);
        main.findViewById(R.id.relativeLayoutOnTime).performClick();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        // Faster is unticked so the chosen date is used.
        time.findViewById(R.id.checkBoxFaster).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ((DatePicker) time.findViewById(R.id.datePicker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        time.getButton(BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(main, R.id.textViewOrderCostNew).contains(UAH));
        OrderConfirmDialog summary = summary(main);
        String when = text(summary, R.id.textViewOnTime);
        // %tF formats as year-month-day, so the time shown begins with tomorrow's date.
        assertTrue(when, when.startsWith(String.format("%tF ", tomorrow)));

        Intent book = placed(main, summary);
        // The controller is kept so the screen can be recreated below.
        ActivityController<ReservationActivity> booking = buildActivity(ReservationActivity.class, book).setup();
        waitUntil(() -> booking.get().findViewById(R.id.linearLayoutButtons).isShown());
        String uid = service.lastOrderUid();
        assertTrue(service.order(uid).getBoolean("reservation"));
        // The request holds the summary's time with a T in place of the space.
        assertEquals(when.replace(' ', 'T'), service.order(uid).getString("required_time"));
        // Turned, the screen keeps the booked order and sends it no second time.
        ReservationActivity booked = booking.recreate().get();
        waitUntil(() -> true);
        assertTrue(booked.findViewById(R.id.linearLayoutButtons).isShown());

        // A second booking screen built from the same intent finds the order already in progress.
        ReservationActivity twice = buildActivity(ReservationActivity.class, book).setup().get();
        waitUntil(() -> twice.findViewById(R.id.cardReservation).isShown());
        assertEquals(main.getString(R.string.search_car_when_dublicat), text(twice, R.id.textViewReservationText));

        booked.findViewById(R.id.paperButtonCancelOrder).performClick();
        waitUntil(booked::isFinishing);
        // Cancelling closes the order with reason 1.
        assertEquals(1, service.order(uid).getInt("close_reason"));
        shadowOf(main).receiveResult(book, Activity.RESULT_CANCELED, null); // back on the main screen: a new form
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether a shown text under the view contains the text. */
    static boolean shows(View v, String text) {
        // Only shown TextViews count, and contains is case-sensitive.
        boolean found = v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text);
        // Searches depth-first and stops at the first match.
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    static MainActivity main(String phone, boolean withStop) throws Exception {
        // Signs the phone in and continues with the intent sign-in returns.
        return main(TestSupport.signIn(phone), withStop);
    }

    /** The signed-in main screen with a start (and a stop) as the address screens hand them back. */
    static MainActivity main(Intent signedIn, boolean withStop) throws Exception {
        // as in a new process: "in the city" is a static that outlives a main screen
        java.lang.reflect.Field onCity = MainActivity.class.getDeclaredField("onCity");
        onCity.setAccessible(true);
        onCity.set(null, false);
        MainActivity main = buildActivity(MainActivity.class, signedIn).setup().get();
        // Drains every recorded intent, so the next one pick reads is the address screen's.
        while (shadowOf(main).getNextStartedActivity() != null) { } // the location permission request
        pick(main, R.id.linearLayoutStartTrip, FROM, "1", 50.4477, 30.5233);
        if (withStop) {
            pick(main, R.id.linearLayoutEnd, TO, "45", 50.4296, 30.5187);
            // With a stop the trip is priced, so main returns only once the price is shown.
            waitUntil(() -> text(main, R.id.textViewOrderCostNew).contains(UAH));
        }
        return main;
    }

    static void pick(MainActivity main, int row, String street, String house, double lat, double lng) {
        main.findViewById(row).performClick();
        // The row's started intent is handed back as the request, with the street, house and
        // coordinates an address screen would return.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("street", street).putExtra("buildingNumber", house)
                .putExtra("result_select_house_lat", lat).putExtra("result_select_house_lng", lng));
    }

    /** "Order" with a start and no stop asks whether the trip is in the city; "OK" prices it so. */
    static MainActivity inTheCity(MainActivity main) {
        main.findViewById(R.id.relativeLayoutOrderNew).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must be the in-city question; OK accepts a trip within the city.
        assertTrue(shows(ask.getWindow().getDecorView(), main.getString(R.string.end_trip_chech_box_city)));
        ask.getButton(BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(main, R.id.textViewOrderCostNew).contains(UAH));
        return main;
    }

    /** "Order" on the main screen; returns the summary it opens. */
    static OrderConfirmDialog summary(MainActivity main) {
        main.findViewById(R.id.relativeLayoutOrderNew).performClick();
        // Builds the summary from the intent the Order tap started.
        return buildActivity(OrderConfirmDialog.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Confirms the summary; returns the intent the main screen then starts. */
    static Intent placed(MainActivity main, OrderConfirmDialog summary) {
        summary.findViewById(R.id.textViewConfirmOrderButton).performClick();
        // The summary's result is handed to main as the answer to its OrderConfirmDialog request;
        // main then starts the next screen, whose intent is returned.
        shadowOf(main).receiveResult(new Intent(main, OrderConfirmDialog.class),
                shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
        return shadowOf(main).getNextStartedActivity();
    }

    /** Ordered from the main screen and confirmed: the search screen, order placed. */
    static FindCarActivity search(String phone, boolean withStop) throws Exception {
        MainActivity main = withStop ? main(phone, true) : inTheCity(main(phone, false));
        OrderConfirmDialog summary = summary(main);
        // The summary's destination shows the stop, or the in-city label when there is none.
        assertEquals(withStop ? TO + " 45" : main.getString(R.string.end_trip_chech_box_city), text(summary, R.id.textViewOnCity));
        FindCarActivity search = buildActivity(FindCarActivity.class, placed(main, summary)).setup().get();
        waitUntil(() -> shadowOf(search).peekNextStartedService() != null); // the order's status service
        return search;
    }
}
