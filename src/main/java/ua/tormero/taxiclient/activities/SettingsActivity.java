/*
 * Drives the taxi client's settings screen. Each settings row sends its tap to another screen, a
 * support mail or call, the language dialog, or a pay-type dialog. On creation it fills labels
 * from the shared preferences file. When a label's text equals a given resource string, it fetches
 * languages or cities through JsonClient on background tasks that share one progress dialog. The
 * pay-type dialog writes the choice into payType, and ChangePayTypeAsyncTask sends it with the
 * rest of the stored profile; only a success status stores it locally and refreshes the label. A
 * support call goes through a CALL_PHONE permission check before the dial intent starts.
 */
package ua.tormero.taxiclient.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.MainActivity;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.dialog.ChooseLanguageFragment;
import ua.tormero.taxiclient.model.City;
import ua.tormero.taxiclient.model.Language;
import ua.tormero.taxiclient.utils.Utils;

/**
 * Implements the click listener itself, so every settings row shares the single onClick switch
 * keyed by view id.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reused by each navigation branch and by getCall; it holds only the most recently built
     * intent.
     */
    private Intent intent;
    private RelativeLayout relativeLayoutPersonalData;
    private RelativeLayout relativeLayoutSupportMail;
    private RelativeLayout relativeLayoutCallSupport;
    private RelativeLayout relativeLayoutAbout;
    private RelativeLayout relativeLayoutLanguage;
    private RelativeLayout relativeLayoutBonusSettings;
    private TextView textViewSettingsLanguage;
    /**
     * Preferences file named by Constants.APP_PREFERENCES, read for the stored language, city, pay
     * type, support number and profile fields.
     */
    private SharedPreferences optimalTaxiPreferences;
    /**
     * Shared by LanguageAsyncTask and CitiesAsyncTask; if both run, each shows and dismisses the
     * same dialog, so the first to finish hides it.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so CitiesAsyncTask can pass this activity as the context for JsonClient.getCities from
     * its background thread.
     */
    private Activity activity;
    /**
     * Stays null when no non-empty city id is stored; then CitiesAsyncTask finds no match and
     * leaves the city label as it is.
     */
    private String userCityID;
    private RelativeLayout relativeLayoutCity;
    private TextView textViewSettingsCity;
    /**
     * Filled by LanguageAsyncTask on the background thread and read in its onPostExecute.
     */
    private List<Language> languages;
    /**
     * Scheme prefix joined to the stored support number to form the dial URI, e.g. "tel:" plus
     * "123" gives tel:123.
     */
    private static String TEL = "tel:";
    /**
     * Request code passed with the CALL_PHONE request; onRequestPermissionsResult does not compare
     * it and re-reads the permission state instead.
     */
    private static final int REQUEST_ID_PERMISSIONS = 2;
    private RelativeLayout relativeLayoutPayType;
    private TextView textViewPayType;
    /**
     * Raw status returned by JsonClient.editUserProfile; null is treated as the service being
     * unreachable.
     */
    private String saveStatusPayType;
    /**
     * Pay type to send: "0" is cash and "1" is card, as the label and dialog code map them. The
     * dialog's save button sets it just before ChangePayTypeAsyncTask starts, and that task reads
     * it afterwards.
     */
    private String payType = "0";
    /**
     * Only this status from editUserProfile counts as success; any other non-null value shows the
     * edit-error toast.
     */
    private static String SAVE_STATUS_CODE_OK = "3";
    private SharedPreferences.Editor editorPreferences;
    /**
     * Static, so the list from the last fetch is shared by every instance of this screen.
     */
    private static List<City> cities;
    private RelativeLayout relativeLayoutSlider;
    /**
     * Fragment tag under which the language dialog is shown.
     */
    private static final String DIALOG_LANGUAGE = "language";
    private static final String DIALOG_CITY = "city";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutSettingsScreen, R.id.navigationViewSettingsScreen, false);

        activity = this;

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        relativeLayoutLanguage = (RelativeLayout) findViewById(R.id.relativeLayoutLanguage);
        relativeLayoutLanguage.setOnClickListener(this);
        relativeLayoutCity = (RelativeLayout) findViewById(R.id.relativeLayoutCity);
        relativeLayoutCity.setOnClickListener(this);
        relativeLayoutPersonalData = (RelativeLayout) findViewById(R.id.relativeLayoutPersonalData);
        relativeLayoutPersonalData.setOnClickListener(this);
        relativeLayoutBonusSettings = (RelativeLayout) findViewById(R.id.relativeLayoutBonusSettings);
        relativeLayoutBonusSettings.setOnClickListener(this);
        relativeLayoutSupportMail = (RelativeLayout) findViewById(R.id.relativeLayoutSupportMail);
        relativeLayoutSupportMail.setOnClickListener(this);
        relativeLayoutCallSupport = (RelativeLayout) findViewById(R.id.relativeLayoutCallSupport);
        relativeLayoutCallSupport.setOnClickListener(this);
        relativeLayoutAbout = (RelativeLayout) findViewById(R.id.relativeLayoutAbout);
        relativeLayoutAbout.setOnClickListener(this);
        relativeLayoutPayType = (RelativeLayout) findViewById(R.id.relativeLayoutPayType);
        relativeLayoutPayType.setOnClickListener(this);
        textViewSettingsCity = (TextView) findViewById(R.id.textViewSettingsCity);
        textViewSettingsLanguage = (TextView) findViewById(R.id.textViewSettingsLanguage);
        relativeLayoutSlider = (RelativeLayout) findViewById(R.id.relativeLayoutSlider);
        relativeLayoutSlider.setOnClickListener(this);

        // Built once here and made non-cancelable, so the user waits for a lookup to finish; the
        // lookups started below need it to exist first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.search_hint));

        if (optimalTaxiPreferences != null) {
            // A stored language name replaces the label text, and that text then decides below
            // whether the language lookup runs.
            if (optimalTaxiPreferences.contains(Constants.SETTINGS_USER_LANGUAGE_NAME)) {
                textViewSettingsLanguage.setText(optimalTaxiPreferences.getString(Constants.SETTINGS_USER_LANGUAGE_NAME, ""));
            }
            // An empty stored city counts as no city and leaves userCityID null.
            if (optimalTaxiPreferences.contains(Constants.USER_CITY) && !optimalTaxiPreferences.getString(Constants.USER_CITY, "").equals("")) {
                userCityID = optimalTaxiPreferences.getString(Constants.USER_CITY, "");
            }
        }
        // The lookup runs only when the label text equals the text_view_language string, i.e. when
        // no stored name replaced it above or the stored name is that same text.
        if (textViewSettingsLanguage.getText().toString().equals(getString(R.string.text_view_language))) {
            new LanguageAsyncTask().execute();
        }

        // The city label is never set from preferences here, so this check depends only on what
        // the layout put there; on a match the city list is fetched to turn userCityID into a
        // name.
        if (textViewSettingsCity.getText().toString().equals(getString(R.string.text_view_city_name))) {
            new CitiesAsyncTask().execute();
        }

        textViewPayType = (TextView) findViewById(R.id.textViewPayType);
        // The stored pay type is appended to the label's current text; "0" shows cash and any
        // other non-empty value shows card.
        if (optimalTaxiPreferences.contains(Constants.USER_PAY_TYPE) && !optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("")) {
            if (optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("0")) {
                textViewPayType.setText(textViewPayType.getText() + " " + getResources().getString(R.string.settings_pay_type_cash));
            } else {
                textViewPayType.setText(textViewPayType.getText() + " " + getResources().getString(R.string.settings_pay_type_card));
            }
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.relativeLayoutPersonalData:
                intent = new Intent(this, PersonalUserInformationActivity.class);
                startActivity(intent);
                break;

            case R.id.relativeLayoutBonusSettings:
                intent = new Intent(this, AdvancedSettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.relativeLayoutSupportMail:

                // Left empty if the package lookup fails, so the mail body then carries no
                // version.
                String versionApp = "";

                try {
                    versionApp = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // ACTION_SENDTO with a mailto URI targets apps that handle mailto links, addressed
                // to the support mail string.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getString(R.string.email_support), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The body lists the app version, the device name and the stored phone number,
                // each after a localized label, followed by the support_mail_text line.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.support_mail_version_app)
                        + " " + versionApp + "\n" + getString(R.string.support_mail_phone_info)
                        + " " + Utils.getDeviceName() + " (" + optimalTaxiPreferences.getString(Constants.USER_PHONE, "") + ")" + "\n"
                        + getString(R.string.support_mail_text) + "\n");
                startActivity(Intent.createChooser(intent, getString(R.string.email_intent_title)));
                break;

            case R.id.relativeLayoutCallSupport:
                // A call is attempted only for a stored, non-empty support number that is not the
                // literal text "null"; otherwise the tap does nothing.
                if (optimalTaxiPreferences != null && optimalTaxiPreferences.contains(Constants.CITY_SUPPORT_NUMBER) && !optimalTaxiPreferences.getString(Constants.CITY_SUPPORT_NUMBER, "").equals("") && !optimalTaxiPreferences.getString(Constants.CITY_SUPPORT_NUMBER, "").equals("null")) {
                    checkPermissions();
                }
                break;

            case R.id.relativeLayoutAbout:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;

            case R.id.relativeLayoutLanguage:
                ChooseLanguageFragment changeLanguageDialoc = new ChooseLanguageFragment();
                // Shown through the framework fragment manager under the DIALOG_LANGUAGE tag.
                changeLanguageDialoc.show(getFragmentManager(), DIALOG_LANGUAGE);

                break;

            case R.id.relativeLayoutCity:
                intent = new Intent(this, ChooseCityFromCountryActivity.class);
                // Request code 20 is matched in onActivityResult to read the chosen city name.
                startActivityForResult(intent, 20);
                break;

            case R.id.relativeLayoutSlider:
                startActivity(new Intent(this, WelcomeActivity.class));
                break;

            case R.id.relativeLayoutPayType:
                showPayTypeDialog();
                break;
        }
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE, so it is reached only from
     * checkPermissions or onRequestPermissionsResult once the permission is granted.
     */
    private void getCall() {
        intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(TEL + optimalTaxiPreferences.getString(Constants.CITY_SUPPORT_NUMBER, "")));
        startActivity(intent);
    }

    /**
     * Builds the pay-type dialog from pay_type_dialog: it preselects the stored type, offers the
     * card option only when cards are stored, and keeps the two radio buttons exclusive by hand.
     */
    private void showPayTypeDialog() {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog supplies the container.
        @SuppressLint("InflateParams") View pay_dialog_view = inflater.inflate(R.layout.pay_type_dialog, null, false);

        final RadioButton radioButtonCash = (RadioButton) pay_dialog_view.findViewById(R.id.radioButtonCash);
        final RadioButton radioButtonCard = (RadioButton) pay_dialog_view.findViewById(R.id.radioButtonCard);
        RelativeLayout layoutCard = (RelativeLayout) pay_dialog_view.findViewById(R.id.relativeLayoutCard);
        RelativeLayout layoutCash = (RelativeLayout) pay_dialog_view.findViewById(R.id.relativeLayoutCash);
        RelativeLayout layoutBonus = (RelativeLayout) pay_dialog_view.findViewById(R.id.relativeLayoutBonus);
        final RelativeLayout relativeLayoutAddCard = (RelativeLayout) pay_dialog_view.findViewById(R.id.relativeLayoutAddCard);

        // The bonus option is always hidden on this screen.
        layoutBonus.setVisibility(View.GONE);


        // Only "0" or "1" preselect a button; an empty, "null" or other value leaves both buttons
        // as the layout set them.
        if (optimalTaxiPreferences != null && optimalTaxiPreferences.contains(Constants.USER_PAY_TYPE) && !optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("") && !optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("null")) {
            if (optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("0")) {
                radioButtonCash.setChecked(true);
                radioButtonCard.setChecked(false);
            }
            if (optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("1")) {
                radioButtonCash.setChecked(false);
                radioButtonCard.setChecked(true);
            }
        }


        // With one or more stored cards the card row is offered; with none, the add-card row takes
        // its place.
        if (optimalTaxiPreferences != null && optimalTaxiPreferences.contains(Constants.PREFS_USER_CARD_COUNT) && optimalTaxiPreferences.getInt(Constants.PREFS_USER_CARD_COUNT, 0) > 0) {
            relativeLayoutAddCard.setVisibility(View.GONE);
            layoutCard.setVisibility(View.VISIBLE);
        } else {
            layoutCard.setVisibility(View.GONE);
            relativeLayoutAddCard.setVisibility(View.VISIBLE);
        }

        // Tapping either row checks its button and clears the other, as the code clears the other
        // button itself on every path.
        layoutCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonCash.setChecked(true);
                radioButtonCard.setChecked(false);
            }
        });

        layoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButtonCard.setChecked(true);
                radioButtonCash.setChecked(false);
            }
        });

        // A direct tap on a button clears the other only if the tapped one ends up checked.
        radioButtonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioButtonCard.isChecked()) {
                    radioButtonCash.setChecked(false);
                }
            }
        });

        radioButtonCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioButtonCash.isChecked()) {
                    radioButtonCard.setChecked(false);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.settings_pay_type);
        builder.setView(pay_dialog_view);

        // A request is sent only when the checked option differs from the stored value, e.g.
        // stored "1" with cash checked sets payType to "0" and starts the task; an unchanged
        // choice or no choice sends nothing.
        builder.setPositiveButton(R.string.edit_user_address_rectangle_button_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (radioButtonCash.isChecked() && !optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("0")) {
                    payType = "0";
                    new ChangePayTypeAsyncTask().execute();
                }
                if (radioButtonCard.isChecked() && !optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("1")) {
                    payType = "1";
                    new ChangePayTypeAsyncTask().execute();
                }
            }
        });

        builder.setNegativeButton(R.string.edit_user_address_rectangle_button_cancel, new

                DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog,int which){
                    dialog.dismiss();
                }
                });

        // show() returns the dialog that the add-card listener below must dismiss, so that
        // listener is attached only after this call.
        final AlertDialog dialog = builder.show();

        relativeLayoutAddCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the card list and clears MainActivity.isHideApp, then closes this dialog.
                startActivity(new Intent(getApplicationContext(), ListCardActivity.class));
                MainActivity.isHideApp = false;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 20 from the city chooser is handled, and the label changes only on
        // RESULT_OK, so a cancelled choice leaves it unchanged.
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                textViewSettingsCity.setText(data.getStringExtra("return_intent_change_city"));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a still-showing dialog so that a lookup still running when the screen closes
        // does not leave its window attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Dials at once if CALL_PHONE is granted; otherwise it requests the permission, and the call
     * then happens in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        int permissionSendMessage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionSendMessage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_PERMISSIONS);
            }
        } else {
            getCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Checks the permission state itself instead of reading grantResults, so a grant from any
        // request leads to the call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            getCall();
        }
    }

    /**
     * Fetches the language list and sets the label to the name whose id equals
     * Constants.CONSTANT_USER_LANGUAGE_ID; the progress dialog is shown before the fetch and
     * dismissed on every outcome.
     */
    private class LanguageAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            languages = JsonClient.getLanguage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (languages != null && languages.size() > 0) {
                for (Language language : languages) {
                    // Stops at the first match; with no match, or an empty or null list, the label
                    // keeps its text.
                    if (language.getIdLanguage() == Constants.CONSTANT_USER_LANGUAGE_ID) {

                        textViewSettingsLanguage.setText(language.getNameLanguage());
                        break;
                    }
                }
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fetches the city list with an empty first argument and shows the name of the city whose id
     * matches userCityID, dismissing the shared progress dialog either way.
     */
    private class CitiesAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            cities = JsonClient.getCities("", activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (cities != null && cities.size() > 0) {
                for (City city : cities) {
                    // When userCityID is null, equals finds no match and the label is left
                    // unchanged.
                    if (city.getIdCity().equals(userCityID)) {
                        textViewSettingsCity.setText(city.getNameCity());
                        break;
                    }
                }
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sends the new pay type to the server as part of a full profile edit, without showing a
     * progress dialog.
     */
    private class ChangePayTypeAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Every other profile field is re-sent from preferences, with an empty string for any
            // missing key, so the server receives the current stored profile alongside payType.
            saveStatusPayType = JsonClient.editUserProfile(
                    optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    optimalTaxiPreferences.getString(Constants.USER_NAME, ""),
                    optimalTaxiPreferences.getString(Constants.USER_LANG, ""),
                    optimalTaxiPreferences.getString(Constants.USER_CITY, ""),
                    optimalTaxiPreferences.getString(Constants.USER_ADVERT, ""),
                    optimalTaxiPreferences.getString(Constants.USER_GCM_TOCEN, ""),
                    payType,
                    optimalTaxiPreferences.getString(Constants.USER_EMAIL, ""),
                    optimalTaxiPreferences.getString(Constants.USER_BIRTHDAY, "")
            );
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A null status means no response and shows the offline toast; on status "3" the label
            // is rebuilt from text_view_pay_type instead of appended to, so repeated changes do
            // not stack.
            if (saveStatusPayType != null) {
                if (saveStatusPayType.equals(SAVE_STATUS_CODE_OK)) {
                    editorPreferences = optimalTaxiPreferences.edit();
                    editorPreferences.putString(Constants.USER_PAY_TYPE, payType);
                    // commit() writes synchronously, so the stored pay type is in place before
                    // MainActivity.initPayType is called below with the application context.
                    editorPreferences.commit();
                    if (payType.equals("0")) {
                        textViewPayType.setText(getResources().getString(R.string.text_view_pay_type) + " " + getResources().getString(R.string.settings_pay_type_cash));
                    } else {
                        textViewPayType.setText(getResources().getString(R.string.text_view_pay_type) + " " + getResources().getString(R.string.settings_pay_type_card));
                    }
                    MainActivity.initPayType(getApplicationContext());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_result_edit_apply), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_result_edit_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
        }
    }
}
