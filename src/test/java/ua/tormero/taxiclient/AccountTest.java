/*
 * Robolectric tests drive the account screens (favourite addresses, payment cards, server
 * messages, the referral program and the connectivity receiver) against the TaxiService from
 * TestSupport. They check views, toasts, dialogs, and the JSON requests the service recorded. Each
 * test signs in its own phone numbers. Checks that depend on a server reply go through waitUntil
 * with a condition. The static helpers at the bottom run the main looper after taps, typing and
 * pulls, so that work the app posts is done before views are read.
 */
package ua.tormero.taxiclient;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import taxiservice.TaxiService;
import test.jinesh.sync.Sync;
import ua.tormero.taxiclient.activities.AddUserCardActivity;
import ua.tormero.taxiclient.activities.BrowserReferralActivity;
import ua.tormero.taxiclient.activities.EditUserAddressActivity;
import ua.tormero.taxiclient.activities.ListCardActivity;
import ua.tormero.taxiclient.activities.MessageActivity;
import ua.tormero.taxiclient.activities.MessageDetailActivity;
import ua.tormero.taxiclient.activities.ReferralProgramActivity;
import ua.tormero.taxiclient.activities.UserAddressActivity;
import ua.tormero.taxiclient.activities.UserReferralActivity;
import ua.tormero.taxiclient.client.JsonClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.tormero.taxiclient.TestSupport.waitUntil;

