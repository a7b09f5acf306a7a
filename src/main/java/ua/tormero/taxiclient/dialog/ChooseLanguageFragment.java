/*
 * Shows a dialog listing languages fetched from the server and, when one is picked, saves it to
 * the user's profile and switches the app locale. onCreateView starts a background download whose
 * result decides whether the list or a no-result text replaces the progress indicator. A tap
 * stores the chosen id and name in fields, dismisses the dialog and starts a second task that
 * sends the stored profile with the new language id. Only the status "3" leads to saving the
 * choice in shared preferences, updating the host activity's settings label and changing the
 * locale, and both tasks report back through the activity captured in onCreateView.
 */
package ua.tormero.taxiclient.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.material.widget.CircularProgress;

import java.util.List;
import java.util.Locale;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.Language;

public class ChooseLanguageFragment extends DialogFragment {

    /**
     * The status string from editUserProfile that counts as a successful save; any other non-null
     * value shows the edit-error toast.
     */
    private static final String SAVE_STATUS_CODE_OK = "3";

    /**
     * Set in onCreateView and read by the inner downloader, adapter and save task, which keep this
     * dialog, and so these fields, only while they run.
     */
    private Activity activity;

    /**
     * Filled by the downloader's background step and read on the UI thread only after that step
     * finishes; the adapter counts and indexes this same list.
     */
    private List<Language> languages;

    private ListView listViewLanguages;

    private LanguageAdapter languageAdapter;

    private CircularProgress circularProgressLanguage;

    private TextView textViewNoResult;

    private SharedPreferences optimalTaxiPreferences;

    private SharedPreferences.Editor editorPreferences;

    /**
     * Set by the save task's background step and checked in its onPostExecute, where null is
     * handled as the service being offline.
     */
    private String saveStatus;

    private Language language;

    /**
     * Copied from the tapped item before the save task starts, because the task reads these fields
     * instead of taking parameters.
     */
    private int newLanguageId;

    private String newLanguageName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle(getResources().getString(R.string.language_dialog_tittle_language));

        View view = inflater.inflate(R.layout.chosse_language, null);

        activity = getActivity();

        // Supplies the profile fields the save task sends, and receives the new language settings
        // after a successful save.
        optimalTaxiPreferences = getActivity().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        listViewLanguages = (ListView) view.findViewById(R.id.listViewLanguages);
        circularProgressLanguage = (CircularProgress) view.findViewById(R.id.circularProgressLanguage);
        textViewNoResult = (TextView) view.findViewById(R.id.textViewNoResult);

        listViewLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                language = (Language) parent.getItemAtPosition(position);

                newLanguageId = language.getIdLanguage();
                newLanguageName = language.getNameLanguage();

                // The task below reports through the kept activity reference, so its toast still
                // appears after dismissal.
                dismiss();

                new ChangeProfileLanguageAsyncTask().execute();
            }
        });

        // Runs each time the view is created, so the list is fetched again every time.
        new LanguageDownloader().execute();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);
    }

    /**
     * Sets the locale on the host activity's resource configuration. Strings looked up afterwards,
     * such as the success toast below, resolve in the new language, while views already on screen
     * keep their text.
     */
    private void changeAppLocale(String language, String country) {

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.locale = new Locale(language, country);
        activity.getResources().updateConfiguration(configuration, displayMetrics);
    }

    private class LanguageDownloader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            languages = JsonClient.getLanguage();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A null list and an empty list both end with the no-result text, and the progress
            // indicator is hidden in every branch.
            if(languages != null) {

                if (languages.size() > 0) {

                    languageAdapter = new LanguageAdapter(activity, R.layout.choose_language_item, languages);

                    listViewLanguages.setAdapter(languageAdapter);

                    circularProgressLanguage.setVisibility(View.GONE);
                    listViewLanguages.setVisibility(View.VISIBLE);
                    textViewNoResult.setVisibility(View.GONE);

                } else {

                    circularProgressLanguage.setVisibility(View.GONE);
                    listViewLanguages.setVisibility(View.GONE);
                    textViewNoResult.setVisibility(View.VISIBLE);

                }
            } else {

                circularProgressLanguage.setVisibility(View.GONE);
                listViewLanguages.setVisibility(View.GONE);
                textViewNoResult.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ChangeProfileLanguageAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Sends the whole stored profile, with each missing field as an empty string and only
            // the language replaced by the chosen id.
            saveStatus = JsonClient.editUserProfile(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    optimalTaxiPreferences.getString(Constants.USER_NAME, ""),
                    String.valueOf(newLanguageId),
                    optimalTaxiPreferences.getString(Constants.USER_CITY, ""),
                    optimalTaxiPreferences.getString(Constants.USER_ADVERT, ""),
                    optimalTaxiPreferences.getString(Constants.USER_GCM_TOCEN, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, ""),
                    optimalTaxiPreferences.getString(Constants.USER_EMAIL, ""),
                    optimalTaxiPreferences.getString(Constants.USER_BIRTHDAY, ""));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(saveStatus != null) {

                if(saveStatus.equals(SAVE_STATUS_CODE_OK)) {

                    editorPreferences = optimalTaxiPreferences.edit();

                    editorPreferences.putString(Constants.SETTINGS_USER_LANGUAGE_NAME, newLanguageName);
                    editorPreferences.putInt(Constants.SETTINGS_USER_LANGUAGE_ID, newLanguageId);
                    editorPreferences.putString(Constants.USER_LANG, String.valueOf(newLanguageId));
                    // commit writes synchronously, so the new values are stored before the label,
                    // the locale and the toast change.
                    editorPreferences.commit();

                    ((TextView) activity.findViewById(R.id.textViewSettingsLanguage)).setText(newLanguageName);

                    // Only ids 1 to 4 map to a locale; any other id is still saved to preferences
                    // but leaves the locale unchanged.
                    switch (newLanguageId) {
                        case 1: changeAppLocale("uk", "UA");break;
                        case 2: changeAppLocale("ru", "RU");break;
                        case 3: changeAppLocale("en", "GB");break;
                        case 4: changeAppLocale("pl", "PL");break;
                    }

                    Toast.makeText(activity, activity.getResources().getString(R.string.dialog_message_language_changing), Toast.LENGTH_LONG).show();
                } else {
                    // Any other status shows the edit-error message and leaves preferences and the
                    // locale untouched.
                    Toast.makeText(activity, activity.getResources().getString(R.string.message_result_edit_error), Toast.LENGTH_LONG).show();
                }

            }  else {
                Toast.makeText(activity, activity.getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows each language by name in a one-text row layout, both in the list and in a drop-down.
     */
    public class LanguageAdapter extends ArrayAdapter<Language> {

        private LayoutInflater inflater;
        private  View view;

        private Context context;
        private TextView textViewLanguageName;

        public LanguageAdapter(Context context, int resource, List<Language> objects) {
            super(context, resource, objects);
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public int getCount() {
            // Reads the dialog's list, not the adapter's own copy. The two are the same list object
            // when the adapter is built in onPostExecute.
            return languages.size();
        }

        /**
         * Ignores convertView and inflates a new row on each call, storing the row and its text
         * view in adapter fields that the next call overwrites; the name comes from the dialog's
         * list at the given position.
         */
        public View getCustomView(final int position, View convertView, ViewGroup parent) {

            inflater = activity.getLayoutInflater();

            view = inflater.inflate(R.layout.choose_language_item, parent, false);

            textViewLanguageName = (TextView) view.findViewById(R.id.textViewLanguageName);

            textViewLanguageName.setText(languages.get(position).getNameLanguage());

            return view;
        }
    }
}
