/*
 * Robolectric tests that drive the assigned-car screen, the order status service, the
 * current-orders list and the two push services against a TaxiService test server. Each test calls
 * start first, which takes a fresh server, clears the order state Constants keeps in static
 * fields, and signs in; the static s and user fields then hold that server and the user id for
 * every helper. Orders are placed over HTTP by placeOrder and moved through their states by calls
 * on s. Screens and services are built from the intents the app records, then polled with
 * waitUntil until the expected view, notification or request appears.
 */
package ua.tormero.taxiclient;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.android.gms.maps.*;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.*;

import taxiservice.TaxiService;
import ua.tormero.taxiclient.activities.*;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.service.OrderServices;
import ua.tormero.taxiclient.service.fcm.*;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ua.tormero.taxiclient.TestSupport.waitUntil;

/** Assigned car, status service, current orders, push messages. */
@RunWith(RobolectricTestRunner.class)
public class AssignedCarTest {

    /**
     * Route stops in the JSON form placeOrder splices into its request body; the keys are
     * unquoted, which JSONObject accepts.
     */
    static final String KH = "{name:'Хрещатик',number:'1'}", VO = "{name:'Володимирська',number:'1'}";
    /**
     * Car text expected in a current-orders row for an order whose car was found; the push test
     * also sends it as order data.
     */
    static final String CAMRY = "Toyota Camry, білий, AA1234BB";
    /**
     * Server of the running test, replaced by each start; placeOrder, openFromSearch and push all
     * read it, so start must run before them.
     */
    static TaxiService s;
    /**
     * Id of the signed-in user, read back from preferences after the sign-in; push and the rating
     * and token checks send or compare it.
     */
    static String user;