/**
 * The Robolectric runner supplies the framework shadows (shadowOf, ShadowToast, ShadowDialog) that
 * the assertions inspect.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void favouriteAddedEditedRefreshedDeleted() throws Exception {
        // The controller is kept, not just the activity, so the list screen can be paused and
        // resumed after the add screen finishes.
        ActivityController<UserAddressActivity> screen = favourites("501300001");
        UserAddressActivity list = screen.get();
        EditUserAddressActivity add = next(list, R.id.addFavAddress, EditUserAddressActivity.class);
        type(add, R.id.floatingEditTextHouse, "Дім");
        // search types a query into the street field and waits 700 ms of looper time, returning
        // the suggestion list.
        RecyclerView found = search(add, "хрещ");
        waitUntil(() -> count(found) == 2);
        row(found, 1).performClick(); // the street's 8 houses
        waitUntil(() -> count(found) == 9);
        // Appending a digit to the chosen street text narrows the suggestions from 9 entries to 3,
        // and row 1 is then picked.
        type(add, R.id.autoCompleteTextViewFavStreet, text(add, R.id.autoCompleteTextViewFavStreet) + "2");
        waitUntil(() -> count(found) == 3);
        row(found, 1).performClick();
        type(add, R.id.floatingEditTextNote, "під'їзд 2");
        // Marking the address as home is what later gives the home icon in the list.
        add.findViewById(R.id.checkBoxIsHome).performClick();
        save(add);
        waitUntil(add::isFinishing);
        assertTrue(toast(R.string.user_address_add_message));

        // After the lifecycle cycle the list shows the saved favourite, which the waits below rely
        // on.
        screen.pause().resume();
        ListView rows = list.findViewById(R.id.listViewFavoriteAddress);
        waitUntil(() -> rows(rows) == 1);
        // texts joins the title and address of the only row with "|".
        assertEquals("Дім|ХРЕЩАТИК 22", texts(rows.getChildAt(0), R.id.textViewTittle, R.id.textViewAddress));
        assertEquals(R.drawable.ic_home_black_24dp, icon(rows.getChildAt(0)));

        // With one row in the list, findViewById on the activity reaches that row's edit icon.
        EditUserAddressActivity edit = next(list, R.id.imageViewEditTittle, EditUserAddressActivity.class);
        type(edit, R.id.floatingEditTextHouse, "Офіс");
        edit.findViewById(R.id.checkBoxIsWork).performClick();
        save(edit);
        waitUntil(edit::isFinishing);
        // Fields of the last edit request joined with "|": the street, house and note from the
        // add, the type, the latitude, and is_home false once work was checked.
        assertEquals("ХРЕЩАТИК|22|під'їзд 2|1|50.44421|false|true", sent("edit", "street", "house", "note", "type", "lat", "is_home", "is_work"));

        // The edit shows in the list only after a swipe refresh, so pull is done before the title
        // is polled.
        pull(list.findViewById(R.id.swipeRefreshLayout));
        waitUntil(() -> rows(rows) == 1 && "Офіс".equals(text(rows.getChildAt(0), R.id.textViewTittle)));
        assertEquals(R.drawable.ic_city_blue, icon(rows.getChildAt(0)));
        // Each pass taps delete and answers the dialog: first with Negative, then with Positive,
        // which deletes the row.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            rows.getChildAt(0).findViewById(R.id.imageViewDelete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        }
        // The no-result view appears once the only favourite is gone.
        waitUntil(() -> list.findViewById(R.id.textViewNoResult).getVisibility() == View.VISIBLE);
        assertTrue(toast(R.string.user_address_delete_message));
    }

    @Test
    public void favouriteNeedsNameAndAddressAndIsNotDuplicated() throws Exception {
        UserAddressActivity list = favourites("501300002").get();
        EditUserAddressActivity add = next(list, R.id.addFavAddress, EditUserAddressActivity.class);
        // The second suggestion row is a place rather than a street, picked without a house.
        RecyclerView found = search(add, "майдан");
        waitUntil(() -> count(found) == 2);
        row(found, 1).performClick(); // a place
        // Saving without a name leaves the screen open and sets an error on the name field
        // instead.
        save(add);
        assertEquals("The field Name must not be empty", ((TextView) add.findViewById(R.id.floatingEditTextHouse)).getError().toString());
        type(add, R.id.floatingEditTextHouse, "Мама");
        save(add);
        waitUntil(add::isFinishing);

        EditUserAddressActivity other = next(list, R.id.addFavAddress, EditUserAddressActivity.class);
        type(other, R.id.floatingEditTextHouse, "Тато");
        // With a name but no pick, the screen refuses with a toast and no request.
        save(other); // nothing picked on this screen
        assertTrue(toast(R.string.user_address_not_add_message));
        shadowOf(other).clickMenuItem(R.id.locationFavOnMap); // the same place, picked on the map
        // Casting to Double boxes the coordinates, so putExtra stores them as Serializable rather
        // than double.
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("street", "Майдан Незалежності").putExtra("buildingNumber", "").putExtra("street_type", 2)
                .putExtra("result_select_house_lat", (Double) 50.4501).putExtra("result_select_house_lng", (Double) 30.5241));
        save(other);
        // The same place saved again under another name is answered with the exists toast.
        waitUntil(() -> toast(R.string.user_address_add_exist_message));
        // The last add request carries the street, type and latitude from the map pick.
        assertEquals("Майдан Незалежності|2|50.4501", sent("add", "street", "type", "lat"));
    }

    @Test
    public void cardsListedMadeCurrentDeletedAndAdded() {
        TestSupport.signIn("501300011");
        // Cards are created directly in the service for this user, not through the app.
        TaxiService service = TestSupport.service();
        String user = service.userId("380501300011");
        ListCardActivity screen = Robolectric.buildActivity(ListCardActivity.class).setup().get();
        // The list is empty at first, shown by the no-result view.
        waitUntil(() -> screen.findViewById(R.id.textViewNoResult).getVisibility() == View.VISIBLE);
        // Cards added since the empty list was shown come with a pull.
        service.addCard(user, "5168 75** **** 1234");
        service.addCard(user, "4149 43** **** 5678");
        pull(screen.findViewById(R.id.swipeRefreshLayout));
        ListView rows = screen.findViewById(R.id.listViewCards);
        waitUntil(() -> rows(rows) == 2);
        // card joins bank, card type, mask and whether the row's radio is checked; the card added
        // first comes back as the current one.
        assertEquals("Test Bank|MASTERCARD|5168 75** **** 1234|true Test Bank|VISA|4149 43** **** 5678|false",
                card(rows.getChildAt(0)) + " " + card(rows.getChildAt(1)));

        // Tapping the second row's radio area makes it current; the wait needs both rows present
        // and the second checked.
        rows.getChildAt(1).findViewById(R.id.relativeLayoutIsCurrentCard).performClick();
        waitUntil(() -> rows(rows) == 2 && card(rows.getChildAt(1)).endsWith("true"));
        assertTrue(card(rows.getChildAt(0)).endsWith("false") && toast(R.string.list_cards_delete_current_ok));
        // The old current card is deleted after confirming the dialog, and the remaining card
        // becomes current.
        rows.getChildAt(0).findViewById(R.id.imageViewDeleteCard).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(rows) == 1);
        assertEquals("Test Bank|VISA|4149 43** **** 5678|true", card(rows.getChildAt(0)));
        assertTrue(toast(R.string.list_cards_delete_message_ok));

        WebView page = next(screen, R.id.addCard, AddUserCardActivity.class).findViewById(R.id.webViewAddCard);
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The add-card web page is loaded from the service with the user id in the query.
        assertEquals(service.url() + "/card/page?user=" + user, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void messagesListedNewestFirstOpenedAndMarkedRead() throws Exception {
        TestSupport.signIn("501300012"); // the service greets a new user: "... Диспетчер: +380440000001"
        Thread.sleep(1100); // messages are dated to the second
        // A message with two phone numbers, dated after the greeting, so it sorts first.
        String text = "We're in Warszawa +48220000003, Vilnius +37052000004";
        String id = TestSupport.service().addMessage(TestSupport.service().userId("380501300012"), "1", text);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.listViewMessage);
        // Two rows: the added message above the greeting.
        waitUntil(() -> rows(rows) == 2);
        assertEquals(text, text(rows.getChildAt(0), R.id.textViewMessageText));
        // viewNewMessage marks an unread message.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.viewNewMessage).getVisibility());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The detail screen is built from the intent the list started, so it gets the message's
        // extras.
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        // Each number in the text is wrapped in a tel: link in the HTML given to the web view.
        assertEquals(" We're in Warszawa <a href=\"tel:+48220000003\">+48220000003,</a> Vilnius <a href=\"tel:+37052000004\">"
                + "+37052000004</a>", shadowOf((WebView) detail.findViewById(R.id.webViewMessage)).getLastLoadDataWithBaseURL().data);
        detail.findViewById(R.id.paperButtonBack).performClick();
        // Separately built activities do not pass results to each other, so the detail's result
        // code and intent are handed to the list by hand.
        shadowOf(screen).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Only the opened message loses its unread mark; the greeting below stays unread.
        waitUntil(() -> rows(rows) == 2 && rows.getChildAt(0).findViewById(R.id.viewNewMessage).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.viewNewMessage).getVisibility());
        assertTrue(toast(R.string.server_message_is_read));
        // The read request carries the id that addMessage returned.
        assertEquals(id, TestSupport.service().lastRequest("/api/user/messages/read").getString("msg_id"));
    }

    @Test
    public void referralCodeQrCopyShareScanPromoFriendsInfo() throws Exception {
        TaxiService service = TestSupport.service();
        // A referral code is "TAXI" plus the user id, as the code line below also builds it.
        String friend = "TAXI" + service.addUser("380501300022", "2222");
        // The main-screen intent from sign-in is kept to open the drawer for logging out at the
        // end.
        Intent main = TestSupport.signIn("501300021");
        String code = "TAXI" + service.userId("380501300021");
        ReferralProgramActivity screen = Robolectric.buildActivity(ReferralProgramActivity.class).setup().get();
        ImageView qr = screen.findViewById(R.id.imageViewQRCode);
        // The QR image is ready when the view holds a BitmapDrawable.
        waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        // The new account starts with a bonus of 0.
        assertEquals(code + "|0", texts(screen.findViewById(R.id.rootView), R.id.textViewPromoCode, R.id.textViewUserBonus));
        assertEquals(code, qrText(qr));

        // Tapping the QR code opens a preview dialog with the image.
        tap(qr);
        assertTrue(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_preview_image)).getDrawable() instanceof BitmapDrawable);
        // Tapping the code copies it to the clipboard.
        tap(screen.findViewById(R.id.textViewPromoCode));
        assertEquals(code, ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        tap(screen.findViewById(R.id.buttonInviteFriends));
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, so the
        // share text is read from the inner one.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.share_text, code), share.getStringExtra(Intent.EXTRA_TEXT));

        tap(screen.findViewById(R.id.buttonMyReferral));
        // With no friends yet, the referral list button shows a message on this screen instead.
        assertTrue(shows(screen, R.string.no_referral_message));
        JsonClient.addPromoCod(service.addUser("380501300023", "3333"), "3333", code); // a friend uses the code
        tap(screen.findViewById(R.id.imageViewScanQRCode)); // the zxing scanner reads the friend's code
        // The scanner's reply is simulated with the friend's code in SCAN_RESULT.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", friend));
        assertEquals(friend, text(screen, R.id.editTextPromoCod));
        tap(screen.findViewById(R.id.buttonAddPromoCod));
        // After the friend's code is accepted, the bonus reads 20.
        waitUntil(() -> text(screen, R.id.textViewUserBonus).equals("20"));
        assertTrue(shows(screen, R.string.text_promo_code_add_ok));
        // The account that entered this user's code appears as one row with 10 points.
        ListView rows = next(screen, R.id.buttonMyReferral, UserReferralActivity.class).findViewById(R.id.listViewMyReferral);
        waitUntil(() -> rows(rows) == 1);
        assertEquals("+380501300023|10", texts(rows.getChildAt(0), R.id.textViewFriendName, R.id.textViewFriendPoints));
        WebView info = next(screen, R.id.buttonPaperInfo, BrowserReferralActivity.class).findViewById(R.id.webViewReferralInfo);
        String page = service.url() + "/api/pages/promo/1";
        assertEquals(page, shadowOf(info).getLastLoadedUrl());
        // The info page is fetched over HTTP straight from the service and must contain the
        // expected heading.
        assertTrue(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next().contains("Запрошуйте друзів"));

        // Logged out, another account signs in: its own code, in text and in the QR code.
        MainActivity drawer = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        drawer.findViewById(R.id.imageViewMenu).performClick();
        // Logging out goes through the exit item of the menu opened above.
        tap(drawer.findViewById(R.id.relativeLayoutMenuExitApp));
        while (shadowOf(drawer).getNextStartedActivity() != null) ; // the sign-in screen, among what the main screen started
        TestSupport.signIn("501300026");
        ReferralProgramActivity other = Robolectric.buildActivity(ReferralProgramActivity.class).setup().get();
        ImageView otherQr = other.findViewById(R.id.imageViewQRCode);
        waitUntil(() -> otherQr.getDrawable() instanceof BitmapDrawable);
        // A second account gets its own code, and the QR code decodes to the same text.
        assertEquals("TAXI" + service.userId("380501300026"), text(other, R.id.textViewPromoCode));
        assertEquals(text(other, R.id.textViewPromoCode), qrText(otherQr));
    }

    /** What a scanner reads from the QR code on the screen. */
    static String qrText(ImageView qr) throws Exception {
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap is read into ARGB ints, row by row, in the form RGBLuminanceSource takes;
        // QRCodeReader throws if no code is found.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void referralOfflineAndRefusedPromoCodes() throws Exception {
        TestSupport.signIn("501300024");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The active network is saved, then cleared so that the screen sees no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        ReferralProgramActivity offline = Robolectric.buildActivity(ReferralProgramActivity.class).setup().get();
        // Offline, only the no-data card is visible; the scroll view, invite button and progress
        // bar are not.
        for (int id : new int[] {R.id.cardViewNoData, R.id.scrollViewReferral, R.id.buttonInviteFriends, R.id.progressBarReferral}) {
            assertEquals(id == R.id.cardViewNoData, offline.findViewById(id).getVisibility() == View.VISIBLE);
        }

        // The saved network is restored before the second screen is built.
        shadowOf(network).setActiveNetworkInfo(online);
        ReferralProgramActivity screen = Robolectric.buildActivity(ReferralProgramActivity.class).setup().get();
        waitUntil(() -> text(screen, R.id.textViewPromoCode).startsWith("TAXI"));
        // Adding with an empty field shows the no-code warning.
        tap(screen.findViewById(R.id.buttonAddPromoCod));
        assertEquals(screen.getString(R.string.text_promo_code_no), warning(screen));
        type(screen, R.id.editTextPromoCod, "NOSUCHCODE");
        // warning is null while the label is hidden; typing hides it.
        assertEquals(null, warning(screen));
        tap(screen.findViewById(R.id.buttonAddPromoCod));
        // An unknown code is refused after the server replies.
        waitUntil(() -> screen.getString(R.string.text_promo_code_no_exist).equals(warning(screen)));

        String friend = "TAXI" + TestSupport.service().addUser("380501300025", "5555");
        // This account already used another user's code, so entering the friend's code is refused
        // as already present.
        JsonClient.addPromoCod(TestSupport.service().addUser("380501300024", "4444"), "4444", friend); // on another phone
        type(screen, R.id.editTextPromoCod, friend);
        tap(screen.findViewById(R.id.buttonAddPromoCod));
        waitUntil(() -> screen.getString(R.string.text_promo_code_already_exist).equals(warning(screen)));
    }

    @Test
    public void networkChangeBroadcastsDataAvailability() {
        // Starts the service for the app under test; the test itself needs nothing from it.
        TestSupport.service();
        Application app = RuntimeEnvironment.getApplication();
        String told = "";
        for (int i = 0; i < 2; i++) {
            // The first pass runs with the default network and the second with none, so the
            // receiver reports true, then false.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // to the manifest's receiver
            idle();
            // The app's last broadcast is the one the receiver just sent.
            Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            told += sent.getAction() + "=" + sent.getBooleanExtra(Sync.DATA_AVAILABLE, false) + " ";
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        assertEquals(Sync.NETWORK_DETECTOR + "=true " + Sync.NETWORK_DETECTOR + "=false ", told);
    }

    static ActivityController<UserAddressActivity> favourites(String phone) {
        TestSupport.signIn(phone);
        // setup runs the list screen from create through resume; intent_trip "0" is the extra the
        // screen receives.
        return Robolectric.buildActivity(UserAddressActivity.class, new Intent().putExtra("intent_trip", "0")).setup();
    }

    /** Taps a view (or else a menu item) and opens the screen started. */
    static <T extends Activity> T next(Activity from, int id, Class<T> screen) {
        // A view id not found in the layout is treated as an options menu item.
        if (from.findViewById(id) != null) {
            tap(from.findViewById(id));
        } else {
            shadowOf(from).clickMenuItem(id);
        }
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails the test if the tap started a different screen.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static void save(Activity edit) {
        // The accept menu item saves on both the add and the edit screen.
        shadowOf(edit).clickMenuItem(R.id.acceptFavStreet);
    }

    static void idle() {
        // Runs tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves the looper clock forward, so delayed posts due within that time also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** (ButterKnife drops a second tap until the main thread has settled.) */
    static void tap(View v) {
        v.performClick();
        // Settling the main thread here lets the next tap on the same view register.
        idle();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
        // Idling lets work posted in reaction to the text change run before the next step.
        idle();
    }

    static String text(Activity a, int id) {
        // Searching from the decor view also finds views outside the content layout.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String texts(View v, int... ids) {
        String out = "";
        for (int id : ids) {
            out += "|" + text(v, id);
        }
        // Drops the leading "|", so at least one id is needed; with none, substring(1) on ""
        // throws.
        return out.substring(1);
    }

    static boolean toast(int text) {
        // Only the most recent toast is compared, so an earlier matching toast does not count.
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /** The text shows within 10 s (snack bars queue behind the one shown). */
    static boolean shows(Activity a, int text) {
        // Checks, then advances one second, up to ten times, with a final check after the loop.
        for (int second = 0; second < 10 && !shows(a.getWindow().getDecorView(), a.getString(text)); second++) {
            idleFor(1000);
        }
        return shows(a.getWindow().getDecorView(), a.getString(text));
    }

    static boolean shows(View v, String text) {
        boolean found = v instanceof TextView && ((TextView) v).getText().toString().equals(text);
        // Every child is searched, and matches are combined with OR.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found |= shows(((ViewGroup) v).getChildAt(i), text);
        }
        // Each level also requires its own visibility, so a match counts only if every view from v
        // down to the TextView is VISIBLE.
        return found && v.getVisibility() == View.VISIBLE;
    }

    static String warning(Activity a) {
        idle();
        // Returns null when the warning label is hidden, so tests can assert that no warning is
        // shown.
        return a.findViewById(R.id.textViewLabelWarning).getVisibility() == View.VISIBLE ? text(a, R.id.textViewLabelWarning) : null;
    }

    static int rows(ListView list) {
        idleFor(50);
        // getChildCount counts the rows that are laid out, not the adapter's items; -1 means the
        // list is hidden, e.g. behind the no-result view.
        return list.getVisibility() == View.VISIBLE ? list.getChildCount() : -1;
    }

    static String card(View row) {
        return texts(row, R.id.textViewBankName, R.id.textViewCardType, R.id.textViewCardMask) + "|"
                + ((CompoundButton) row.findViewById(R.id.radioButtonCurrentCard)).isChecked();
    }

    static String sent(String what, String... keys) throws Exception {
        String out = "";
        for (String key : keys) {
            // Each key is read from the JSON of the last request to that favourites path, and the
            // values are joined with "|".
            out += "|" + TestSupport.service().lastRequest("/api/user/favorites/" + what).getString(key);
        }
        return out.substring(1);
    }

    static int icon(View row) {
        // Compares by the resource the row's drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    static RecyclerView search(Activity a, String typed) {
        type(a, R.id.autoCompleteTextViewFavStreet, typed);
        // Looper time is advanced so the delayed search and its reply can fill the list.
        idleFor(700);
        return a.findViewById(R.id.listViewFavGoogleStreets);
    }

    static int count(RecyclerView rv) {
        // -1 until the screen has set an adapter, so a wait on a count cannot pass early.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    static View row(RecyclerView rv, int position) {
        idleFor(50);
        // findViewHolderForAdapterPosition returns null for a position not laid out, which makes
        // this throw.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger pulls the list down from its top. */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // y runs 10, 70, ..., 670: twelve events, one DOWN at 10, ten MOVEs and one UP at 670, all
        // at x 100, with event times t+y.
        for (int y = 10; y <= 670; y += 60) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y < 670 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
        }
        // Gives the refresh spinner's animation time to run before its end callback is invoked.
        idleFor(300);
        // Robolectric runs the spinner's animation but not the view's end callback (which refreshes).
        ReflectionHelpers.callInstanceMethod(((ViewGroup) layout).getChildAt(1), "onAnimationEnd");
    }
}
