/*
 * Robolectric tests that drive the taxi client's address screens against a TaxiService handle: the
 * start-address search, the destination search over recent and favourite addresses, the map
 * picker, and the refusals each of them makes. Each test signs in with its own phone, builds a
 * screen from the intent its caller started, types into the search field and clicks list rows
 * through small helpers, then checks the result intent and the request bodies the service
 * recorded. The helpers move the main looper's clock by hand with idle, so debounced searches and
 * map lookups fire at known times. The rows helper lays out a RecyclerView so that its child views
 * exist before their texts are read.
 */
package ua.tormero.taxiclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.rey.material.widget.Slider;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import taxiservice.TaxiService;
import ua.tormero.taxiclient.activities.NewStreetEndActivity;
import ua.tormero.taxiclient.activities.NewStreetStartActivity;
import ua.tormero.taxiclient.activities.UserLocationActivity;
import ua.tormero.taxiclient.client.JsonClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.tormero.taxiclient.TestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {

    /**
     * The lastRequest calls on this handle return the JSON bodies the screens sent, including the
     * "_query" parameters and the "route" arrays checked below.
     */
    private final TaxiService service = TestSupport.service();

    @Test
    public void startAddressIsSearchedChosenAndShownOnTheMainScreen() throws Exception {
        // Signs in and places a GPS fix on the first house of Хрещатик, so the main screen has a
        // location and a city before any trip is built.
        MainActivity main = openMain("501230901");
        // The start row opens the search screen for a result with request code 102; the end row in
        // the next test uses 103.
        main.findViewById(R.id.linearLayoutStartTrip).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, request.requestCode);
        // The search screen is built from the exact intent the main screen started, so any extras
        // the main screen put on it reach it.
        final NewStreetStartActivity screen = Robolectric.buildActivity(NewStreetStartActivity.class, request.intent).setup().get();
        // The nearby list fills from the current location before anything is typed.
        waitUntil(() -> rows(screen, R.id.recyclerViewNearby).contains("Хрещатик, 1"));

        type(screen, "Хрещ");
        // The search is debounced. At 300 ms after typing, the street list is still hidden. After
        // a further 700 ms (1000 ms in all), the autocomplete request goes out with the typed text
        // as its address parameter.
        idle(300);
        assertFalse(screen.findViewById(R.id.recyclerViewStreets).isShown()); // still typing
        idle(700);
        waitUntil(() -> rows(screen, R.id.recyclerViewStreets).contains("Хрещатик"));
        assertEquals("Хрещ", service.lastRequest("/api/autocomplete").getJSONObject("_query").getString("address"));
        // The street results leave the nearby list alone: its first row is still the current
        // house.
        assertEquals("Хрещатик, 1", rows(screen, R.id.recyclerViewNearby).get(0));

        // Picking a street turns the list into that street's houses. The list shows eight of them.
        click(screen, R.id.recyclerViewStreets, "Хрещатик");
        assertEquals(8, rows(screen, R.id.recyclerViewStreets).size());
        type(screen, "Хрещатик, 2");
        // The text after the comma filters the houses by prefix: "2" keeps only 22 and 26 out of
        // the eight.
        assertEquals(Arrays.asList("Хрещатик, 22", "Хрещатик, 26"), rows(screen, R.id.recyclerViewStreets));
        click(screen, R.id.recyclerViewStreets, "Хрещатик, 22");
        ((EditText) screen.findViewById(R.id.editTextEntrance)).setText("3");
        ((EditText) screen.findViewById(R.id.editTextComment)).setText("Ring twice");
        // Done finishes the screen with the street, the house, the coordinates and the comment as
        // separate extras.
        screen.findViewById(R.id.buttonStreetDone).performClick();

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Хрещатик", result.getStringExtra("street"));
        assertEquals("22", result.getStringExtra("buildingNumber"));
        assertEquals("3", result.getStringExtra("apartment"));
        // The latitude is the one the service holds for house 22, not the device fix of house 1.
        assertEquals(50.44421, (Double) result.getExtras().get("result_select_house_lat"), 1e-9);
        assertEquals("Ring twice", result.getStringExtra("result_select_comment"));

        // The result is handed back under the original intent. The main screen then reprices the
        // trip, and the cost request is the sign that it took the result. The start row joins
        // street and house with a space, not with the comma the search list uses.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitUntil(() -> service.lastRequest("/api/weborders/cost") != null);
        assertEquals("Хрещатик 22", text(main, R.id.universalTextViewStartStreet));
    }

    @Test
    public void destinationFromRecentAddressesIsAddedPricedAndRouted() throws Exception {
        MainActivity main = openMain("501230902");
        // A past order puts its stops into the history list. The favourite added next is the one
        // entry the favourites list should show.
        pastTrip();
        JsonClient.addFavoriteAddress(pref(Constants.USER_ID), pref(Constants.USER_PASSWORD), "Work", "Велика Васильківська", "72", "", "", "1", "1",
                50.4263, 30.5186, false, true);
        // A start result built by hand, with street, house and coordinates, is given to the main
        // screen as if the search screen had returned it.
        Intent start = new Intent().putExtra("street", "Хрещатик").putExtra("buildingNumber", "1")
                .putExtra("result_select_house_lat", 50.4477).putExtra("result_select_house_lng", 30.5233);
        main.findViewById(R.id.linearLayoutStartTrip).performClick();
        // getNextStartedActivity takes the intent the start-row click just started, so this result
        // answers that request.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, start);
        idle(0);

        main.findViewById(R.id.linearLayoutEnd).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(103, request.requestCode);
        final NewStreetEndActivity screen = Robolectric.buildActivity(NewStreetEndActivity.class, request.intent).setup().get();
        // Waiting for both counts at once keeps the test from reading one list while the other is
        // still loading.
        waitUntil(() -> rows(screen, R.id.recyclerViewHistory).size() == 2 && rows(screen, R.id.recyclerViewFavorites).size() == 1);
        assertEquals(Arrays.asList("Велика Васильківська, 72"), rows(screen, R.id.recyclerViewFavorites));

        // This filter applies at once, with no debounce wait. Only the matching past stop stays,
        // and the favourite, which does not match, leaves an empty list.
        type(screen, "Волод");
        assertEquals(Arrays.asList("Володимирська, 33"), rows(screen, R.id.recyclerViewHistory));
        assertEquals(0, rows(screen, R.id.recyclerViewFavorites).size());
        click(screen, R.id.recyclerViewHistory, "Володимирська, 33");
        ((EditText) screen.findViewById(R.id.editTextComment)).setText("Big bag");
        screen.findViewById(R.id.buttonStreetDone).performClick();

        // The destination result uses the same extra keys as the start result.
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(screen.isFinishing());
        assertEquals("Володимирська", result.getStringExtra("street"));
        assertEquals("33", result.getStringExtra("buildingNumber"));
        assertEquals(50.45094, (Double) result.getExtras().get("result_select_house_lat"), 1e-9);
        assertEquals("Big bag", result.getStringExtra("result_select_comment"));

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The route polyline is awaited before the stop list is read.
        final SupportMapFragment map = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map);
        waitUntil(() -> !map.getGoogleMap().getPolylines().isEmpty());
        ListView stops = (ListView) main.findViewById(R.id.listViewAddress);
        // The stop list holds only destinations, not the start, so a single destination gives a
        // count of 1.
        assertEquals(1, stops.getCount());
        assertEquals("Володимирська 33", ((TextView) stops.getAdapter().getView(0, null, stops)
                .findViewById(R.id.universalTextViewEndStreet)).getText().toString());
        // The price label ends in the currency once the main screen has priced the route. The last
        // point of the route it sent is the chosen destination.
        waitUntil(() -> text(main, R.id.textViewOrderCostNew).endsWith("грн"));
        JSONArray route = service.lastRequest("/api/weborders/cost").getJSONArray("route");
        assertEquals("Володимирська", route.getJSONObject(route.length() - 1).getString("name"));
    }

    @Test
    public void housesFilterAndNothingFound() throws Exception {
        // Only a sign-in here: the search screen is opened on its own, without the main screen.
        TestSupport.signIn("501230903");
        // The favourite is saved with the literal text "null" as its house, which the list must
        // not show.
        JsonClient.addFavoriteAddress(pref(Constants.USER_ID), pref(Constants.USER_PASSWORD), "Square", "Майдан Незалежності", "null", "", "", "1", "1",
                50.4501, 30.5241, false, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewStreetStartActivity.class);
        final NewStreetStartActivity screen = Robolectric.buildActivity(NewStreetStartActivity.class, intent).setup().get();
        // A favourite stored without a house shows no "null".
        waitUntil(() -> rows(screen, R.id.recyclerViewFavorites).contains("Майдан Незалежності, "));

        // A query that matches no street shows the nothing-found text and hides the street list.
        // The favourite, which does not match, is filtered out too.
        type(screen, "Qqqzz");
        idle(700);
        waitUntil(() -> screen.findViewById(R.id.textViewNonStreet).isShown());
        assertFalse(screen.findViewById(R.id.recyclerViewStreets).isShown());
        assertEquals(0, rows(screen, R.id.recyclerViewFavorites).size());

        // A street alone is no address: "nothing found", and the screen stays.
        type(screen, "Володим");
        idle(700);
        waitUntil(() -> rows(screen, R.id.recyclerViewStreets).contains("Володимирська"));
        click(screen, R.id.recyclerViewStreets, "Володимирська");
        type(screen, "Володимирська, 1");
        // The prefix "1" keeps houses 1, 17 and 101, in that order.
        assertEquals(Arrays.asList("Володимирська, 1", "Володимирська, 17", "Володимирська, 101"), rows(screen, R.id.recyclerViewStreets));
        screen.findViewById(R.id.buttonStreetDone).performClick();
        assertTrue(screen.findViewById(R.id.textViewNonStreet).isShown());
        assertFalse(screen.isFinishing());

        // The favourite without a house returns an empty house number.
        type(screen, "");
        click(screen, R.id.recyclerViewFavorites, "Майдан Незалежності, ");
        screen.findViewById(R.id.buttonStreetDone).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Майдан Незалежності", result.getStringExtra("street"));
        assertEquals("", result.getStringExtra("buildingNumber"));
        // With a default of 0, a missing latitude extra would fail this check rather than throw.
        assertEquals(50.4501, result.getDoubleExtra("result_select_house_lat", 0), 1e-9);
    }

    @Test
    public void mapPickFindsTheAddressOffersMoreStreetsAndSaves() throws Exception {
        TestSupport.signIn("501230904");
        // The search screen gets the start coordinates under the extra keys the main screen uses.
        Intent fromMain = new Intent(RuntimeEnvironment.getApplication(), NewStreetStartActivity.class)
                .putExtra("main_activity_intent_user_lat_to_street", 50.4477)
                .putExtra("main_activity_intent_user_lng_to_street", 30.5233);
        NewStreetStartActivity search = Robolectric.buildActivity(NewStreetStartActivity.class, fromMain).setup().get();
        search.findViewById(R.id.buttonStreetOnMap).performClick();
        // The map button starts the picker for a result. Its intent is kept so the picker's result
        // can be returned to the same request later.
        ShadowActivity.IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
        final UserLocationActivity picker = Robolectric.buildActivity(UserLocationActivity.class, request.intent).setup().get();

        // The camera stops at the start point: after a second the address there is looked up.
        idle(1000);
        waitUntil(() -> text(picker, R.id.textViewUserLocationStreet).equals("Хрещатик 1"));
        // Before the slider is moved, the lookup sends a radius "r" of 100.
        assertEquals("100", service.lastRequest("/api/geodata/search").getJSONObject("_query").getString("r"));

        ((Slider) picker.findViewById(R.id.sliderRadius)).setValue(300, false);
        assertEquals("300 m", text(picker, R.id.textViewRadiusValue));
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.supportMapFragment)).getGoogleMap().performDrag(new LatLng(50.4445, 30.521));
        idle(1000);
        waitUntil(() -> text(picker, R.id.textViewUserLocationStreet).equals("бульвар Тараса Шевченка 1"));
        assertEquals("300", service.lastRequest("/api/geodata/search").getJSONObject("_query").getString("r"));

        // The more-streets icon appears once an address has been found there.
        assertTrue(picker.findViewById(R.id.imageViewMoreStreets).isShown());
        picker.findViewById(R.id.imageViewMoreStreets).performClick();
        idle(0);
        // The other streets are listed in a dialog. The test waits for more than one row, then
        // scans from row 1, skipping row 0, for the house it wants.
        final ListView list = (ListView) ((android.support.v4.app.DialogFragment) picker.getSupportFragmentManager()
                .findFragmentByTag("")).getDialog().findViewById(R.id.listViewLanguages);
        waitUntil(() -> list.isShown() && list.getCount() > 1);
        int row = 1;
        while (row < list.getCount() && !rowText(list, row).equals("Хрещатик 22")) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(0);
        // A row picked in the dialog replaces the address the picker shows.
        assertEquals("Хрещатик 22", text(picker, R.id.textViewUserLocationStreet));

        // Saving goes through the ripple, which fires only after its animation has been drawn.
        tap((RippleView) picker.findViewById(R.id.rippleViewSaveStreet));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Хрещатик", result.getStringExtra("street"));
        assertEquals("22", result.getStringExtra("buildingNumber"));
        assertEquals(50.44421, (Double) result.getExtras().get("result_select_house_lat"), 1e-9);

        // The search screen takes the map's choice as its own.
        shadowOf(search).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The search field takes the picked house as "street, house". Done then returns the map's
        // longitude for that house.
        assertEquals("Хрещатик, 22", ((EditText) search.findViewById(R.id.editTextStreetSearch)).getText().toString());
        search.findViewById(R.id.buttonStreetDone).performClick();
        assertEquals(30.52181, shadowOf(search).getResultIntent().getDoubleExtra("result_select_house_lng", 0), 1e-9);
    }

    @Test
    public void unresolvedPlaceIsRefused() {
        TestSupport.signIn("501230905");
        // The user's city point is set to coordinates where the service finds no address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserLocationActivity.class)
                .putExtra(Constants.INTENT_LATITUDE_USER_CITY, 50.30)
                .putExtra(Constants.INTENT_LONGITUDE_USER_CITY, 30.30);
        final UserLocationActivity picker = Robolectric.buildActivity(UserLocationActivity.class, intent).setup().get();
        idle(1000);
        waitUntil(() -> text(picker, R.id.textViewUserLocationStreet).equals("Address not found"));
        // With nothing found, there are no other streets to offer.
        assertFalse(picker.findViewById(R.id.imageViewMoreStreets).isShown());

        // Saving with no address is refused: the picker stays open, a toast asks for a street, and
        // the label turns into a prompt to move the map.
        tap((RippleView) picker.findViewById(R.id.rippleViewSaveStreet));
        assertFalse(picker.isFinishing());
        assertEquals("Choose the street", ShadowToast.getTextOfLatestToast());
        assertEquals("Move the map to choose the address", text(picker, R.id.textViewUserLocationStreet));
    }

    /**
     * Builds the row through the adapter with no recycled view, so it also works for rows that are
     * not laid out on screen.
     */
    private static String rowText(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewLanguageName)).getText().toString();
    }

    /**
     * Location permission and both providers are set before the main screen is built, so whatever
     * it asks of location during setup finds them in place. The fix is only simulated after setup.
     * The 3 s of looper time and the currency check then confirm that the city lookup has
     * finished.
     */
    private MainActivity openMain(String phone) {
        Intent intent = TestSupport.signIn(phone);
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.4477); // Хрещатик 1
        here.setLongitude(30.5233);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        idle(3000);
        // The currency preference reads empty until the city is found, because pref returns "" for
        // a missing key.
        waitUntil(() -> !pref(Constants.CITY_CURRENCY).isEmpty()); // the city found is stored with its details
        return main;
    }

    /** A trip the user took before, ordered as the app orders. */
    private void pastTrip() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(service.url() + "/api/weborders").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", pref(Constants.AUTHORIZATION_DATA_PREFS));
        c.getOutputStream().write(("{\"route\":[{\"name\":\"Саксаганського\",\"number\":\"25\"},"
                + "{\"name\":\"Володимирська\",\"number\":\"33\"}]}").getBytes(StandardCharsets.UTF_8));
        c.getInputStream().close();
    }

    private static String pref(String key) {
        // A missing key gives "", never null, so callers can test isEmpty directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within millis of clock time. idle(0) runs
        // only tasks that are already due, so debounced searches stay pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.editTextStreetSearch)).setText(text);
        // Runs the work the text watchers posted, without moving the clock far enough for a
        // debounced search.
        idle(0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of the rows a list shows (empty when the list is hidden). */
    private static List<String> rows(Activity screen, int listId) {
        // Lets pending adapter updates run before the list is inspected.
        idle(0);
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        List<String> out = new ArrayList<>();
        if (!list.isShown()) return out;
        // An exact width of 720 px and an unspecified height let the list grow to fit every row.
        // Without measure and layout, the RecyclerView would have no child views to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child is read through its own row text view, so the list positions match child
            // indexes.
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewLanguageNameNew)).getText().toString());
        }
        return out;
    }

    private static void click(Activity screen, int listId, String row) {
        // The index comes from rows, which has just laid out every row, so it is also the child
        // index clicked below.
        int i = rows(screen, listId).indexOf(row);
        assertTrue(row + " not listed", i >= 0);
        ((RecyclerView) screen.findViewById(listId)).getChildAt(i).performClick();
        idle(0);
    }

    /** A finger's tap on a ripple button: its listener fires once the ripple has been drawn out. */
    private static void tap(RippleView button) {
        // A down and an up event 50 ms apart at (10, 10) make one tap.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The ripple moves forward as it is drawn. 100 frames, each followed by 10 ms of looper
        // time, give the animation one second to finish and fire the listener.
        for (int i = 0; i < 100; i++) {
            button.draw(canvas);
            idle(10);
        }
    }
}