    /** A new start of the app (its process-wide state), then the sign-in. */
    static void start(String phone) throws Exception {
        // A new server per test, so uids and requests from earlier tests never show up in
        // lastOrderUid or lastRequest.
        s = TestSupport.service();
        // These static fields carry order state between screens and outlive a single test, so each
        // test resets them: no order id or statuses, no forced close, the car-not-found screen
        // enabled and no rating message.
        Constants.ORDER_ID = Constants.EXECUTION_STATUS = Constants.CLOSE_REASON = "";
        Constants.FORCE_CLOSE = Constants.WITH_PASSENGER_STATUS = false;
        Constants.SHOW_CAR_NOT_FOUND_ACTIVITY = true;
        Constants.GET_DRIVER_RATING_MESSAGE_TEXT = null;
        // Bound buttons share one tap lock, which a tap left unsettled by another test keeps shut.
        set(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // The user id is read only after signIn, which stores it in the app's preferences.
        TestSupport.signIn(phone);
        user = prefs().getString(Constants.USER_ID, "");
    }

    /**
     * Writes a static field by reflection, private ones included; the null instance passed to set
     * means owner must declare name as static.
     */
    static void set(Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Mode 0 is MODE_PRIVATE; this is the preference file the app itself reads and writes, so
     * tests seed and check app state through it.
     */
    static SharedPreferences prefs() {
        return app().getSharedPreferences(Constants.APP_PREFERENCES, 0);
    }

    /** An order placed as the search screen does (with ORDER_ID and the pickup). */
    static String placeOrder(String city, String from, String to, boolean booked) throws Exception {
        // Posts the order the way the app does, with the stored authorization string and the city
        // id as headers; booked true sends reservation:true.
        HttpURLConnection c = (HttpURLConnection) new URL(s.url() + "/api/weborders").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", prefs().getString(Constants.AUTHORIZATION_DATA_PREFS, ""));
        c.setRequestProperty("City", city);
        c.getOutputStream().write(new JSONObject("{reservation:" + booked + ",route:["
                + from + "," + to + "]}").toString().getBytes("UTF-8"));
        // The \A delimiter matches only at the start of input, so next() returns the whole reply
        // body as one token.
        JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        JSONObject at = reply.getJSONObject("route_address_from");
        // commit writes synchronously, so the pickup coordinates are stored under the trip-start
        // keys before any screen reads them.
        prefs().edit().putString("start_trip_coordinate_lat", at.getString("lat")).putString("start_trip_coordinate_lng", at.getString("lng")).commit();
        // The uid is both returned and put into Constants.ORDER_ID, the static the screens use to
        // find the current order.
        return Constants.ORDER_ID = reply.getString("dispatching_order_uid");
    }

    /** The assigned-car screen as the search screen opens it (start and end at No 1). */
    static CarDetailActivity openFromSearch(String uid) throws Exception {
        // The extras copy the server's view of the order: the driver's car and phone, the required
        // time and the first stop's street with house number 1, while the last stop goes as a
        // one-item route_add list, also with number 1.
        JSONObject o = s.order(uid), d = o.getJSONObject("driver");
        AddAddress to = new AddAddress();
        to.setAddStreetName(o.getJSONArray("route").getJSONObject(1).getString("name"));
        to.setAddHouseNumber("1");
        Intent i = new Intent(app(), CarDetailActivity.class).putExtra("dispatching_order_uid", uid)
                .putExtra("order_car_info", d.getString("car")).putExtra("driver_phone", d.getString("phone"))
                .putExtra("order_cost", "0").putExtra("currency", " грн").putExtra("requiredTime", o.getString("required_time_car"))
                .putExtra("fnd_car_activity_start_street_name", o.getJSONArray("route").getJSONObject(0).getString("name") + " 1")
                .putParcelableArrayListExtra("route_add", new ArrayList<>(Collections.singletonList(to)));
        // is_from_notification false marks the path taken from the search screen; setup runs
        // create, start and resume before the screen is returned.
        CarDetailActivity a = Robolectric.buildActivity(CarDetailActivity.class, i.putExtra("is_from_notification", false)).setup().get();
        // order_cost was passed as 0, so a price that starts with a non-zero digit shows the
        // screen has loaded the order from the server.
        waitUntil(() -> text(a, R.id.textViewCost).matches("[1-9].* грн")); // the price from the order node
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Walks the view tree depth-first and reports whether any TextView shows exactly this text; a
     * leaf only checks itself, and the loop keeps scanning after a match.
     */
    static boolean shows(View v, String text) {
        boolean found = v instanceof TextView && ((TextView) v).getText().toString().equals(text);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found |= shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** A tap, then the main thread runs (a bound button takes a tap per frame). */
    static void click(View v) {
        v.performClick();
        // Idling runs all work the tap posted to the main thread, so the screen's response and the
        // re-opened tap lock are in place before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen opened (of that class). */
    static Intent opened(Class<?> screen) {
        // The one-element array lets the lambda pass the matched intent out. Each poll takes an
        // intent off the started-activity queue, so intents for other screens are dropped; with
        // null the first one is kept. The component string ends with the class name and a closing
        // brace, so matching name plus } rejects a class whose name merely starts with the wanted
        // one.
        Intent[] i = new Intent[1];
        waitUntil(() -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null
                && (screen == null || String.valueOf(i[0].getComponent()).contains(screen.getName() + "}")));
        return i[0];
    }

    static Notification posted(int id) {
        // Looks up what the shadow notification manager holds under this id; the tests expect null
        // once a notification is cancelled.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static String title() {
        // Id 22 is the notification the order status service keeps in the foreground; prefixing an
        // empty string turns a missing title into the text null instead of a failure.
        return "" + posted(22).extras.get(Notification.EXTRA_TITLE);
    }

    /**
     * One order with three reviews: the screen's texts, the rating and reviews list, both call
     * buttons, the drawer and the Back confirmation.
     */
    @Test
    public void assignedCarShowsTheOrderTheDriverAndItsReviews() throws Exception {
        start("509110001");
        String uid = placeOrder("2", "{name:'Городоцька',number:'1'}", "{name:'Личаківська',number:'1'}", false);
        s.carFound(uid);
        // Three 5-star reviews of this order by this user, so the driver's rating below is exactly
        // 5.
        for (int i = 0; i < 3; i++) {
            JsonClient.addRating(user, prefs().getString(Constants.USER_PASSWORD, ""), "", "5", "Review " + i, uid);
        }
        CarDetailActivity a = openFromSearch(uid);
        assertEquals("Hyundai Elantra, чорний, BC1122AK", text(a, R.id.textViewCarInfo));
        assertEquals("Городоцька 1", text(a, R.id.universalTextViewStartStreet));
        assertEquals("Личаківська 1", text(a, R.id.universalTextViewEndStreet));
        assertTrue(text(a, R.id.textViewWaitTime).matches("\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d"));

        // The rating, and the reviews three at a time with a "load more" row.
        RecyclerView reviews = a.findViewById(R.id.recyclerViewDrivaerReviews);
        // Three reviews plus the load-more row make four items.
        waitUntil(() -> reviews.getAdapter().getItemCount() == 4);
        assertEquals(5f, ((RatingBar) a.findViewById(R.id.ratingBarDriver)).getRating(), 0f);
        // Rows are only created once the list is measured and laid out; a 720 by 2000 box leaves
        // room for all four, so shows and findViewByPosition can find them.
        reviews.measure(0, 0);
        reviews.layout(0, 0, 720, 2000);
        assertTrue(shows(reviews, "Review 2") && shows(reviews, "Review 0") && shows(reviews, "Show more"));
        click(reviews.getLayoutManager().findViewByPosition(3));
        // After the load-more row is tapped, position 3 has the same view type as a review.
        assertEquals(reviews.getAdapter().getItemViewType(0), reviews.getAdapter().getItemViewType(3));

        // Granted up front so both call buttons start their call intents directly.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(a.findViewById(R.id.buttonCallDriver));
        assertEquals("tel:+380931112244", opened(null).getDataString());
        // The dispatcher button dials the city support number from preferences, so it is stored
        // just before the tap.
        prefs().edit().putString(Constants.CITY_SUPPORT_NUMBER, "+380320000002").commit();
        click(a.findViewById(R.id.buttonCallDispatcher));
        assertEquals("tel:+380320000002", opened(null).getDataString());

        // The menu opens the drawer, whose rows open their screens; Back asks before leaving.
        click(a.findViewById(R.id.imageViewMenu));
        // The drawer row starts the current-orders screen while this screen stays open.
        click(a.findViewById(R.id.relativeLayoutMenuCurrent));
        opened(CurrentOrderActivity.class);
        // The first pass answers the Back dialog with the negative button and the screen stays;
        // the second answers positive, after which the screen finishes.
        for (int button : new int[] {BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            assertFalse(a.isFinishing());
            a.onBackPressed();
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
        }
        // Leaving also stops a service, which the shadow application records.
        assertTrue(a.isFinishing() && shadowOf(app()).getNextStoppedService() != null);
    }

    /**
     * Walks one order through driver statuses 1, 2 and 5 and the end of the trip, checking the
     * panels, the map and the foreground notification, then checks that a second order in the same
     * run still shows its driver's arrival.
     */
    @Test
    public void liveUpdatesFollowTheDriverUntilTheTripEnds() throws Exception {
        start("509110002");
        String uid = placeOrder("1", KH, VO, false);
        s.carFound(uid);
        CarDetailActivity a = openFromSearch(uid);
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap();
        // The screen starts the status service; the test builds it from that recorded intent and
        // runs one start command so it runs under the test.
        ServiceController<OrderServices> service = Robolectric.buildService(OrderServices.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);

        s.driverStatus(uid, 1);
        waitUntil(() -> visible(a, R.id.relativeLayoutDriverIsLate) && "The car is coming".equals(title()));
        s.setCarPosition(uid, 50.4501, 30.5234, 90);
        // Once the car has a position the map holds two markers and a route line.
        waitUntil(() -> map.getMarkers().size() == 2 && !map.getPolylines().isEmpty());

        s.driverStatus(uid, 2);
        waitUntil(() -> visible(a, R.id.relativeLayoutDriverArrived) && "The car is waiting for you".equals(title()));
        assertEquals("The driver is at the address", posted(22).extras.get(Notification.EXTRA_TEXT));
        assertEquals(uid, shadowOf(posted(22).contentIntent).getSavedIntent().getStringExtra("dispatching_order_uid"));
        // On arrival the late panel is hidden and the route line removed.
        assertFalse(visible(a, R.id.relativeLayoutDriverIsLate) || !map.getPolylines().isEmpty());
        // idleFor advances the main looper's clock, so the wait timer counts 62 seconds, shown as
        // 1:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("1:02", text(a, R.id.textViewTimerIdle).substring(0, 4));
        // Four more minutes, a little over five in all, replace the arrived panel with the plain
        // warning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(visible(a, R.id.relativeLayoutDriverPlainWarning) && !visible(a, R.id.relativeLayoutDriverArrived));

        s.driverStatus(uid, 5);
        waitUntil(() -> visible(a, R.id.bottom_sheet_on_the_way) && "On the way".equals(title()));
        s.setCarPosition(uid, 50.4512, 30.5200, 0);
        waitUntil(() -> !map.getPolylines().isEmpty());

        s.finishOrder(uid);
        // Finishing the order closes the screen and the status service stops itself; the app also
        // reports the uid to orderdelete and removes notification 22.
        waitUntil(() -> a.isFinishing() && shadowOf(service.get()).isStoppedBySelf());
        assertTrue(ShadowToast.showedToast("The trip is finished. Thank you!"));
        assertEquals(uid, s.lastRequest("/api/firebase/orderdelete").getString("d_order_uid"));
        assertNull(posted(22));

        // The next order of the same run: its driver's arrival is shown again.
        String next = placeOrder("1", KH, VO, false);
        // Runs with the Constants left by the first order, the case where an arrival flag from the
        // earlier trip could hide this one.
        s.carFound(next);
        CarDetailActivity b = openFromSearch(next);
        s.driverStatus(next, 2);
        waitUntil(() -> visible(b, R.id.relativeLayoutDriverArrived));
    }

    @Test
    public void closedOrdersCloseTheScreenAndCallsNeedAPhone() throws Exception {
        start("509110003");
        String uid = placeOrder("1", KH, VO, false);
        s.carFound(uid);
        CarDetailActivity a = openFromSearch(uid);
        // A dispatcher cancel closes the screen with a toast.
        s.cancelByDispatcher(uid);
        waitUntil(a::isFinishing);
        assertTrue(ShadowToast.showedToast("The order was closed by the dispatcher"));

        // A second order with the route reversed, its car found before the screen opens.
        s.carFound(uid = placeOrder("1", VO, KH, false));
        CarDetailActivity b = openFromSearch(uid);
        // Clears earlier starts so opened(null) below sees the screen the no-car close starts.
        shadowOf(app()).clearNextStartedActivities();
        s.noCar(uid);
        waitUntil(b::isFinishing);
        assertTrue(opened(null).getComponent().getClassName().endsWith("CarNotFoundActivity"));

        // Opened from an order push that names no phone; the booked order has no driver yet.
        Intent i = new Intent(app(), CarDetailActivity.class).putExtra("is_from_notification", true)
                .putExtra("dispatching_order_uid", placeOrder("1", KH, VO, true)).putExtra("order_cost", "90");
        // Built as a push would open it: no driver phone and a cost of 90, for a booked order that
        // has no driver yet.
        CarDetailActivity c = Robolectric.buildActivity(CarDetailActivity.class, i).setup().get();
        // The shown cost stops starting with 90 once the screen has loaded the order from the
        // server.
        waitUntil(() -> !text(c, R.id.textViewCost).startsWith("90 "));
        // With no phone the tap shows a message and starts no activity.
        click(c.findViewById(R.id.buttonCallDriver));
        assertTrue(shows(c.getWindow().getDecorView(), "The driver's phone number is unknown"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * A restart resumes the pending search and its status service; the service's notification
     * action ends it; the current-orders list then opens each order on its own screen.
     */
    @Test
    public void startResumesTheSearchAndItsStatusAndCurrentOrdersOpenEach() throws Exception {
        start("509110005");
        String first = placeOrder("1", KH, VO, false);
        // A later start: the stored account signs in, the main screen resumes the search.
        Robolectric.buildActivity(LoginActivity.class).setup();
        // With a stored account LoginActivity starts MainActivity; building that intent makes the
        // main screen, which sees ORDER_ID set by placeOrder and starts the search screen with
        // trackCarSearch.
        Robolectric.buildActivity(MainActivity.class, opened(MainActivity.class)).setup();
        assertTrue(opened(FindCarActivity.class).getBooleanExtra("trackCarSearch", false));
        ServiceController<OrderServices> service = Robolectric.buildService(OrderServices.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // 22 is the id the service runs in the foreground under, the same one posted and title
        // read.
        assertEquals(22, shadowOf(service.get()).getLastForegroundNotificationId());
        waitUntil(() -> "Searching for a car".equals(title()));
        assertEquals(first, shadowOf(posted(22).contentIntent).getSavedIntent().getStringExtra("idOrder"));
        s.carFound(first);
        waitUntil(() -> "A car has been found".equals(title()));
        // The notification's first action is sent back to the service as a new start command;
        // after it the service has stopped itself, set FORCE_CLOSE and removed notification 22.
        service.withIntent(shadowOf(posted(22).actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf() && Constants.FORCE_CLOSE && posted(22) == null);

        String second = placeOrder("1", VO, KH, false);
        prefs().edit().putString(Constants.CITY_CURRENCY, "грн").commit(); // stored when the main screen found the city
        Constants.CURRENCY = ""; // as the main screen leaves it on each resume
        ListView list = Robolectric.buildActivity(CurrentOrderActivity.class).setup().get().findViewById(R.id.listViewCurrentOrder);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        // Both orders of this user are listed: the first with a car, the second still searching.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(shows(list.getAdapter().getView(0, null, list), CAMRY));
        // The cost is the server's double as Java prints it, followed by the stored currency.
        assertTrue(shows(list.getAdapter().getView(0, null, list), s.order(first).getDouble("cost") + " грн"));
        // The searching order opens the search screen with trackCarSearch and restarts the status
        // service for its uid.
        shadowOf(list).performItemClick(1);
        Intent search = opened(FindCarActivity.class);
        assertTrue(search.getBooleanExtra("trackCarSearch", false) && second.equals(search.getStringExtra("idOrder")));
        assertEquals(second, shadowOf(app()).getNextStartedService().getStringExtra("id"));
        shadowOf(list).performItemClick(0);
        Intent detail = opened(CarDetailActivity.class);
        // Both extras are checked by one comparison: the uid followed by the currency, which
        // starts with a space.
        assertEquals(first + " грн", detail.getStringExtra("dispatching_order_uid") + detail.getStringExtra("currency"));
    }

    /** Hands a push (body, type, data pairs) to the messaging service; each is acknowledged. */
    static void push(String body, String type, String... data) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("msg_type", type);
        map.put("id", s.addMessage(user, type, body));
        // data holds key and value pairs; an odd count throws on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            map.put(data[i], data[i + 1]);
        }
        Robolectric.setupService(FcmListenerServiceTaxi.class).onMessageReceived(new RemoteMessage(map, body == null ? null : "Taxi", body));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map.get("id"), s.lastRequest("/api/user/messages/delivered").getString("msg_id"));
    }

    /** The screen the push notification opens, and its order. */
    static String tapped(String body) {
        // Pushes post under id 0; the result joins the short class name and order uid of the
        // content intent so one assertEquals checks both, with null where the screen gets no uid.
        assertEquals(body, posted(0).extras.get(Notification.EXTRA_TEXT));
        Intent i = shadowOf(posted(0).contentIntent).getSavedIntent();
        return i.getComponent().getShortClassName() + " " + i.getStringExtra("dispatching_order_uid");
    }

    /**
     * Each push type posts a notification whose content intent opens a screen chosen by msg_type,
     * close_reason and order_is_archive; an open screen also reacts to an order push at once.
     */
    @Test
    public void pushesTellTheOpenScreenAndTheirNotificationsOpenTheirScreens() throws Exception {
        start("509110011");
        CurrentOrderActivity open = Robolectric.buildActivity(CurrentOrderActivity.class).setup().get();
        waitUntil(() -> !open.findViewById(R.id.progressBarCurrentOrder).isShown()); // the app's one HTTP client is free
        // While the current-orders screen is open, an order push with close_reason -1 starts the
        // assigned-car screen for that order.
        push("Your car", "3", "dispatching_order_uid", "u0", "order_car_info", CAMRY, "close_reason", "-1");
        assertEquals("u0", shadowOf(open).getNextStartedActivity().getStringExtra("dispatching_order_uid"));
        assertEquals(".activities.CarDetailActivity u0", tapped("Your car"));
        push(null, "3", "dispatching_order_uid", "u4", "order_car_info", CAMRY, "close_reason", "-1"); // data only
        assertEquals("u4", shadowOf(open).getNextStartedActivity().getStringExtra("dispatching_order_uid"));
        push("Hello", "1");
        assertEquals(".activities.MessageActivity null", tapped("Hello"));
        // An archived order with close_reason 0 opens the assigned-car screen, one with
        // close_reason 2 the car-not-found screen.
        push("Thanks", "3", "dispatching_order_uid", "u1", "order_car_info", "Car", "close_reason", "0", "order_is_archive", "true");
        assertEquals(".activities.CarDetailActivity u1", tapped("Thanks"));
        push("No car", "3", "dispatching_order_uid", "u2", "close_reason", "2", "order_is_archive", "true");
        assertEquals(".activities.CarNotFoundActivity null", tapped("No car"));
        // A rating push opens the rating dialog at once, and its notification the rating screen.
        push("Rate", "4", "dispatching_order_uid", "u3", "reference_id", "77");
        // The rating push starts the rating dialog straight away with the reference id.
        assertEquals("77", opened(DialogRatingTrip.class).getStringExtra("rating_trip_reference_id"));
        assertEquals(".activities.RatingTripActivity null", tapped("Rate"));
        assertEquals("u3", shadowOf(posted(0).contentIntent).getSavedIntent().getStringExtra("rating_trip_dispatching_order_uid"));
    }

    @Test
    public void tokenRefreshReachesTheAppAndTheService() throws Exception {
        start("509110013");
        // The refreshed token must reach the static field, the stored preference and an edit
        // request to the server.
        Robolectric.setupService(InstanceIDListenerServiceTaxi.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Constants.GCMToken);
        assertEquals(token, prefs().getString(Constants.USER_GCM_TOCEN, ""));
        // Id and token are joined so one assertEquals checks both fields of the same request.
        assertEquals(user + token, s.lastRequest("/api/user/edit").getString("id") + s.lastRequest("/api/user/edit").getString("gcm_token"));
    }
}
