/*
 * Lets the user pick a city grouped under its country, stores it as the app's city and confirms
 * the choice with the server. onCreate starts a chain of three AsyncTasks, each started from the
 * previous one's onPostExecute: countries load, then cities for the phone locale, then headers and
 * per-country lists are built for the expandable list. An empty or null result at any step shows
 * the same toast and closes the screen. A city tap writes that city's settings to the shared
 * preferences, tells MainActivity, and sends a profile edit. Only a confirmed edit saves USER_CITY
 * and returns the city name with RESULT_OK.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.ExpandableCountryListAdapter;
import ua.tormero.taxiclient.MainActivity;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.City;
import ua.tormero.taxiclient.model.Country;
import ua.tormero.taxiclient.utils.Utils;

public class ChooseCityFromCountryActivity extends BaseActivity {

    private List<Country> countryList;
    private List<City> cityList;
    /**
     * Country display names, index-aligned with countryList and used as the keys of listDataChild.
     */
    private List<String> listDataHeader;
    /**
     * City lists keyed by country display name, as both the adapter and the child click lookup
     * expect.
     */
    private HashMap<String, List<City>> listDataChild;
    private ExpandableListView expandableListView;
    private ExpandableCountryListAdapter listAdapter;
    private RelativeLayout relativeLayoutCountryProgress;
    /**
     * Kept so the inner AsyncTasks can pass the activity as a Context for toasts, the adapter and
     * locale lookups.
     */
    private Activity activity;
    private SharedPreferences optimalTaxiPreferences;
    private SharedPreferences.Editor editorPreferences;
    /**
     * Both are set by the child click and read later by ChangeProfileCityAsyncTask, which sends
     * idCity and returns selectedCityName.
     */
    private String selectedCityName;
    private String idCity;
    /**
     * Result of the profile edit, written on the background thread and compared with
     * SAVE_STATUS_CODE_OK in onPostExecute.
     */
    private String saveStatus;


    /**
     * The edit status that counts as success; any other value, or null, keeps the screen open with
     * an error toast.
     */
    private static final String SAVE_STATUS_CODE_OK = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosecity_from_country_activity);

        toolbarBackNewSettings(R.id.toolbar);

        activity = this;

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        relativeLayoutCountryProgress = (RelativeLayout) findViewById(R.id.relativeLayoutCountryProgress);

        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

        // The click listener is set after the load starts, but no child can be tapped until the
        // adapter is set at the end of the chain.
        new getCountryAsyncTask().execute();


        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The progress overlay stays up until the profile edit answers; on success the
                // screen finishes, otherwise the overlay is hidden again.
                relativeLayoutCountryProgress.setVisibility(View.VISIBLE);

                // The child is found by the group's header name, so this lookup relies on
                // listDataHeader and listDataChild being built together in getListViewData.
                City city = (City) listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                selectedCityName = city.getNameCity();
                idCity = city.getIdCity();


                Log.d("OptimalTaxi", "change city = " + city.getNameCity() + ", id = " + city.getIdCity());

                // These settings are saved before the server answers and stay saved if the edit
                // fails; only USER_CITY waits for confirmation.
                editorPreferences = optimalTaxiPreferences.edit();
                editorPreferences.putString(Constants.SETTINGS_USER_CITY_NAME, city.getNameCity());
                editorPreferences.putString(Constants.SETTINGS_USER_CITY_ID, city.getIdCity());
                // Coordinates are stored as strings built by concatenation, so readers must parse
                // them back into numbers.
                editorPreferences.putString(Constants.SETTINGS_USER_CITY_LONGITUDE, "" + city.getLongitudeCity());
                editorPreferences.putString(Constants.SETTINGS_USER_CITY_LATITUDE, "" + city.getLatitudeCity());
                editorPreferences.putString(Constants.CITY_SUPPORT_NUMBER, city.getDispPhone());
                editorPreferences.putInt(Constants.CITY_SERVICE_COST_BABY_CHAIR, city.getCostBabyChair());
                editorPreferences.putInt(Constants.CITY_SERVICE_COST_MEETING, city.getCostMeeting());
                editorPreferences.putInt(Constants.CITY_SERVICE_COST_SMOKE, city.getCostSmoke());
                editorPreferences.putInt(Constants.CITY_SERVICE_COST_NONSMOKING, city.getCostNonsmoking());
                editorPreferences.putString(Constants.CITY_PHONE_PREFIX, city.getPhonePrefix());
                editorPreferences.putString(Constants.CITY_SYMBOL_BEFORE_PRICE, city.getSymbolBeforePrice());
                editorPreferences.putString("prefs_to_be_driver_url", city.getUrlDriverWordk());
                // The change is flagged both in the preferences and in the static Constants field,
                // the latter for code running in this process.
                editorPreferences.putBoolean(Constants.PREFS_IS_CHANGED_CITY, true);
                editorPreferences.putString(Constants.CITY_CURRENCY, city.getCurrency());
                editorPreferences.apply();
                Constants.isChangedCity = true;
                MainActivity.updateDataWhenChangeCity(city.getLatitudeCity(), city.getLongitudeCity());

                new ChangeProfileCityAsyncTask().execute();


                // Returning false leaves the click to the list's default handling.
                return false;
            }
        });
    }

    private class getCountryAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            countryList = JsonClient.getCountryList();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null or empty country list ends the chain here with the generic error toast, and
            // cities are never requested.
            if (countryList != null && countryList.size() > 0) {
                new getCityAsyncTask().execute();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.add_user_card_con_not_add_result), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private class getCityAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cities are requested for the phone's current locale, the same one
            // getCurrentCountryName uses for the headers.
            String locale = Utils.getCurrentPhoneLocale(activity);
            cityList = JsonClient.getCities(locale, activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (cityList != null && cityList.size() > 0) {
                new getListViewData().execute();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.add_user_card_con_not_add_result), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    private class getListViewData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Headers must be filled before getCityOnCountry runs, because it keys its map by
            // listDataHeader.get(i).
            listDataHeader = new ArrayList<String>();

            for (int i = 0; i < countryList.size(); i++) {
                listDataHeader.add(getCurrentCountryName(countryList.get(i), activity));
            }

            listDataChild = getCityOnCountry();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (listDataHeader != null && listDataHeader.size() > 0 && listDataChild != null && listDataChild.size() > 0) {
                listAdapter = new ExpandableCountryListAdapter(activity, listDataHeader, listDataChild);
                expandableListView.setAdapter(listAdapter);
                // The list becomes visible only here, once the adapter is set, and the progress
                // overlay is hidden at the same time.
                relativeLayoutCountryProgress.setVisibility(View.GONE);
                expandableListView.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.add_user_card_con_not_add_result), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Picks the name that matches the phone's locale code; any other locale, e.g. "de", keeps the
     * value of getCountryName(). Because it is static, the caller passes the Context.
     */
    public static String getCurrentCountryName(Country country, Context activity) {
        String countryName = country.getCountryName();
        String locale = Utils.getCurrentPhoneLocale(activity);

        switch (locale) {
            case "uk":
                countryName = country.getCountryNameUK();
                break;
            case "ru":
                countryName = country.getCountryNameRU();
                break;
            case "en":
                countryName = country.getCountryNameEN();
                break;
            case "pl":
                countryName = country.getCountryNamePL();
                break;
            case "lt":
                countryName = country.getCountryNameLT();
                break;
        }

        return countryName;

    }

    /**
     * Groups cities by matching country id in a nested scan, comparing every country with every
     * city; a country without cities gets an empty list. Two countries with the same display name
     * share one key, and the later country's list replaces the earlier one.
     */
    private HashMap<String, List<City>> getCityOnCountry() {
        HashMap<String, List<City>> housingInfos = new HashMap<String, List<City>>();
        for (int i = 0; i < countryList.size(); i++) {
            List<City> cities = new ArrayList<City>();
            for (int j = 0; j < cityList.size(); j++) {
                if (countryList.get(i).getCountryId().equals(cityList.get(j).getCountryId())) {
                    cities.add(cityList.get(j));
                }
            }
            housingInfos.put(listDataHeader.get(i), cities);
        }

        return housingInfos;
    }

    private class ChangeProfileCityAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the stored profile unchanged except for the new city id; missing preferences
            // are sent as empty strings.
            saveStatus = JsonClient.editUserProfile(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    optimalTaxiPreferences.getString(Constants.USER_NAME, ""),
                    optimalTaxiPreferences.getString(Constants.USER_LANG, ""),
                    idCity,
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
            if (saveStatus != null && saveStatus.equals(SAVE_STATUS_CODE_OK)) {
                editorPreferences = optimalTaxiPreferences.edit();
                editorPreferences.putString(Constants.USER_CITY, idCity);
                editorPreferences.apply();
                // On success the caller receives the chosen city name under
                // return_intent_change_city.
                Intent intent = new Intent();
                intent.putExtra("return_intent_change_city", selectedCityName);
                setResult(RESULT_OK, intent);
                finish();

            } else {
                // On failure the screen stays open, so another city can be tried.
                relativeLayoutCountryProgress.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getResources().getString(R.string.message_result_edit_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
