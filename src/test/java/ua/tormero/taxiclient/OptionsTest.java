/*
 * Robolectric tests of the main screen's order options, each starting from a priced two-point trip
 * built with MainScreenTest's static helpers, so they share its activity, map and fake service. A
 * test changes one option (car class, services, surcharge, booking time, comment, pay type) or the
 * service's cost multiplier, then checks the next body sent to /api/weborders/cost and the price
 * text. Screens opened for a result are built by hand and their result intent is fed back with
 * receiveResult. repriced compares the last cost request by reference, so a test must capture
 * cost() before the action that should send a new one.
 */
package ua.tormero.taxiclient;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import ua.tormero.taxiclient.activities.AdditionalServicesActivity;
import ua.tormero.taxiclient.dialog.AdditionalCostDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ua.tormero.taxiclient.MainScreenTest.*;

/** The order options of the main screen, on a priced trip Khreshchatyk 1 - Velyka Vasylkivska 1. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    static void trip(String phone, double... p) {
        // With no points given the trip runs from Khreshchatyk 1 to Velyka Vasylkivska 1; given
        // points must be four: start lat, lng, stop lat, lng.
        p = p.length > 0 ? p : new double[] {50.4478, 30.5232, 50.4395, 30.519};
        open(phone, p[0], p[1], true);
        MainActivity.updateDataWhenChangeCity(0d, 0d); // options are static: no other test's choices
        // The start is confirmed first, then the stop is pinned and added with To.
        from(p[0], p[1]);
        pin(p[2], p[3]);
        click(R.id.linearLayoutTo);
        // Both route lines being drawn is the sign that the stop has been added.
        TestSupport.waitUntil(() -> map.getPolylines().size() == 2);
        idle();
    }

    static JSONObject cost() {
        // The last cost body the fake received; a new request replaces it with a new object.
        return req("/api/weborders/cost");
    }

    /** Waits for a new price request and its answer on the screen. */
    static void repriced(JSONObject before) {
        // The != compares references, so any new request counts, even one with the same content;
        // the To row being clickable again is taken as the answer having reached the screen.
        TestSupport.waitUntil(() -> cost() != before && a.findViewById(R.id.linearLayoutTo).isClickable());
        idle();
    }

    static Intent result(Activity screen, int button) {
        screen.findViewById(button).performClick();
        idle();
        // The button must close the screen, or it has set no result to return.
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getResultIntent();
    }

    static AlertDialog dialog(int opener) {
        click(opener);
        // Throws a ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @After
    public void standardOptionsAgain() {
        // Runs after each test, pass or fail: options are static, and a multiplier left raised
        // would change the next test's prices.
        MainActivity.updateDataWhenChangeCity(0d, 0d);
        TestSupport.service().setCostMultiplier(1);
    }

    @Test
    public void carClassHeldForASecondIsPricedAndTheRouteIsAnimated() throws Exception {
        trip("501110021");
        Polyline black = map.getPolylines().get(0);
        later(1500);
        // After 1.5 s the first route line is complete with 6 points; the second fills in only
        // later.
        assertEquals(6, black.getPoints().size());
        later(5000);
        assertEquals(6, map.getPolylines().get(1).getPoints().size());

        JSONObject before = cost();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        // At 900 ms the choice has not been priced yet; the request goes out once it has been held
        // for a full second.
        later(900);
        assertSame(before, cost());
        later(100);
        repriced(before);
        assertTrue(cost().getBoolean("premium"));
        // The premium class prices this trip at 120.0 instead of the 60.0 base that the
        // float-tariff test implies.
        assertEquals("120.0 грн", text(R.id.textViewOrderCostNew));
    }

    @Test
    public void servicesComeBackFromTheirScreenAndThePriceTakesThemAndTheSurcharge() throws Exception {
        trip("501110022", 49.8445, 24.0265, 49.83933, 24.05233);
        click(R.id.relativeLayoutServices);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // The services screen is started for request code 101.
        assertEquals(101, asked.requestCode);
        Activity services = Robolectric.buildActivity(AdditionalServicesActivity.class, asked.intent).setup().get();
        for (int id : new int[] {R.id.radioButtonUniversal, R.id.checkBoxAnimal, R.id.checkBoxBabyChair, R.id.checkBoxWillSmoke,
                R.id.checkBoxNonsmokingDriver}) {
            services.findViewById(id).performClick();
        }
        Intent chosen = result(services, R.id.buttonSave);
        // The result carries 14 extras, one per service setting.
        assertEquals(14, chosen.getExtras().size());
        assertFalse(chosen.getBooleanExtra("additional_services_main_activity_i_will_smoke", true));
        JSONObject before = cost();
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, chosen);
        repriced(before);
        // Choosing the universal body moves the car-class pager to item 2.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(cost().getBoolean("wagon") && cost().getBoolean("animal") && !cost().getBoolean("premium"));
        assertEquals("130.9 грн", text(R.id.textViewOrderCostNew));

        click(R.id.relativeLayoutCostNew);
        asked = shadowOf(a).getNextStartedActivityForResult();
        // The surcharge dialog is started for request code 17.
        assertEquals(17, asked.requestCode);
        Activity surcharge = Robolectric.buildActivity(AdditionalCostDialog.class, asked.intent).setup().get();
        // The dialog shows the current price without the currency suffix.
        assertEquals(text(R.id.textViewOrderCostNew), ((TextView) surcharge.findViewById(R.id.textViewPrice)).getText() + " грн");
        // Fifteen taps on plus add 15 here: 130.9 becomes 145.9.
        for (int i = 0; i < 15; i++) {
            surcharge.findViewById(R.id.buttonPlus).performClick();
        }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result(surcharge, R.id.buttonApplyCost));
        assertEquals("145.9 грн", text(R.id.textViewOrderCostNew));

        // A preset amount (here 20) takes the surcharge's place: 145.9 - 15 + 20.
        click(R.id.relativeLayoutCostNew);
        asked = shadowOf(a).getNextStartedActivityForResult();
        surcharge = Robolectric.buildActivity(AdditionalCostDialog.class, asked.intent).setup().get();
        surcharge.findViewById(R.id.relativeLayoutCost20).performClick();
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result(surcharge, R.id.buttonApplyCost));
        assertEquals("150.9 грн", text(R.id.textViewOrderCostNew));
    }

    @Test
    public void bookingTimeUnderTwentyMinutesIsRefusedALaterOneIsPriced() throws Exception {
        trip("501110023");
        // Five minutes ahead must be refused, sixty accepted.
        for (int minutes : new int[] {5, 60}) {
            AlertDialog d = dialog(R.id.relativeLayoutOnTime);
            Calendar at = Calendar.getInstance();
            at.add(Calendar.MINUTE, minutes);
            // Faster is unticked so that the chosen date and time are used.
            if (((CompoundButton) d.findViewById(R.id.checkBoxFaster)).isChecked()) {
                d.findViewById(R.id.relativeLayoutFaster).performClick();
            }
            ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
            ((TimePicker) d.findViewById(R.id.timePicker)).setHour(at.get(Calendar.HOUR_OF_DAY));
            ((TimePicker) d.findViewById(R.id.timePicker)).setMinute(at.get(Calendar.MINUTE));
            JSONObject before = cost();
            ok(d);
            if (minutes == 5) {
                // Too near a time only shows a toast and leaves the booking row hidden.
                assertEquals(a.getString(R.string.date_incurrent), ShadowToast.getTextOfLatestToast());
                assertFalse(visible(R.id.textViewReservationDate));
            } else {
                // Formats as year-month-day hour:minute; the screen adds ":00" seconds and the
                // request puts a T between date and time.
                String when = String.format("%tY-%<tm-%<td %<tH:%<tM", at);
                assertTrue(text(R.id.textViewReservationDate).endsWith(when + ":00"));
                repriced(before);
                assertTrue(cost().getBoolean("reservation"));
                assertEquals(when.replace(' ', 'T') + ":00", cost().getString("required_time"));
            }
        }
    }

    @Test
    public void commentGoesWithThePriceAndPayByCardIsSentToTheService() throws Exception {
        // The user and a card are added before signing in, so the card option is offered
        // (visibility 0 is VISIBLE).
        String user = TestSupport.service().addUser("380501110024", "x");
        TestSupport.service().addCard(user, "4111111111111111");
        trip("501110024");
        AlertDialog d = dialog(R.id.relativeLayoutCommentDriver);
        ((EditText) d.findViewById(R.id.floatingEditTextAddressNote)).setText("Gate 2");
        ok(d);
        // After saving, the row shows the edit label instead of the comment itself.
        assertEquals(a.getString(R.string.edit_comment_for_drive), text(R.id.textViewDriverComment));
        JSONObject before = cost();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
        // As with the car class, the pager change is priced only after a second's hold.
        later(1000);
        repriced(before);
        // The comment may come back with surrounding spaces, hence the trim.
        assertEquals("Gate 2", cost().getString("comment").trim());

        d = dialog(R.id.relativeLayoutPayType);
        assertEquals(0, d.findViewById(R.id.relativeLayoutCard).getVisibility());
        d.findViewById(R.id.relativeLayoutCard).performClick();
        ok(d);
        TestSupport.waitUntil(() -> text(R.id.textViewPayType).equals(a.getString(R.string.tab_two_pay_type_card)));
        // Card is sent and stored as pay type "1".
        assertEquals("1", req("/api/user/edit").getString("pay_type"));
        assertEquals("1", prefs().getString(Constants.USER_PAY_TYPE, ""));
    }

    @Test
    public void floatTariffShowsTheMultiplierAndTheRiseInThePrice() {
        TestSupport.service().setCostMultiplier(1.5);
        trip("501110025");
        assertTrue(visible(R.id.linearLayoutFloatTariff));
        assertEquals("1.5", text(R.id.textViewFloatTariff));
        // A multiplier of 1.5 on the 60.0 base gives 90.0.
        assertEquals("90.0 грн", text(R.id.textViewOrderCostNew));
        click(R.id.relativeLayoutCostNew);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Activity surcharge = Robolectric.buildActivity(AdditionalCostDialog.class, asked.intent).setup().get();
        for (int i = 0; i < 5; i++) {
            surcharge.findViewById(R.id.buttonPlus).performClick();
        }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result(surcharge, R.id.buttonApplyCost));
        // Five taps on plus give 90.0 + 5 = 95.0, and the float-tariff panel is hidden once a
        // surcharge is set.
        assertEquals("95.0 грн", text(R.id.textViewOrderCostNew));
        assertFalse(visible(R.id.linearLayoutFloatTariff));
    }
}
