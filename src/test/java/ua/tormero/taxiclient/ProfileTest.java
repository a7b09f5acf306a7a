/*
 * Robolectric tests of the profile screen and the avatar flow. They drive the activities against
 * the test service from TestSupport and check both what the screens show and the requests the
 * service records. openProfile, text and save open the profile, read its fields (or their errors)
 * and submit edits. The avatar tests chain activities by hand: the intent one screen starts is
 * used to build the next, and results go back through receiveResult. photo serves a generated PNG
 * at a content uri so that gallery and camera results resolve to a readable picture, and choose
 * picks a source in the crop screen's dialog.
 */
package ua.tormero.taxiclient;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;

import javax.imageio.ImageIO;

import ua.tormero.taxiclient.activities.*;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.utils.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the profile screen and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Builds the profile screen and returns it only after it has finished loading.
     */
    private static PersonalUserInformationActivity openProfile() {
        PersonalUserInformationActivity profile = Robolectric.buildActivity(PersonalUserInformationActivity.class).setup().get();
        // Loading counts as finished when the bonus line has text and the latest dialog (the
        // progress) is closed. Without this wait, the field reads below could see an empty screen.
        TestSupport.waitUntil(() -> text(profile, R.id.textViewUserPoint).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return profile;
    }

    /** The texts of the views, joined by "|", a field's error in place of its text when it shows one. */
    private static String text(Activity activity, int... ids) {
        // Each id adds one segment, with "|" only between segments. For example, ids for points,
        // phone and name give "Bonus points: 10.0|+380501114201|Name not set".
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            TextView view = activity.findViewById(id);
            // A field with an error contributes the error in place of its text, so validation
            // messages can be compared with plain strings.
            texts.append(texts.length() > 0 ? "|" : "").append(view.getError() != null ? view.getError() : view.getText());
        }
        return texts.toString();
    }

    /** Fills the fields given (name, e-mail, day, month, year; null keeps one), then taps Save. */
    private static void save(Activity profile, String... values) {
        // The values given are matched to these ids by position, so save(profile, "") touches only
        // the name field.
        int[] ids = {R.id.floatingEditTextPersonalName, R.id.floatingEditTextPersonalEmail, R.id.floatingEditTextDay,
                R.id.floatingEditTextMonth, R.id.floatingEditTextYear};
        // Only values.length fields are set: a shorter argument list leaves the later fields as
        // they are, and a null entry skips its field.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                ((TextView) profile.findViewById(ids[i])).setText(values[i]);
            }
        }
        // Clearing toasts first makes getTextOfLatestToast report only a toast raised by this
        // save.
        ShadowToast.reset();
        profile.findViewById(R.id.buttonRectanglePersonalDataSave).performClick();
    }

    @Test
    public void profileShowsDataAndSaveSendsEdits() throws Exception {
        // The returned friend value is reused as the suffix of the promo code below.
        String friend = TestSupport.service().addUser("380501114290", "1234");
        TestSupport.signIn("501114201");
        // The friend's promo code, added on the referral screen, brought 10 points.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_PREFERENCES, 0);
        // The promo code is redeemed through the client with the stored id and password, before
        // the profile opens, so the first load already shows the points.
        JsonClient.addPromoCod(prefs.getString(Constants.USER_ID, ""), prefs.getString(Constants.USER_PASSWORD, ""), "TAXI" + friend);
        PersonalUserInformationActivity profile = openProfile();
        // The phone is shown with +380 before the digits given to signIn: 501114201 becomes
        // +380501114201.
        assertEquals("Bonus points: 10.0|+380501114201|Name not set", text(profile, R.id.textViewUserPoint,
                R.id.floatingEditTextPersonalPhone, R.id.floatingEditTextPersonalName));

        // A successful save finishes the screen, which is why the next line waits for isFinishing.
        save(profile, "Olena", "olena@mail.example", "05", "07", "1990");
        TestSupport.waitUntil(profile::isFinishing);
        JSONObject sent = TestSupport.service().lastRequest("/api/user/edit");
        // The three date fields are sent as one year-month-day value: day 05, month 07, year 1990
        // give 1990-07-05.
        assertEquals("Olena|olena@mail.example|1990-07-05", sent.getString("name") + "|" + sent.getString("email")
                + "|" + sent.getString("birthday"));
        assertEquals(profile.getString(R.string.message_result_edit_apply), ShadowToast.getTextOfLatestToast());
        // A fresh profile screen shows the saved values, the zero-padded day and month included,
        // which confirms they come back from the service.
        assertEquals("Olena|olena@mail.example|05|07|1990", text(openProfile(), R.id.floatingEditTextPersonalName,
                R.id.floatingEditTextPersonalEmail, R.id.floatingEditTextDay, R.id.floatingEditTextMonth, R.id.floatingEditTextYear));
    }

    /** An empty name, a bad e-mail and impossible birthdays are refused with their messages; nothing is sent. */
    @Test
    public void refusedInputsAreNotSent() {
        TestSupport.signIn("501114202");
        PersonalUserInformationActivity profile = openProfile();
        // The last edit request is captured before any save so the final assertSame can prove that
        // no new request replaced it.
        JSONObject before = TestSupport.service().lastRequest("/api/user/edit");
        save(profile, "");
        assertEquals("The field Name must not be empty", text(profile, R.id.floatingEditTextPersonalName));
        save(profile, "Olena", "olena@mail");
        assertEquals("Invalid e-mail address", text(profile, R.id.floatingEditTextPersonalEmail));
        // Each case breaks one rule: month 13, day 32, day 00, and a three-digit year.
        for (String[] dmy : new String[][] {{"05", "13", "1990"}, {"32", "07", "1990"}, {"00", "07", "1990"}, {"05", "07", "990"}}) {
            // A null name keeps the valid name from the earlier save, and the valid e-mail
            // isolates the birthday as the only bad value.
            save(profile, null, "olena@mail.example", dmy[0], dmy[1], dmy[2]);
            // The joined date, such as 05.13.1990, is the assertion message, so a failure names
            // the case that was let through.
            assertEquals(String.join(".", dmy), profile.getString(R.string.birthday_incoreent), ShadowToast.getTextOfLatestToast());
        }
        // assertSame checks for the very same object, so it passes only if no refused save
        // recorded a new edit request.
        assertSame(before, TestSupport.service().lastRequest("/api/user/edit"));
    }

    /** Gallery photo, cut to a circle, saved: the service gets it and the drawer header shows it. */
    @Test
    public void avatarFromGalleryIsUploadedAndShownInDrawer() throws Exception {
        TestSupport.signIn("501114203");
        // Settings stays alive so that its drawer header can be checked after the avatar changes.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.relativeLayoutPersonalData).performClick();
        // The profile is built from the intent Settings started, as if the personal data row had
        // opened it.
        PersonalUserInformationActivity profile = Robolectric.buildActivity(PersonalUserInformationActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Storage permissions are granted before the avatar tap so that the tap starts the crop
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.imageViewEditAvatar).performClick();
        // This intent is kept because the crop screen's result has to be delivered back against
        // it.
        ShadowActivity.IntentForResult cropping = shadowOf(profile).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropping.intent).setup().get();

        ShadowActivity.IntentForResult gallery = choose(crop, R.id.relativeLayoutGallery);
        // The uri is registered with the crop screen's resolver before the gallery result arrives,
        // so the picture can be read when the result is handled.
        Uri photo = photo(crop, "content://media/external/images/media/7");
        shadowOf(crop).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        crop.findViewById(R.id.buttonSave).performClick();
        TestSupport.waitUntil(crop::isFinishing);

        // The crop screen's own result code and intent are forwarded to the profile, as the system
        // would do when the crop screen finishes.
        shadowOf(profile).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ImageView header = settings.findViewById(R.id.imageViewUserPhotoDrawerHeader);
        TestSupport.waitUntil(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 256);
        // The recorded body is split on "<!>", and its fourth segment must equal the MD5 of the
        // third.
        String[] sent = TestSupport.service().lastRequest("/api/user/setavatar").getString("_text").split("<!>");
        assertEquals(Utils.getMD5(sent[2]), sent[3]);
    }

    @Test
    public void avatarFromCameraShowsTheShotForCropping() throws Exception {
        TestSupport.signIn("501114204");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Camera permission and the camera feature are set before the crop screen is built, so its
        // source dialog offers the camera row.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        ShadowActivity.IntentForResult camera = choose(crop, R.id.relativeLayoutCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture is registered at the EXTRA_OUTPUT uri the capture intent carries, standing
        // in for the file a camera app would write there.
        photo(crop, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // The result carries no data intent, so the crop screen must read the shot from the output
        // uri.
        shadowOf(crop).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A width of 300 matches the generated picture, showing that the shot reached the cutter
        // view.
        assertEquals(300, ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.ivCookieCutter)).getDrawable()).getBitmap().getWidth());
    }

    /**
     * Save with no picture, then with no folder for the file: the crop screen stays open, its progress closed.
     * A file missing when the profile reads it is reported.
     */
    @Test
    public void avatarThatCannotBeWrittenOrReadIsNotTakenAsSaved() throws Exception {
        TestSupport.signIn("501114205");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first crop screen gets no source: its dialog is confirmed without choosing a row, so
        // Save runs with no picture.
        CropActivity empty = Robolectric.buildActivity(CropActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        empty.findViewById(R.id.buttonSave).performClick();
        // Waiting for the progress dialog to close makes sure the failed save has completed before
        // the screen is checked.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(empty.isFinishing());

        // A file stands where the OTaxi folder goes.
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "OTaxi");
        // The file is removed before the folder because File.delete removes only an empty
        // directory.
        new File(folder, "profile.png").delete();
        folder.delete();
        // createNewFile succeeds only if nothing is left at that path, so the assertion confirms
        // that a plain file now blocks the folder.
        assertTrue(folder.createNewFile());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        ShadowActivity.IntentForResult gallery = choose(crop, R.id.relativeLayoutGallery);
        shadowOf(crop).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(photo(crop, "content://media/external/images/media/8")));
        crop.findViewById(R.id.buttonSave).performClick();
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(crop.isFinishing());
        // The blocking file is removed so that the profile step below starts with no folder and no
        // avatar file.
        folder.delete();

        // The crop screen said done, but the file is not there: the profile says the load failed.
        PersonalUserInformationActivity profile = openProfile();
        profile.findViewById(R.id.imageViewEditAvatar).performClick();
        ShadowActivity.IntentForResult cropping = shadowOf(profile).getNextStartedActivityForResult();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no file, no picture
        // An OK result with an empty intent makes the profile look for the saved file, which is
        // absent.
        shadowOf(profile).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent());
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AccountTest.shows(profile, R.string.load_avatar_error));
    }

    /** Picks a source in the crop screen's dialog; returns what that started. */
    private static ShadowActivity.IntentForResult choose(CropActivity crop, int row) {
        // The latest dialog is taken to be the crop screen's source picker, which opens when the
        // crop screen is set up.
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        source.findViewById(row).performClick();
        source.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog clicks queued, so the started activity
        // is recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(crop).getNextStartedActivityForResult();
    }

    /** A 300 x 200 picture the content resolver hands out at the uri. */
    private static Uri photo(Activity activity, String uri) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The BufferedImage is encoded once into PNG bytes; its pixels are all left at their
        // default.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri photo = Uri.parse(uri);
        // The supplier builds a new stream on each call, so the same uri can be opened more than
        // once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        return photo;
    }
}
