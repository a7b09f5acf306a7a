/*
 * Shows one checkbox that mirrors the stored USER_ADVERT preference. When the box is toggled, a
 * background task sends the whole stored user profile, with the new value, to
 * JsonClient.editUserProfile. The preference is rewritten only after the server answers with
 * SAVE_STATUS_CODE_OK, and the screen then closes; any other answer, or a null one, only shows a
 * toast. The activity and its task share optimalTaxiPreferences, so onCreate must set it before
 * any toggle can start a task.
 */
package ua.tormero.taxiclient.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.rey.material.widget.CheckBox;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;

public class AdvancedSettingsActivity extends BaseActivity {

    private CheckBox checkBoxAdvancedSettings;
    private SharedPreferences optimalTaxiPreferences;
    private SharedPreferences.Editor editorPreferences;
    private String messageShowStatus;

    /**
     * Only a reply string equal to this value counts as a saved profile. The check uses equals, so
     * a null reply has to be handled separately in onPostExecute.
     */
    private static String SAVE_STATUS_CODE_OK = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_settings);
        toolBarInitialize(R.id.toolbar,false, R.id.drawerLayoutAdvanceScreen, R.id.navigationViewAdvanceScreen, false);

        checkBoxAdvancedSettings = (CheckBox) findViewById(R.id.checkBoxAdvancedSettings);
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        // The checkbox is set here, before the listener below is attached, so restoring the stored
        // state does not send a request. A stored value other than "1" or "0", or no value at all,
        // leaves the checkbox in its layout default.
        if (optimalTaxiPreferences != null) {
            if (optimalTaxiPreferences.contains(Constants.USER_ADVERT)){
                if(optimalTaxiPreferences.getString(Constants.USER_ADVERT, "").equals("1")){
                    checkBoxAdvancedSettings.setChecked(true);
                }
                if(optimalTaxiPreferences.getString(Constants.USER_ADVERT, "").equals("0")){
                    checkBoxAdvancedSettings.setChecked(false);
                }
            }
        }

        // Each toggle starts a new request. Each task copies messageShowStatus when it is created,
        // so a later toggle does not change the value that an earlier, still-running task sends
        // and stores.
        checkBoxAdvancedSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is written before the task is created because the task copies it in
                // its field initializer; checked maps to "1" and unchecked to "0".
                if(isChecked == true){
                    messageShowStatus = "1";
                    new ChangeProfileAsyncTask().execute();
                }
                else{
                    messageShowStatus = "0";
                    new ChangeProfileAsyncTask().execute();
                }
            }
        });
    }

    private class ChangeProfileAsyncTask extends AsyncTask<Void, Void, Void> {

        private final String messageShowStatus = AdvancedSettingsActivity.this.messageShowStatus;
        private String saveStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Every profile field is read from preferences, with "" for any missing key, and sent
            // unchanged except the advert status, so each request carries the whole stored
            // profile. A null result is later reported as the service being offline.
            saveStatus = JsonClient.editUserProfile(
                    optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    optimalTaxiPreferences.getString(Constants.USER_NAME, ""),
                    optimalTaxiPreferences.getString(Constants.USER_LANG, ""),
                    optimalTaxiPreferences.getString(Constants.USER_CITY, ""),
                    messageShowStatus,
                    optimalTaxiPreferences.getString(Constants.USER_GCM_TOCEN, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, ""),
                    optimalTaxiPreferences.getString(Constants.USER_EMAIL, ""),
                    optimalTaxiPreferences.getString(Constants.USER_BIRTHDAY, ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
                // Runs on the main thread. The preference keeps its old value unless the reply
                // equals SAVE_STATUS_CODE_OK. On success apply() writes the new value
                // asynchronously, and finish() closes the screen.
                if(saveStatus != null) {
                    if (saveStatus.equals(SAVE_STATUS_CODE_OK)) {
                        editorPreferences = optimalTaxiPreferences.edit();
                        editorPreferences.putString(Constants.USER_ADVERT, messageShowStatus);
                        editorPreferences.apply();
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.message_result_edit_apply), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_result_edit_error), Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
                }
        }
    }
}
