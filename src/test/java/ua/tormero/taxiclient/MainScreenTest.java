/*
 * Robolectric tests that drive the signed-in main activity against the fake service reached
 * through TestSupport, checking the map camera, texts on screen, stored preferences and the last
 * body sent to each API path. open signs in, resets static flags, grants location, simulates a GPS
 * fix and builds the activity, keeping it and its map in the static fields a and map. Every other
 * helper reads those fields, so open must run first, and a second open replaces both. pin and from
 * build on click, text and idle: they advance the main looper and poll with TestSupport.waitUntil,
 * so a test goes on only once the screen shows an answer. OptionsTest imports these helpers and so
 * works on the same screen.
 */
package ua.tormero.taxiclient;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.activities.ChooseCityFromCountryActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as a signed-in user meets it: position and city, the pin's address, From / To, nearby cars. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The activity built by the latest open; all helpers below read it.
     */
    static MainActivity a;
    /**
     * The GoogleMap of the activity's map fragment; helpers drag and click on it and read its
     * camera, markers and polylines.
     */
    static GoogleMap map;

    /** Signs in, grants location, feeds a GPS fix and starts the main screen as sign-in does. */
    static void open(String phone, double lat, double lng, boolean gps) {
        Intent intent = TestSupport.signIn(phone);
        // Static flags outlive activities in this shared sandbox; a fresh app start has them false.
        Constants.isChangedCity = false;
        MainActivity.isHideApp = false;
        // Granted before the activity is built, so the permission is already held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With gps false the provider stays off, which the GPS-off panel test relies on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Simulated before the activity exists, so the fix is already known to the location
        // manager when the screen starts.
        shadowOf(lm).simulateLocation(fix);
        a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Read only after setup, once the fragment has been created from the layout.
        map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap();
        // With GPS off there is no city lookup to wait for, so open returns at once.
        if (gps) {
            // The city found is stored with its details (currency last) before the screen is used.
            TestSupport.waitUntil(() -> map.getCameraPosition().zoom == 14f && req("/api/city/nearest") != null
                    && !prefs().getString(Constants.CITY_CURRENCY, "").isEmpty());
            // Runs whatever the callbacks that stored those values posted to the main thread.
            idle();
        }
    }

    /**
     * Runs every main-looper task due now without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by ms and runs the delayed tasks that fall due, such
     * as the 30-second car refresh.
     */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(int id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets the handlers it posted run before the caller asserts.
        idle();
    }

    static boolean visible(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static JSONObject req(String path) {
        // Null until the fake service has received a request on that path, which open uses as a
        // wait condition.
        return TestSupport.service().lastRequest(path);
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return a.getSharedPreferences(Constants.APP_PREFERENCES, 0);
    }

    /** A user's drag leaving the pin at the point; waits until the pin shows the lookup's answer. */
    static void pin(double lat, double lng) {
        map.performDrag(new LatLng(lat, lng));
        idle();
        // The hint still under the pin means this drag started no lookup.
        if (text(R.id.universalTextViewMarkerAddress).equals(a.getString(R.string.text_view_to_hint))) {
            // The drag that follows the screen's own first camera move only re-arms the lookup.
            map.performDrag(new LatLng(lat, lng));
            idle();
        }
        String searching = a.getString(R.string.main_screen_fragment_text_view_text_start_search);
        // Ends on either an address or the not-found text, as the GPS-off test shows.
        TestSupport.waitUntil(() -> !text(R.id.universalTextViewMarkerAddress).equals(searching));
    }

    /** The first address found becomes the start and is priced; the user then confirms it with From. */
    static void from(double lat, double lng) {
        pin(lat, lng);
        // Waits until the start is priced, i.e. the price text ends in the hryvnia suffix.
        TestSupport.waitUntil(() -> text(R.id.textViewOrderCostNew).endsWith(" грн"));
        idle();
        pin(lat, lng);
        // Confirming From hides the From panel and shows To, as the trip test asserts.
        click(R.id.linearLayoutFrom);
    }

    /** Whether a text (a snackbar's, say) is on the screen. */
    static int shown(String s) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches a case-insensitive substring and descends only into visible
        // children, so the result counts visible views containing s; 0 means absent.
        a.getWindow().getDecorView().findViewsWithText(found, s, View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    @Test
    public void positionInAnotherCityBecomesTheUsersCity() throws Exception {
        open("501110011", 49.8419, 24.0316, true);
        // open accepts any stored currency; this waits for the one that goes with the newly found
        // city.
        TestSupport.waitUntil(() -> "грн".equals(prefs().getString(Constants.CITY_CURRENCY, null)));
        assertEquals(49.8419, req("/api/city/nearest").getDouble("lat"), 1e-9);
        // The fake answers this position with city "2", which is both sent to the user profile and
        // stored locally.
        assertEquals("2", req("/api/user/edit").getString("city"));
        assertEquals("2", prefs().getString(Constants.USER_CITY, ""));
        assertEquals("+380320000002", prefs().getString(Constants.CITY_SUPPORT_NUMBER, ""));
        assertEquals(25, prefs().getInt(Constants.CITY_SERVICE_COST_BABY_CHAIR, 0));
        // The camera centres on the fix itself, not on the city's point.
        assertEquals(new LatLng(49.8419, 24.0316), map.getCameraPosition().target);
    }

    @After
    public void cityFromLocationAgain() {
        Constants.isChangedCity = false;
    }

    @Test
    public void gpsOffPanelOpensTheCityListAndAnEmptySpotInTheChosenCityIsNotFound() {
        open("501110012", 50.4478, 30.5232, false);
        idle();
        assertTrue(visible(R.id.relativeLayoutGPSOff));
        // On the GPS-off panel this button leads to the city list.
        click(R.id.textViewDialogOpenSettings);
        Intent next;
        // Skips any other started intents until the city chooser's; a missing one ends in a
        // NullPointerException.
        do {
            next = shadowOf(a).getNextStartedActivity();
        } while (!ChooseCityFromCountryActivity.class.getName().equals(next.getComponent().getClassName()));
        Activity cities = Robolectric.buildActivity(ChooseCityFromCountryActivity.class, next).setup().get();
        ExpandableListView list = cities.findViewById(R.id.expandableListView);
        TestSupport.waitUntil(() -> list.getExpandableListAdapter() != null);
        list.expandGroup(0);
        // With group 0 expanded, flat position 0 is its header and position 1 its first city.
        list.performItemClick(null, 1, 0);
        idle();
        // Choosing the city moves the camera to that city's point.
        assertEquals(new LatLng(50.4501, 30.5234), map.getCameraPosition().target);

        // A spot the fake has no address for.
        pin(50.4700, 30.4300);
        String notFound = a.getString(R.string.main_screen_fragment_text_view_text_not_found);
        assertEquals(notFound, text(R.id.universalTextViewMarkerAddress));
        // An empty spot shows not-found, not the no-service-in-region message.
        assertEquals(0, shown(a.getString(R.string.non_services_on_region)));
        click(R.id.linearLayoutFrom);
        // From without an address leaves the From panel open.
        assertTrue(visible(R.id.linearLayoutFrom));
        // After the tap one more view besides the pin shows the not-found text.
        assertEquals(2, shown(notFound));
    }

    @Test
    public void pinShowsTheAddressUnderItAndTheFirstBecomesTheStart() throws Exception {
        open("501110013", 50.4478, 30.5232, true);
        pin(50.4478, 30.5232);
        assertEquals("Хрещатик 1", text(R.id.universalTextViewStartStreet));
        // The lookup query carries the coordinates as strings, exactly as pinned.
        assertEquals("50.4478", req("/api/geodata/search").getJSONObject("_query").getString("lat"));
        TestSupport.waitUntil(() -> text(R.id.textViewOrderCostNew).endsWith(" грн"));
        idle();

        // A tap elsewhere moves the pin and looks up again, but the start already chosen stays.
        map.performMapClick(new LatLng(50.4395, 30.519));
        TestSupport.waitUntil(() -> text(R.id.universalTextViewMarkerAddress).equals("Велика Васильківська 1"));
        assertEquals("Хрещатик 1", text(R.id.universalTextViewStartStreet));

        // The my-location button brings the camera and pin back to the fix.
        click(R.id.imageViewMyLocation);
        TestSupport.waitUntil(() -> text(R.id.universalTextViewMarkerAddress).equals("Хрещатик 1"));
        assertEquals(new LatLng(50.4478, 30.5232), map.getCameraPosition().target);
    }

    @Test
    public void fromAndToBuildTheTripAndAStopCanBeRemoved() throws Exception {
        open("501110014", 50.4478, 30.5232, true);
        from(50.4478, 30.5232);
        assertTrue(visible(R.id.linearLayoutTo));
        assertFalse(visible(R.id.linearLayoutFrom));

        pin(50.4395, 30.519);
        assertEquals("Велика Васильківська 1", text(R.id.universalTextViewMarkerAddress));
        click(R.id.linearLayoutTo);
        // Both route polylines being drawn shows the stop has been added.
        TestSupport.waitUntil(() -> map.getPolylines().size() == 2);
        // Route index 0 is the start, 1 the stop; the name holds the street without the house.
        assertEquals("Велика Васильківська", req("/api/weborders/cost").getJSONArray("route").getJSONObject(1).getString("name"));
        assertTrue(text(R.id.textViewOrderCostNew).endsWith(" грн"));
        ListView stops = a.findViewById(R.id.listViewAddress);
        assertEquals(1, stops.getAdapter().getCount());
        // getView with no recycled view inflates a fresh row, whose menu button still acts on stop
        // 0.
        View row = stops.getAdapter().getView(0, null, stops);
        assertEquals("Велика Васильківська 1", ((TextView) row.findViewById(R.id.universalTextViewEndStreet)).getText().toString());

        click(R.id.imageViewAddNewAddress);
        assertTrue(visible(R.id.linearLayoutEnd));
        // A second tap while the new end field is still empty only warns.
        click(R.id.imageViewAddNewAddress);
        assertEquals(1, shown(a.getString(R.string.address_to_is_empty)));

        row.findViewById(R.id.imageViewMenu).performClick();
        idle();
        // Removing the only stop clears the price back to its button label and shows the centre
        // marker again.
        assertEquals(0, stops.getAdapter().getCount());
        assertEquals(a.getString(R.string.button_calc_order_cost), text(R.id.textViewOrderCostNew));
        assertTrue(visible(R.id.relativeLayoutMarker));
    }

    @Test
    public void nearbyCarsAreShownEveryThirtySecondsWithTheArrivalTime() throws Exception {
        // The data's Kyiv drivers within the 2 km the app asks for; the time is the nearest free one's
        // straight line at 400 m a minute: 583 m from Хрещатик 1, 1370 m from Саксаганського 101.
        open("501110015", 50.4478, 30.5232, true);
        from(50.4478, 30.5232);
        // Car markers are those cars() returns; two are within range of this start.
        TestSupport.waitUntil(() -> visible(R.id.linearLayoutTime) && cars().size() == 2);
        assertEquals("2 хв", text(R.id.textViewTime));
        assertEquals("50.4477", req("/api/drivers/nearest").getJSONObject("_query").getString("lat"));
        List<Marker> first = cars();
        assertEquals(new LatLng(50.4520, 30.5280), first.get(0).getPosition());
        assertEquals(90 + 180, first.get(0).getRotation(), 0.01);
        assertEquals(new LatLng(50.4470, 30.5300), first.get(1).getPosition());
        // One car carries the gray icon, the other the plain one, as the second trip shows.
        assertEquals(R.drawable.taxi_car_gray_bottom_128, first.get(1).getIcon().getResourceId());
        later(30000);
        // After 30 s the cars are fetched again and drawn as new Marker objects, so the first list
        // is no longer all present.
        TestSupport.waitUntil(() -> cars().size() == 2 && !cars().containsAll(first));

        // A second sign-in replaces a and map; from this start only one car is in range.
        open("501110016", 50.4345, 30.4930, true);
        from(50.4345, 30.4930);
        TestSupport.waitUntil(() -> visible(R.id.linearLayoutTime) && cars().size() == 1);
        assertEquals("4 хв", text(R.id.textViewTime));
        assertEquals(new LatLng(50.4390, 30.4750), cars().get(0).getPosition());
        assertEquals(R.drawable.taxi_car_bottom_128, cars().get(0).getIcon().getResourceId());
    }

    /**
     * Only flat markers count as cars; the filter relies on every other marker on the map being
     * non-flat.
     */
    static List<Marker> cars() {
        List<Marker> cars = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if (m.isFlat()) {
                cars.add(m);
            }
        }
        return cars;
    }
}
