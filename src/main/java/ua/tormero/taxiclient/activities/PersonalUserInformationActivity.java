/*
 * Lets the signed-in user view and edit their profile, change their avatar and see their points,
 * with SharedPreferences as the local copy of the account. onCreate fills the form from
 * preferences and starts two background tasks that fetch the points and the avatar through
 * JsonClient. Saving runs isFieldValid, a stored-phone check, isValidMail and isDateValid before
 * ChangeProfileAsyncTask sends the data and, on success, writes it back to preferences. The avatar
 * path runs checkPermissions, CropActivity, onActivityResult, AsyncTaskGetBase64 and
 * AsyncTaskSaveAvatar, then AsyncTaskGetUserIcon again. Each task passes its result from
 * doInBackground to onPostExecute through an instance field.
 */
package ua.tormero.taxiclient.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mrengineer13.snackbar.SnackBar;
import com.material.widget.FloatingEditText;
import com.material.widget.PaperButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.utils.Utils;

/**
 * Listens for clicks on Save, Cancel and the edit-avatar image, and for SnackBar message clicks,
 * whose callback only logs.
 */
public class PersonalUserInformationActivity extends BaseActivity implements View.OnClickListener,
        SnackBar.OnMessageClickListener {

    private TextView textViewUserPoint;
    private PaperButton buttonRectanglePersonalDataSave;
    private PaperButton buttonRectanglePersonalDataCancel;
    private FloatingEditText floatingEditTextPersonalName;
    private FloatingEditText floatingEditTextPersonalPhone;
    private FloatingEditText floatingEditTextPersonalEmail;

    /**
     * Reassigned from optimalTaxiPreferences.edit() before each batch of writes, so no edit is
     * shared between tasks.
     */
    private SharedPreferences.Editor editorPreferences;
    private SharedPreferences optimalTaxiPreferences;
    /**
     * Account values are copied from preferences in onCreate and stay null when a key is missing.
     * The points and profile tasks send them unchanged.
     */
    private String userId;
    private String userPassword;
    private String userAdvert;
    private String cityId;
    private String lang;
    private String userEmail;
    /**
     * Captured on the UI thread in ChangeProfileAsyncTask.onPreExecute, so the background call and
     * the later preference write use the same text.
     */
    private String userNameFromEditText;
    /**
     * Reply of editUserProfile: "3" is the only value treated as success, and null is treated as
     * the service being offline.
     */
    private String saveStatus;
    /**
     * Raw reply of getUserIcon, which is either Base64 image text or a status word.
     */
    private String userIcon;
    private float userPoints;
    /**
     * Both are set by getImageBase64 and read by AsyncTaskSaveAvatar, and both must be non-empty
     * for an upload to start.
     */
    private String md5String;
    private String base64String;
    /**
     * Upload reply, where "DONE" means success and null means no answer.
     */
    private String statusAddAvatar;
    /**
     * Image URI string from result 15 or 19, passed to CropActivity as the URI_IMAGE extra.
     */
    private String dataToIntent;
    private Activity activity;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Built by isDateValid as year-month-day, for example 1990-05-07. It is left unchanged when
     * all three date fields are blank, so it can still be null when sent.
     */
    private String birthday;

    /**
     * Durations handed to Utils.showSnackBar. Both values fit the short type, whose maximum is
     * 32767.
     */
    public final static short SHORT_SNACK = 2000;
    public final static short LONG_SNACK = 5000;
    private View snackBarView;
    /**
     * Request code for the storage permission prompt. onRequestPermissionsResult does not compare
     * it and re-reads the permission state instead.
     */
    private static final int REQUEST_ID_PERMISSIONS = 2;
    /**
     * Choose the CropActivity launch made by checkPermissions and onRequestPermissionsResult. With
     * is30Start true it uses request 30, passing the stored URI only if with30Data is set; with
     * false it uses request 31 with the URI. Set them before checkPermissions, because a
     * permission prompt defers the launch to the callback.
     */
    private boolean is30Start;
    private boolean with30Data;

    private FloatingEditText floatingEditTextDay, floatingEditTextMonth, floatingEditTextYear;
    private ImageView imageViewEditAvatar;
    /**
     * Static, so it outlives this instance and refers to the view of the most recently created
     * activity. AsyncTaskGetUserIcon draws into it.
     */
    private static ImageView imageViewAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_user_info);
        toolbarBackNewSettings(R.id.toolbar);
        context = this;
        activity = this;
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a task runs, and each task path
        // dismisses it itself. AsyncTaskGetUserIcon replaces this message and never restores it,
        // so later shows during an avatar save display the replaced text.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_avatar_save));
        snackBarView = this.findViewById(android.R.id.content).getRootView();

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        floatingEditTextPersonalName = (FloatingEditText) findViewById(R.id.floatingEditTextPersonalName);
        floatingEditTextPersonalPhone = (FloatingEditText) findViewById(R.id.floatingEditTextPersonalPhone);
        floatingEditTextPersonalEmail = (FloatingEditText) findViewById(R.id.floatingEditTextPersonalEmail);
        buttonRectanglePersonalDataSave = (PaperButton) findViewById(R.id.buttonRectanglePersonalDataSave);
        buttonRectanglePersonalDataSave.setOnClickListener(this);
        buttonRectanglePersonalDataCancel = (PaperButton) findViewById(R.id.buttonRectanglePersonalDataCancel);
        buttonRectanglePersonalDataCancel.setOnClickListener(this);
        textViewUserPoint = (TextView) findViewById(R.id.textViewUserPoint);
        imageViewAvatar = (ImageView) findViewById(R.id.imageViewAvatar);
        imageViewEditAvatar = (ImageView) findViewById(R.id.imageViewEditAvatar);
        imageViewEditAvatar.setOnClickListener(this);

        floatingEditTextDay = (FloatingEditText) findViewById(R.id.floatingEditTextDay);
        floatingEditTextMonth = (FloatingEditText) findViewById(R.id.floatingEditTextMonth);
        floatingEditTextYear = (FloatingEditText) findViewById(R.id.floatingEditTextYear);

        // The phone is shown but not editable, and onClick refuses to save when it differs from
        // the stored phone.
        floatingEditTextPersonalPhone.setEnabled(false);
        if (optimalTaxiPreferences != null) {
            if (optimalTaxiPreferences.contains(Constants.USER_PHONE)) {
                floatingEditTextPersonalPhone.setText(optimalTaxiPreferences.getString(Constants.USER_PHONE, ""));
            }
            if (optimalTaxiPreferences.contains(Constants.USER_NAME)) {
                // A stored literal "null" or an empty name shows the user_name_null placeholder.
                // ChangeProfileAsyncTask strips that placeholder out again before sending.
                if (optimalTaxiPreferences.getString(Constants.USER_NAME, "").equals("null") ||
                        optimalTaxiPreferences.getString(Constants.USER_NAME, "").equals("")) { //user name = null
                    floatingEditTextPersonalName.setText(getResources().getString(R.string.user_name_null));
                } else { //user name has value
                    floatingEditTextPersonalName.setText(optimalTaxiPreferences.getString(Constants.USER_NAME, ""));
                }
            }
            if (optimalTaxiPreferences.contains(Constants.USER_EMAIL)) {
                // A stored "null" shows the unknown-email text, but userEmail below still receives
                // the raw stored string. onClick overwrites userEmail before any save.
                if (optimalTaxiPreferences.getString(Constants.USER_EMAIL, "").equals("null")) { //email field value  unknown
                    floatingEditTextPersonalEmail.setText(getResources().getString(R.string.personal_info_email_unknown));
                } else { //email field has value
                    floatingEditTextPersonalEmail.setText(optimalTaxiPreferences.getString(Constants.USER_EMAIL, ""));
                }
                userEmail = optimalTaxiPreferences.getString(Constants.USER_EMAIL, "");
            }
            if (optimalTaxiPreferences.contains(Constants.USER_LANG)) {
                lang = optimalTaxiPreferences.getString(Constants.USER_LANG, "");
            }
            if (optimalTaxiPreferences.contains(Constants.USER_CITY)) {
                cityId = optimalTaxiPreferences.getString(Constants.USER_CITY, "");
            }
            if (optimalTaxiPreferences.contains(Constants.USER_ID)) {
                userId = optimalTaxiPreferences.getString(Constants.USER_ID, "");
            }
            if (optimalTaxiPreferences.contains(Constants.USER_PASSWORD)) {
                userPassword = optimalTaxiPreferences.getString(Constants.USER_PASSWORD, "");
            }
            if (optimalTaxiPreferences.contains(Constants.USER_ADVERT)) {
                userAdvert = optimalTaxiPreferences.getString(Constants.USER_ADVERT, "");
            }
            if (optimalTaxiPreferences.contains(Constants.USER_BIRTHDAY)) {
                // The birthday is stored as year-month-day and split on '-'. For example,
                // "1990-5-7" shows 1990, 05 and 07. With fewer than three parts the exception is
                // caught before any setText runs, so all three fields stay empty.
                if (!optimalTaxiPreferences.getString(Constants.USER_BIRTHDAY, "").equals("") &&
                        !optimalTaxiPreferences.getString(Constants.USER_BIRTHDAY, "").equals("null")) {
                    String date = optimalTaxiPreferences.getString(Constants.USER_BIRTHDAY, "");
                    try {
                        String[] getDate = date.split("-");

                        String year = getDate[0];
                        String month = getDate[1];
                        String day = getDate[2];

                        floatingEditTextYear.setText(replaceBirthdayString(year));
                        floatingEditTextMonth.setText(replaceBirthdayString(month));
                        floatingEditTextDay.setText(replaceBirthdayString(day));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Both tasks start together. The points task uses the userId and userPassword fields,
        // while the icon task reads preferences directly and shows the progress dialog until it
        // finishes.
        new AsyncTaskGetUsetPoints().execute();
        new AsyncTaskGetUserIcon().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /*
         * Inflate the menu; this adds items to the action bar if it is present.
         */
        getMenuInflater().inflate(R.menu.apply_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar apply item reuses the Save button's whole validation and save path.
        if (item.getItemId() == R.id.apply) {
            buttonRectanglePersonalDataSave.performClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonRectanglePersonalDataSave:
                // Checks run in order: connectivity, required fields and phone length, unchanged
                // phone, email pattern, the unknown-email placeholder, then the birthday. Each
                // failing check stops the save.
                if (Utils.checkConnectionOnClickButton(context)) {
                    if (isFieldValid()) {
                        if (floatingEditTextPersonalPhone.getText().toString().equals(optimalTaxiPreferences.
                                getString(Constants.USER_PHONE, ""))) { //editText contain phone is equals settings phone
                            if (isValidMail(floatingEditTextPersonalEmail.getText().toString()) == true) {
                                // When the email still equals the unknown-email text, the click
                                // returns without any message.
                                if (!(floatingEditTextPersonalEmail.getText().toString().equals(getResources().getString(R.string.personal_info_email_unknown)))) {
                                    if (isDateValid()) {
                                        // userEmail is taken from the form only here, just before
                                        // the task starts.
                                        userEmail = floatingEditTextPersonalEmail.getText().toString();
                                        new ChangeProfileAsyncTask().execute();
                                    }
                                } else return;
                            } else {
                                floatingEditTextPersonalEmail.setValidateResult(false,
                                        getResources().getString(R.string.registration_message_invalid_mail));
                            }
                        } else { //changed phone
                            // The stored phone is put back into the field and nothing is sent.
                            Toast.makeText(this, getResources().getString(R.string.toast_changed_phone), Toast.LENGTH_LONG).show();
                            floatingEditTextPersonalPhone.setText(optimalTaxiPreferences.getString(Constants.USER_PHONE, ""));
                        }
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.show_message_when_internet_off),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.buttonRectanglePersonalDataCancel:
                finish();
                break;
            case R.id.imageViewEditAvatar:
                // Starts a crop with no source image, using request 30 without a URI.
                is30Start = true;
                with30Data = false;
                checkPermissions();
                break;
            default:
                break;
        }
    }

    /**
     * Checks phone, name and email for emptiness in that order and marks the first empty field. It
     * then requires the phone, after replaceString, to be exactly 13 characters: "+38 (012) 345 67
     * 89" becomes "+380123456789", which passes. The email format is checked later, in onClick.
     */
    private boolean isFieldValid() {
        if (replaceString(floatingEditTextPersonalPhone.getText().toString()).length() > 0) {
            if (floatingEditTextPersonalName.getText().length() > 0) {
                if (floatingEditTextPersonalEmail.getText().length() > 0) {
                    if ((replaceString(floatingEditTextPersonalPhone.getText().toString()).length()) != 13) { //validation phone length = 13
                        floatingEditTextPersonalPhone.setValidateResult(false,
                                getResources().getString(R.string.registration_message_invalid_phone));
                        return false; //field not valid
                    } else return true; //field valid
                } else {
                    floatingEditTextPersonalEmail.setValidateResult(false,
                            getResources().getString(R.string.edit_text_field) +
                                    " " + floatingEditTextPersonalEmail.getHint().toString() +
                                    " " + getResources().getString(R.string.edit_text_field_not_empty));
                    return false; //field not valid
                }
            } else {
                floatingEditTextPersonalName.setValidateResult(false,
                        getResources().getString(R.string.edit_text_field) +
                                " " + floatingEditTextPersonalName.getHint().toString() +
                                " " + getResources().getString(R.string.edit_text_field_not_empty));
                return false;//field not valid
            }
        } else {
            floatingEditTextPersonalPhone.setValidateResult(false,
                    getResources().getString(R.string.edit_text_field) +
                            " " + floatingEditTextPersonalPhone.getHint().toString() +
                            " " + getResources().getString(R.string.edit_text_field_not_empty));
            return false;//field not valid
        }
    }

    /**
     * Any non-empty date field makes all three required: a 4-character year, and a 2-character
     * month and day with values 1–12 and 1–31. Lengths are measured after trim, but the untrimmed
     * text is parsed. A failed parse is caught and shows the same toast. On success it fills
     * birthday; when all three fields are blank it returns true and leaves birthday as it was.
     */
    private boolean isDateValid() {
        if (!(floatingEditTextYear.getText().toString().trim().isEmpty()) ||
                !(floatingEditTextMonth.getText().toString().trim().isEmpty()) ||
                !(floatingEditTextDay.getText().toString().trim().isEmpty())) {
            try {
                String year, month, day;
                if (!(floatingEditTextYear.getText().toString().trim().isEmpty()) &&
                        floatingEditTextYear.getText().toString().trim().length() == 4) {
                    // A non-digit year throws NumberFormatException here, which the catch below
                    // turns into the birthday toast.
                    int intYear = Integer.parseInt(floatingEditTextYear.getText().toString());
                    year = String.valueOf(intYear);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.birthday_incoreent), Toast.LENGTH_LONG).show();
                    return false;
                }
                if (!(floatingEditTextMonth.getText().toString().trim().isEmpty()) &&
                        floatingEditTextMonth.getText().toString().trim().length() == 2) {
                    if (Integer.parseInt(floatingEditTextMonth.getText().toString()) <= 12 &&
                            Integer.parseInt(floatingEditTextMonth.getText().toString()) != 0) {
                        int intMonth = Integer.parseInt(floatingEditTextMonth.getText().toString());
                        month = String.valueOf(intMonth);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.birthday_incoreent), Toast.LENGTH_LONG).show();
                        return false;
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.birthday_incoreent), Toast.LENGTH_LONG).show();
                    return false;
                }
                if (!(floatingEditTextDay.getText().toString().trim().isEmpty()) &&
                        floatingEditTextDay.getText().toString().trim().length() == 2) {
                    if (Integer.parseInt(floatingEditTextDay.getText().toString()) <= 31 &&
                            Integer.parseInt(floatingEditTextDay.getText().toString()) != 0) {
                        int intDay = Integer.parseInt(floatingEditTextDay.getText().toString());
                        day = String.valueOf(intDay);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.birthday_incoreent), Toast.LENGTH_LONG).show();
                        return false;
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.birthday_incoreent), Toast.LENGTH_LONG).show();
                    return false;
                }
                // The integer round trip drops leading zeros, so "05" became "5", and padding
                // restores two digits. For example, 1990, "05" and "07" give 1990-05-07.
                if (month.length() - 1 == 0) {
                    month = replaceBirthdayString(month); //add "0"
                }
                if (day.length() - 1 == 0) {
                    day = replaceBirthdayString(day); //add "0"
                }
                // A 4-character year passes through replaceBirthdayString unchanged, because only
                // "1" to "9" are padded.
                birthday = replaceBirthdayString(year) + "-" + month + "-" + day;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getResources().getString(R.string.birthday_incoreent), Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * Removes spaces and round, square and curly brackets, so a formatted phone can be compared
     * and stored in compact form. Other characters such as '+' or '-' remain.
     */
    private String replaceString(String string) {
        string = string.replaceAll(" ", "");
        string = string.replaceAll("\\(", "");
        string = string.replaceAll("\\)", "");
        string = string.replaceAll("\\[", "");
        string = string.replaceAll("\\]", "");
        string = string.replaceAll("\\{", "");
        string = string.replaceAll("\\}", "");
        return string;
    }

    /**
     * Pads only the single digits "1" to "9" with a leading zero. "0", two-digit values and any
     * other text come back unchanged: "7" becomes "07" and "12" stays "12".
     */
    private String replaceBirthdayString(String value) {
        String[] array = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                value = "0" + value;
                return value;
            }
        }
        return value;
    }

    private boolean isValidMail(String email) { //check e-mail for validation.
        // The platform pattern must match the whole string.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 15 and 19 carry a picked image URI and start a crop, while 30 and 31 are crop
        // results that start the upload. A non-OK result is ignored, and an OK result without a
        // usable URI shows an error snack.
        switch (requestCode) {
            case 15:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null && !data.getData().toString().equals("")) {
                        // Request 15 is routed to a request-30 crop that carries the URI.
                        is30Start = true;
                        with30Data = true;
                        dataToIntent = data.getData().toString();
                        checkPermissions();
                    } else {
                        showSnackBar(context.getResources().getString(R.string.load_avatar_error), snackBarView, LONG_SNACK);
                    }
                }
                break;
            case 19:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null && !data.getData().toString().equals("")) {
                        // Request 19 is routed to request 31. with30Data is left alone because
                        // that branch does not read it.
                        is30Start = false;
                        dataToIntent = data.getData().toString();
                        checkPermissions();
                    } else {
                        showSnackBar(context.getResources().getString(R.string.load_avatar_error), snackBarView, LONG_SNACK);
                    }
                }
                break;
            // Both crop results upload the same way, because getImageBase64 reads a fixed file and
            // ignores data.
            case 31: // SAVE IMAGE
                if (resultCode == Activity.RESULT_OK) {
                    progressDialog.show();
                    AsyncTaskGetBase64 asyncTask = new AsyncTaskGetBase64();
                    asyncTask.execute();
                }
                break;
            case 30: // SAVE IMAGE
                if (resultCode == Activity.RESULT_OK) {
                    progressDialog.show();
                    AsyncTaskGetBase64 asyncTask = new AsyncTaskGetBase64();
                    asyncTask.execute();
                }
                break;
        }
    }

    /**
     * Runs on AsyncTaskGetBase64's worker thread. It reads OTaxi/profile.png from external
     * storage, re-encodes it as PNG, Base64-encodes the bytes and hashes the text with
     * Utils.getMD5. A missing or undecodable file leaves the byte array empty, Base64 then yields
     * "" and the error branch runs, so image is only dereferenced when it was decoded.
     */
    private void getImageBase64() {
        base64String = "";
        md5String = "";

        Bitmap image = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separatorChar + "/OTaxi/profile.png");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 85 does not change the output.
        if (image != null) image.compress(Bitmap.CompressFormat.PNG, 85, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        base64String = Base64.encodeToString(b, Base64.DEFAULT);
        // Base64.DEFAULT inserts line breaks, and these removals turn the string into one line
        // before it is hashed and sent.
        base64String = base64String.replaceAll(" ", "");
        base64String = base64String.replaceAll("\t", "");
        base64String = base64String.replaceAll("\n", "");
        Log.d("OptimalTaxi", "imageBase64 = " + base64String.replaceAll(" ", "").replaceAll("\t", "").replaceAll("\n", ""));
        // A null or empty hash leaves md5String as "", which blocks the upload below.
        if (Utils.getMD5(base64String) != null && !Utils.getMD5(base64String).equals("")) {
            md5String = Utils.getMD5(base64String);
            Log.d("OptimalTaxi", "ImageMD5 = " + md5String);
        }
        if (base64String != null && !base64String.equals("") && md5String != null && !md5String.equals("")) {
            Log.d("OptimalTaxi", "image size, getWidth = " + image.getWidth() + ", getHeight = " + image.getHeight());
            new AsyncTaskSaveAvatar().execute();
        } else {
            // This method runs off the UI thread, so the dialog and snack are handled through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    showSnackBar(getResources().getString(R.string.load_avatar_error), snackBarView, LONG_SNACK);
                }
            });
        }
    }

    private void showSnackBar(String text, View layoutForView, short time) {
        Utils.showSnackBar(text, layoutForView, time);
    }

    @Override
    public void onMessageClick(Parcelable parcelable) {
        Log.d("OptimalTaxi", "SnackBar message is closed");
    }

    /**
     * Launches CropActivity at once when both storage permissions are held. Otherwise it requests
     * both, even if one is already granted, and onRequestPermissionsResult makes the same launch
     * choice from is30Start and with30Data.
     */
    private void checkPermissions() {
        int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionReadExternalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionWriteExternalStorage == PackageManager.PERMISSION_GRANTED && permissionReadExternalStorage == PackageManager.PERMISSION_GRANTED) {
            if (is30Start) {
                if (with30Data) {
                    Intent intent = new Intent(context, CropActivity.class);
                    intent.putExtra("URI_IMAGE", dataToIntent);
                    startActivityForResult(intent, 30);
                } else {
                    startActivityForResult(new Intent(context, CropActivity.class), 30);
                }
            } else {
                Intent intent = new Intent(context, CropActivity.class);
                intent.putExtra("URI_IMAGE", dataToIntent);
                startActivityForResult(intent, 31);
            }
        } else {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            // The list always holds the two entries added just above when this check runs.
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(activity, listPermissionsNeeded.
                        toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionReadExternalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionWriteExternalStorage == PackageManager.PERMISSION_GRANTED && permissionReadExternalStorage == PackageManager.PERMISSION_GRANTED) {
            if (is30Start) {
                if (with30Data) {
                    Intent intent = new Intent(context, CropActivity.class);
                    intent.putExtra("URI_IMAGE", dataToIntent);
                    startActivityForResult(intent, 30);
                } else {
                    startActivityForResult(new Intent(context, CropActivity.class), 30);
                }
            } else {
                Intent intent = new Intent(context, CropActivity.class);
                intent.putExtra("URI_IMAGE", dataToIntent);
                startActivityForResult(intent, 31);
            }
        }
    }

    /**
     * Uploads base64String and md5String with credentials read fresh from preferences. On "DONE"
     * it fetches the icon again, so the new avatar is shown and stored. The progress dialog is
     * dismissed on every branch.
     */
    private class AsyncTaskSaveAvatar extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            statusAddAvatar = JsonClient.setUserIcon(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    base64String, md5String);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (statusAddAvatar != null) {
                if (statusAddAvatar.equals("DONE")) {
                    progressDialog.dismiss();
                    new AsyncTaskGetUserIcon().execute();
                    showSnackBar(activity.getResources().getString(R.string.load_avatar_success), snackBarView, SHORT_SNACK);
                } else {
                    showSnackBar(activity.getResources().getString(R.string.load_avatar_cancel), snackBarView, LONG_SNACK);
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
                showSnackBar(activity.getResources().getString(R.string.error_service_offline), snackBarView, LONG_SNACK);
            }
        }
    }

    /**
     * Moves the file decode and encoding of getImageBase64 off the UI thread. Its outcome is
     * handled inside that method, not in onPostExecute.
     */
    private class AsyncTaskGetBase64 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getImageBase64();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Fetches the avatar as text. Any non-empty reply other than "null" is stored under USER_ICON
     * with PREFS_IS_HAVE_AVATAR set to true, including "EMPTY", "BAD REQUEST" and "BAD AUTH". Only
     * other replies are decoded and drawn.
     */
    private class AsyncTaskGetUserIcon extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(activity.getResources().getString(R.string.search_hint));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            userIcon = JsonClient.getUserIcon(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (userIcon != null && !userIcon.equals("") && !userIcon.equals("null")) {
                editorPreferences = optimalTaxiPreferences.edit();
                editorPreferences.putString(Constants.USER_ICON, userIcon);
                editorPreferences.putBoolean(Constants.PREFS_IS_HAVE_AVATAR, true);
                // commit writes synchronously, so the read just below sees the new value.
                editorPreferences.commit();
                if (!userIcon.equals("EMPTY") && !userIcon.equals("BAD REQUEST") && !userIcon.equals("BAD AUTH")) {
                    try {
                        // Malformed Base64 throws IllegalArgumentException, which is caught. Bytes
                        // that are not an image give a null bitmap, and setting it clears the
                        // view.
                        byte[] decodedString = Base64.decode(optimalTaxiPreferences.getString(Constants.USER_ICON,
                                ""), Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        try {
                            imageViewAvatar.setImageBitmap(decodedByte);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs for every reply, including errors and null, before the dialog is dismissed.
            getData(context);
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the points with the credential fields loaded in onCreate and shows them with the
     * user_point_text label.
     */
    private class AsyncTaskGetUsetPoints extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            userPoints = JsonClient.getUserPoints(userId, userPassword);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Points are stored only when that constant is null and the reply is non-zero.
            // Otherwise the stored value is kept and shown: a reply of 0 leaves a stored 12.5 on
            // screen as 12.5.
            if (Constants.GET_USER_POINTS_MESSAGE_TEXT == null && userPoints != 0) {
                editorPreferences = optimalTaxiPreferences.edit();
                editorPreferences.putFloat(Constants.USER_POINTS, userPoints);
                editorPreferences.apply();
            }
            if (optimalTaxiPreferences != null) {
                if (optimalTaxiPreferences.contains(Constants.USER_POINTS)) {
                    // Missing, zero or negative stored points are shown as 0.
                    if (optimalTaxiPreferences.getFloat(Constants.USER_POINTS, 0) > 0) {
                        textViewUserPoint.setText(getString(R.string.user_point_text) + ": " + optimalTaxiPreferences.getFloat(Constants.USER_POINTS, 0));
                    } else {
                        textViewUserPoint.setText(getString(R.string.user_point_text) + ": 0");
                    }
                } else {
                    textViewUserPoint.setText(getString(R.string.user_point_text) + ": 0");
                }
            } else {
                textViewUserPoint.setText(getString(R.string.user_point_text) + ": 0");
            }
        }
    }

    /**
     * Sends the edited profile with the push token and pay type from preferences. On success it
     * mirrors the values locally, returns RESULT_OK and closes the screen.
     */
    private class ChangeProfileAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Removes the placeholder wherever it occurs, so an untouched placeholder name is sent
            // as an empty string.
            userNameFromEditText = floatingEditTextPersonalName.getText().toString()
                    .replace(getResources().getString(R.string.user_name_null), "");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // birthday may still be null here when the date fields were left blank.
            saveStatus = JsonClient.editUserProfile(userId, userPassword, userNameFromEditText,
                    lang, cityId, userAdvert, optimalTaxiPreferences.getString(Constants.USER_GCM_TOCEN, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, ""),
                    userEmail, birthday);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (saveStatus != null) {
                // Only "3" counts as success. Any other non-null reply shows the edit error and
                // keeps the screen open.
                if (saveStatus.equals("3")) {
                    editorPreferences = optimalTaxiPreferences.edit();
                    editorPreferences.putString(Constants.USER_NAME, userNameFromEditText);
                    // The phone is stored in its replaceString form, without spaces or brackets.
                    editorPreferences.putString(Constants.USER_PHONE, replaceString(floatingEditTextPersonalPhone.getText().toString()));
                    editorPreferences.putString(Constants.USER_LANG, lang);
                    editorPreferences.putString(Constants.USER_CITY, cityId);
                    editorPreferences.putString(Constants.USER_ID, userId);
                    editorPreferences.putString(Constants.USER_ADVERT, userAdvert);
                    editorPreferences.putString(Constants.USER_EMAIL, userEmail);
                    // Writing the birthday only when it is set keeps the stored birthday when the
                    // form had none.
                    if (birthday != null && !birthday.equals("") && !birthday.equals("null")) {
                        editorPreferences.putString(Constants.USER_BIRTHDAY, birthday);
                    }
                    // apply writes asynchronously, and the preference object in memory is updated
                    // at once for the caller that receives RESULT_OK.
                    editorPreferences.apply();
                    userNameFromEditText = "";
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.message_result_edit_apply),
                            Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.message_result_edit_error),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
