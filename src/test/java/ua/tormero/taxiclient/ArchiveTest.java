/*
 * Robolectric tests of the order archive and the screens reached from it: the archive list and its
 * row menu, order details, comments on an order, a driver's reviews, and the driver blacklist.
 * Each test signs in and places finished orders through JsonClient and the TaxiService handle. It
 * then opens each screen from the intent its caller started and acts through popup menus, the
 * rating dialog and the ripple send button. Checks read view texts, the most recent toast, and the
 * order fields and request bodies the service recorded. The static helpers carry no state of their
 * own; the shared state is the app's preferences and the service's data.
 */
package ua.tormero.taxiclient;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import ua.tormero.taxiclient.activities.*;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.AddAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ua.tormero.taxiclient.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    /**
     * The same list id is used by the archive and by the driver-comments screen.
     */
    private static final int LIST = R.id.listViewArchive;

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Orders as the app does (start, a stop, destination); a car takes it and the trip ends. */
    static String finishedOrder() {
        SharedPreferences p = ctx().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        ArrayList<AddAddress> to = new ArrayList<>();
        for (String[] point : new String[][] {{"Володимирська", "17"}, {"Саксаганського", "25"}}) {
            AddAddress stop = new AddAddress();
            stop.setAddStreetName(point[0]);
            stop.setAddHouseNumber(point[1]);
            to.add(stop);
        }
        String uid = JsonClient.reservationOrder(false, "Хрещатик", "1", null, p.getString(Constants.USER_CITY, ""), null, null, "", null,
                false, false, false, false, false, false, false, false, false, "2", null, "0", p.getString(Constants.USER_ID, ""),
                p.getString(Constants.AUTHORIZATION_DATA_PREFS, ""), to, false, 50.4477, 30.5233, "0", false,
                false, false, false, false, null, null, null, null, ctx(), true, 0, 0).getOrderId();
        service().carFound(uid);
        service().finishOrder(uid);
        return uid;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup creates, starts and resumes the activity, and waitUntil then runs once on a
        // condition that is already true.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitUntil(() -> true);
        return activity;
    }

    static void waitToast(int text) {
        // Only the latest toast is compared. A toast with the same text from an earlier step would
        // pass at once, which is why the city loop below resets the toasts.
        waitUntil(() -> ctx().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ArchivesOrdersActivity archive() {
        return open(ArchivesOrdersActivity.class, new Intent(ctx(), ArchivesOrdersActivity.class));
    }

    private static Intent started(Activity from) {
        // Each call takes the next intent off the activity's started queue, so two calls never
        // return the same intent.
        return shadowOf(from).getNextStartedActivity();
    }

    /** A row once the list shows that many rows. */
    private static View row(Activity screen, int listId, int count, int position) {
        ListView list = screen.findViewById(listId);
        // The adapter count and the child count must both equal count. A list still showing an old
        // number of rows, or rows not yet laid out, keeps the wait going.
        waitUntil(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list.getChildAt(position);
    }

    private static String text(Object screen, int id) {
        // An Activity is searched from its decor view, and anything else is taken to be a row
        // view, so one helper serves screens, rows and dialogs' lists.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Checks the texts shown: a view id, its text, the next id... */
    private static void shows(Object screen, Object... idsAndTexts) {
        // Reads the array in pairs, casting each even element to an Integer view id.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals(idsAndTexts[i + 1], text(screen, (Integer) idsAndTexts[i]));
        }
    }

    private static PopupMenu rowMenu(Activity archive, int count, int position) {
        return menu(row(archive, LIST, count, position).findViewById(R.id.imageViewDetail));
    }

    private static PopupMenu menu(View icon) {
        // Clicking the icon shows the popup, and the shadow returns the popup most recently shown.
        icon.performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void pick(PopupMenu menu, int item) {
        // Calling the listener directly would run even for a disabled item, so this assertion is
        // what checks that the item can be used.
        assertTrue(menu.getMenu().findItem(item).isEnabled());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        waitUntil(() -> true);
    }

    /** In the rating dialog: taps the row of a star (0: none), types a comment, saves. */
    private static void rate(int star, String comment) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (star > 0) {
            ((ViewGroup) dialog.findViewById(R.id.relativeLayoutOneStart).getParent()).getChildAt(star - 1).performClick();
        }
        ((EditText) dialog.findViewById(R.id.editTextComment)).setText(comment);
        // The positive button saves the rating with whatever star and comment the dialog holds.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    /** Taps the send ripple and draws its frames until the ripple completes. */
    private static void send(UserCommentsActivity screen) {
        View ripple = screen.findViewById(R.id.rippleViewSend);
        // The down and up events both carry time 0, making a tap at (10, 10).
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ripple.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        // The bitmap takes the ripple's laid-out size. Bitmap.createBitmap rejects a zero width or
        // height, so the screen must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(ripple.getWidth(), ripple.getHeight(), Bitmap.Config.ARGB_8888));
        // 100 frames of 20 ms each give the ripple two seconds of looper time to finish and fire
        // its listener.
        for (int i = 0; i < 100; i++) {
            ripple.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void archiveListsFinishedOrdersAndRowMenuRatesAndRepeats() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn("501200001")).setup().get();
        String uid = finishedOrder();
        // The archive is opened from the main screen's menu, so the archive screen is started by
        // the main screen.
        main.findViewById(R.id.relativeLayoutMenuArchive).performClick();
        ArchivesOrdersActivity archive = open(ArchivesOrdersActivity.class, started(main));
        View row = row(archive, LIST, 1, 0);
        // The date must equal the service's own "create_date" for the order.
        shows(row, R.id.textViewDate, service().order(uid).getString("create_date"), R.id.textViewStartTrip, "Хрещатик 1",
                R.id.textViewRoutes, "Володимирська 17", R.id.textViewEndTrip, "Саксаганського 25",
                R.id.textViewOrderNumber, ctx().getString(R.string.text_view_city_name) + ": Київ",
                R.id.textViewPaymentType, ctx().getString(R.string.tab_two_pay_type_cash));

        // Four stars and a comment: the toast and the service's rating of 4 confirm the rating was
        // saved.
        pick(menu(row.findViewById(R.id.imageViewDetail)), R.id.rate);
        rate(4, "Good");
        waitToast(R.string.user_comments_add_rating);
        assertEquals(4, service().order(uid).getInt("rating"));
        // Pull to refresh (the list is at its top).
        SwipeRefreshLayout pull = archive.findViewById(R.id.swipeRefreshLayout);
        assertTrue(pull.isEnabled());
        // The refresh listener sits in SwipeRefreshLayout's private mListener field. It is read by
        // reflection and called directly, as a pull gesture would call it, and the reloaded row
        // then shows the new rating.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitUntil(() -> ((RatingBar) row(archive, LIST, 1, 0).findViewById(R.id.ratingBarTrip)).getRating() == 4);
        assertFalse(pull.isRefreshing());

        // Repeat closes the archive and rebuilds the route on the main screen in its original
        // order.
        pick(rowMenu(archive, 1, 0), R.id.repeat);
        assertTrue(archive.isFinishing());
        priced(main, "Хрещатик 1 → Володимирська 17 → Саксаганського 25");

        // "Back" from the details screen: the stops in reverse order.
        main.findViewById(R.id.relativeLayoutMenuArchive).performClick();
        ArchivesOrdersActivity again = open(ArchivesOrdersActivity.class, started(main));
        ((ListView) again.findViewById(LIST)).performItemClick(row(again, LIST, 1, 0), 0, 0);
        DetailsOrderActivity details = open(DetailsOrderActivity.class, started(again));
        pick(menu(details.findViewById(R.id.imageViewDetailsOrder)), R.id.back);
        // Back closes both the details screen and the archive under it.
        assertTrue(again.isFinishing() && details.isFinishing());
        priced(main, "Саксаганського 25 → Володимирська 17 → Хрещатик 1");
    }

    /** The main screen shows the route (start, then its stops) and its price, asked of the service for that route. */
    private static void priced(MainActivity main, String route) {
        // The route shown is built as the start, then each stop, joined by " → ". For example,
        // Хрещатик 1 with stops Володимирська 17 and Саксаганського 25 reads "Хрещатик 1 →
        // Володимирська 17 → Саксаганського 25".
        ListView stops = main.findViewById(R.id.listViewAddress);
        String shown = text(main, R.id.universalTextViewStartStreet);
        for (int i = 0; i < stops.getCount(); i++) {
            shown += " → " + text(stops.getAdapter().getView(i, null, stops), R.id.universalTextViewEndStreet);
        }
        assertEquals(route, shown);
        // The same string is built from the last cost request's route, as name, a space and
        // number. Until a request exists, it stays "" and the wait goes on. The wait ends only
        // when that route matches and the price label ends in " грн".
        waitUntil(() -> {
            JSONObject asked = service().lastRequest("/api/weborders/cost");
            String sent = "";
            for (int i = 0; asked != null && i < asked.getJSONArray("route").length(); i++) {
                JSONObject point = asked.getJSONArray("route").getJSONObject(i);
                sent += (i > 0 ? " → " : "") + point.getString("name") + " " + point.getString("number");
            }
            return route.equals(sent) && text(main, R.id.textViewOrderCostNew).endsWith(" грн");
        });
    }

    @Test
    public void detailsShowTheOrderCallTheDriverAndTakeComments() throws Exception {
        signIn("501200002");
        String uid = finishedOrder();
        ArchivesOrdersActivity archive = archive();
        ((ListView) archive.findViewById(LIST)).performItemClick(row(archive, LIST, 1, 0), 0, 0);
        DetailsOrderActivity details = open(DetailsOrderActivity.class, started(archive));
        // The city text and the visible scroll view show that the order has loaded before any
        // field is read.
        waitUntil(() -> "Київ".equals(text(details, R.id.textViewDetailsOrderCity)) && details.findViewById(R.id.scrollViewDetail).isShown());
        // The start line adds the entrance hint label and the entrance value after the house. The
        // price of 75.8 is the one the service holds.
        shows(details, R.id.textViewDetailsOrderStartTrip, "Хрещатик 1 " + ctx().getString(R.string.edit_text_entrance_hint) + " 2",
                R.id.textViewRoutes, "Володимирська 17", R.id.textViewDetailsOrderPrice, "75.8 " + ctx().getString(R.string.text_view_add_price_grn),
                R.id.textViewDetailsOrderCar, "Toyota Camry, білий, AA1234BB");

        // The call permission is granted first, so the button starts an ACTION_CALL intent on the
        // driver's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.paperButtonCallDriver).performClick();
        Intent call = started(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+380501112233", call.getDataString());

        details.findViewById(R.id.paperButtonComment).performClick();
        UserCommentsActivity comments = open(UserCommentsActivity.class, started(details));
        // Before any comment, the screen shows its empty text and the rating card.
        waitUntil(() -> comments.findViewById(R.id.textViewNoResult).isShown() && comments.findViewById(R.id.cardViewSetRating).isShown());
        EditText field = comments.findViewById(R.id.floatingEditTextSetComment);
        // Sending an empty field is refused on the field itself, and the service's comment list
        // stays empty.
        send(comments);
        assertTrue(String.valueOf(field.getError()).endsWith(ctx().getString(R.string.edit_text_field_not_empty)));
        assertEquals(0, service().order(uid).getJSONArray("comments").length());

        // A non-empty comment is sent, shows up as the only row, and the field is cleared.
        field.setText("Umbrella left");
        send(comments);
        waitToast(R.string.user_comments_add);
        assertEquals("Umbrella left", text(row(comments, R.id.listViewComment, 1, 0), R.id.textViewComment));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void commentsAboutTheDriverListHisReviews() {
        signIn("501200003");
        finishedOrder();
        ArchivesOrdersActivity archive = archive();
        // The about-driver menu item opens that driver's reviews from the archive row.
        pick(rowMenu(archive, 1, 0), R.id.aboutDriver);
        CommentAboutDriver comments = open(CommentAboutDriver.class, started(archive));
        ListView list = comments.findViewById(LIST);
        waitUntil(() -> list.isShown() && list.getAdapter() != null);
        // Newest first: his first review is last.
        View oldest = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        shows(oldest, R.id.textViewOrderNumber, "2024-02-11 18:05:00", R.id.textViewPaymentType, "Швидко доїхали");
        // The oldest review has five stars and its own text and time.
        assertEquals(5, ((RatingBar) oldest.findViewById(R.id.ratingBarTrip)).getRating(), 0);

        // A driver with no reviews: the empty list can still be pulled to load again.
        CommentAboutDriver none = open(CommentAboutDriver.class, new Intent(ctx(), CommentAboutDriver.class)
                .putExtra("intent_about_driver_phone", "+380500000000"));
        waitUntil(() -> none.findViewById(R.id.textViewNoResult).isShown());
        assertTrue(none.findViewById(R.id.swipeRefreshLayout).isEnabled());
    }

    @Test
    public void blacklistStateEnablesOnlyTheItemThatApplies() throws Exception {
        signIn("501200004");
        // Two finished orders from this user, both with the same driver.
        finishedOrder();
        finishedOrder();
        ArchivesOrdersActivity archive = archive();
        ListView list = archive.findViewById(LIST);
        list.performItemClick(row(archive, LIST, 2, 0), 0, 0);
        DetailsOrderActivity details = open(DetailsOrderActivity.class, started(archive));
        PopupMenu menu = menu(details.findViewById(R.id.imageViewDetailsOrder));
        // Before any blacklisting, removal is disabled.
        assertFalse(menu.getMenu().findItem(R.id.deleteDriverBlacklist).isEnabled());
        pick(menu, R.id.addDriverBlacklist);
        waitToast(R.string.add_driver_to_black_list_message_ok);
        // Adding the driver closes the details screen with RESULT_OK.
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The archive is handed request code 13 with no data, as when the details screen returns.
        // The later menu checks rely on the rows it reloads.
        archive.onActivityResult(13, Activity.RESULT_OK, null);

        // Both orders had that driver: each row now offers only the removal.
        list.performItemClick(row(archive, LIST, 2, 0), 0, 0);
        Intent staleDetails = started(archive);
        // Row 1, the other order with that driver, also offers only the removal.
        menu = rowMenu(archive, 2, 1);
        assertFalse(menu.getMenu().findItem(R.id.addDriverBlacklist).isEnabled());
        pick(menu, R.id.deleteDriverBlacklist);
        waitToast(R.string.delete_driver_from_black_list_message_ok);
        // After the removal, row 0 offers adding again and no longer offers removal.
        menu = rowMenu(archive, 2, 0);
        assertTrue(menu.getMenu().findItem(R.id.addDriverBlacklist).isEnabled());
        assertFalse(menu.getMenu().findItem(R.id.deleteDriverBlacklist).isEnabled());

        // Details opened before the removal: the service answers that the driver is not listed.
        details = open(DetailsOrderActivity.class, staleDetails);
        // The old details screen still offers removal, but the service refuses it, and the screen
        // stays open.
        pick(menu(details.findViewById(R.id.imageViewDetailsOrder)), R.id.deleteDriverBlacklist);
        waitToast(R.string.delete_driver_from_black_list_message_error_exist);
        assertFalse(details.isFinishing());
    }

    @Test
    public void ratingWithoutStarAndRouteOfAnotherCityAreRefused() throws Exception {
        signIn("501200005");
        String uid = finishedOrder();
        ArchivesOrdersActivity archive = archive();
        View icon = row(archive, LIST, 1, 0).findViewById(R.id.imageViewDetail);
        // A star tapped in a dialog that was then dismissed is not taken by the next one.
        pick(menu(icon), R.id.rate);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayoutOneStart).getParent()).getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        pick(menu(icon), R.id.rate);
        // Saving with no star shows the invalid-field toast.
        rate(0, "No star");
        waitToast(R.string.invalid_field);
        pick(menu(icon), R.id.rate);
        // Two stars with an empty comment are accepted, and the service stores a rating of 2.
        rate(2, "");
        waitToast(R.string.user_comments_add_rating);
        assertEquals(2, service().order(uid).getInt("rating"));
        // Each rating needs a new star choice.
        pick(menu(icon), R.id.rate);
        rate(0, "Again");
        waitToast(R.string.invalid_field);

        // commit writes the other city's value at once, before the menu is used. The order was
        // placed in the first city, so repeating it and going back are both refused.
        ctx().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE).edit().putString(Constants.USER_CITY, "2").commit();
        for (int item : new int[] {R.id.repeat, R.id.back}) {
            // Resetting the toasts makes each waitToast wait for this item's own toast, not the
            // one before.
            ShadowToast.reset();
            pick(menu(icon), item);
            waitToast(R.string.order_was_in_other_city_text_message);
            assertFalse(archive.isFinishing());
        }

        // Deleting the only order: the empty archive says so.
        pick(menu(icon), R.id.delete);
        waitToast(R.string.delete_message_ok);
        waitUntil(() -> archive.findViewById(R.id.textViewNoResult).isShown());
        // The service marks the order as deleted from the archive rather than losing it, so it can
        // still be read here.
        assertTrue(service().order(uid).getBoolean("archive_deleted"));
    }
}
