/*
 * Shows a dialog of nearby addresses and places for the user's current location and writes the
 * chosen one back into UserLocationActivity's static fields. onCreateView reads the location and
 * saved preferences, sets up the list click handler and starts LocationDownloader. That task
 * fetches streets and objects through JsonClient off the main thread. Back on the main thread it
 * flattens them into geoStreetListForDialog, which StreetObjectAdapter reads directly. If nothing
 * is found, the fragment closes and an alert offers to finish the host activity with the raw
 * coordinates instead.
 */
package ua.tormero.taxiclient.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.material.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.activities.UserLocationActivity;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.GeoObject;
import ua.tormero.taxiclient.model.GeoStreet;
import ua.tormero.taxiclient.model.ObjectStreetLatitude;

public class ChooseUserLocationFragment extends DialogFragment {

    private Activity activity;
    private List<GeoStreet> geoStreetList;
    private List<GeoObject> geoObjectList;
    /**
     * Flat rows shown in the list: one per house of each street, then one per object; the adapter
     * is built on this same list and counts it directly.
     */
    private List<GeoStreet> geoStreetListForDialog;
    /**
     * Result of the last lookup; it stays null when the request threw a NullPointerException, and
     * then onPostExecute does nothing.
     */
    private ObjectStreetLatitude objectStreetLatitudes;
    private CircularProgress circularProgress;
    private ListView listViewStreet;
    private StreetObjectAdapter streetObjectAdapter;
    /**
     * Copy of UserLocationActivity.loc taken when the view is created; used both for the request
     * and for the extras of the fallback result.
     */
    private LatLng loc;
    /**
     * Null unless Constants.STREET_DIALOG_GOOGLE held non-empty text; it is passed as it is in the
     * fallback result.
     */
    private String streetNameGoogle;
    private SharedPreferences optimalTaxiPreferences;
    private TextView textViewNoResult;
    /**
     * Last row the user tapped; the rows built in onPostExecute use local variables of the same
     * name and never touch this field.
     */
    private GeoStreet geoStreet;
    private LocationDownloader locationDownloader;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.dialog_title_user_street));
        View v = inflater.inflate(R.layout.chosse_language, null);
        activity = getActivity();
        optimalTaxiPreferences = getActivity().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        loc = new LatLng(UserLocationActivity.loc.latitude, UserLocationActivity.loc.longitude);
        if (Constants.STREET_DIALOG_GOOGLE != null && !Constants.STREET_DIALOG_GOOGLE.equals(""))
            streetNameGoogle = Constants.STREET_DIALOG_GOOGLE;

        geoStreetListForDialog = new ArrayList<>();
        listViewStreet = (ListView) v.findViewById(R.id.listViewLanguages);
        circularProgress = (CircularProgress) v.findViewById(R.id.circularProgressLanguage);
        textViewNoResult = (TextView) v.findViewById(R.id.textViewNoResult);

        listViewStreet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item comes from the adapter, so it is a flattened row: either one
                // house of a street, or an object whose building number is empty.
                geoStreet = (GeoStreet) parent.getItemAtPosition(position);
                ((TextView) getActivity().findViewById(R.id.textViewUserLocationStreet)).
                        setText(geoStreet.getStreetName() + " " + geoStreet.getBuldingStreet());
                // The choice is handed over only through UserLocationActivity's static fields and
                // the host's address text view; the fragment returns no result of its own here.
                UserLocationActivity.street = geoStreet.getStreetName();
                UserLocationActivity.buildingNumber = geoStreet.getBuldingStreet();
                UserLocationActivity.coordinatesLat = null;
                UserLocationActivity.coordinatesLng = null;
                UserLocationActivity.houseLatitude = geoStreet.getStreetLat();
                UserLocationActivity.houseLongitude = geoStreet.getStreetLng();
                Log.d("OptimalTaxi", "choose street : lng = " + geoStreet.getStreetLng() + ", lat = " + geoStreet.getStreetLat());
                dismiss();
            }
        });

        // The list is only filled in onPostExecute, so until the lookup returns the dialog shows
        // only what the layout shows by default. Closing the dialog cancels the lookup.
        locationDownloader = new LocationDownloader();
        locationDownloader.execute();
        return v;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // cancel(false) does not interrupt a request already running, but a cancelled AsyncTask
        // skips onPostExecute, so the list and alerts are not touched after the dialog is closed.
        locationDownloader.cancel(false);
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Runs the address lookup on a background thread and builds the rows on the main thread; one
     * instance is created per view and executed once.
     */
    private class LocationDownloader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // When nothing is saved, the city and authorization text default to an empty
                // string and the search radius defaults to 100.
                objectStreetLatitudes = JsonClient.getObjectStreetLatitude(
                        optimalTaxiPreferences.getString(Constants.USER_CITY, ""), loc.latitude, loc.longitude,
                        optimalTaxiPreferences.getInt(Constants.USER_LOCATION_RADIUS_SEARCH, 100),
                        optimalTaxiPreferences.getString("authorization_data_prefs", ""), 1,
                        false, getActivity()
                );
            } catch (NullPointerException e) {
                // Only a NullPointerException is caught here; any other unchecked exception from
                // the client propagates out of the task.
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null result leaves the progress view on screen; a non-null result is checked for
            // lists first and then, separately, for an error message.
            if (objectStreetLatitudes != null) {
                if (objectStreetLatitudes.getGeoStreetList() != null) {
                    geoStreetList = objectStreetLatitudes.getGeoStreetList();
                    geoObjectList = objectStreetLatitudes.getGeoObjectList();
                    // The alert appears only when both the street and object lists are empty; a
                    // single house or object is enough to fill the list.
                    if (geoStreetList.size() <= 0 && geoObjectList.size() <= 0) {
                        // The fragment is dismissed first and the alert is built on the host
                        // activity, so it is a separate dialog from this one.
                        dismiss();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.message_dialog_no_address_title)
                                .setMessage(R.string.message_dialog_no_address_text)
                                .setPositiveButton(getString(R.string.message_dialog_button_apply), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.cancel();
                                        // The positive answer gives up the list and finishes the
                                        // host activity with RESULT_OK. It carries the coordinates
                                        // as decimal strings, for example 50.45 becomes "50.45",
                                        // plus streetNameGoogle, which may be null.
                                        Intent intent = new Intent();
                                        if (loc != null) {
                                            intent.putExtra("coordinates_lat_dialog", "" + loc.latitude);
                                            intent.putExtra("coordinates_lng_dialog", "" + loc.longitude);
                                        }
                                        intent.putExtra("street_name_google", streetNameGoogle);
                                        activity.setResult(Activity.RESULT_OK, intent);
                                        activity.finish();
                                    }
                                }).setNegativeButton(getString(R.string.message_dialog_button_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only closes the alert; this dialog is already
                                // dismissed, so the host activity stays open with no address
                                // chosen.
                                dialog.cancel();
                            }
                        }).
                                show();
                    } else {
                        // Each street becomes one row per house: a street with houses 1 and 3
                        // gives two rows shown as "Name 1" and "Name 3", and a street with no
                        // houses adds no row.
                        for (int i = 0; i < geoStreetList.size(); i++) {
                            for (int j = 0; j < geoStreetList.get(i).getStreetHouse().size(); j++) {
                                GeoStreet geoStreet = new GeoStreet();
                                geoStreet.setBuldingStreet(geoStreetList.get(i).getStreetHouse().get(j).getHouseNumber());
                                geoStreet.setStreetName(geoStreetList.get(i).getStreetName());
                                geoStreet.setStreetLat(geoStreetList.get(i).getStreetHouse().get(j).getHouseLat());
                                geoStreet.setStreetLng(geoStreetList.get(i).getStreetHouse().get(j).getHouseLng());
                                geoStreetListForDialog.add(geoStreet);
                            }
                        }

                        // Objects come after all house rows; their building number is empty, so
                        // the shown text ends in the space that getCustomView puts between name
                        // and number.
                        for (int i = 0; i < geoObjectList.size(); i++) {
                            GeoStreet geoStreet = new GeoStreet();
                            geoStreet.setBuldingStreet("");
                            geoStreet.setStreetName(geoObjectList.get(i).getObjectName());
                            geoStreet.setStreetLng(geoObjectList.get(i).getObjectLng());
                            geoStreet.setStreetLat(geoObjectList.get(i).getObjectLat());
                            geoStreetListForDialog.add(geoStreet);
                        }

                        // The adapter is created only once the rows exist; before that the list
                        // view has no adapter.
                        streetObjectAdapter = new StreetObjectAdapter(activity, R.layout.choose_language_item, geoStreetListForDialog);
                        listViewStreet.setAdapter(streetObjectAdapter);
                        circularProgress.setVisibility(View.GONE);
                        listViewStreet.setVisibility(View.VISIBLE);
                        textViewNoResult.setVisibility(View.GONE);
                    }
                }
                // This check runs even after the list was filled, so a result carrying both rows
                // and an error message still closes the dialog and shows the message as a toast.
                if (objectStreetLatitudes.getErrorMessage() != null) {
                    dismiss();
                    Toast.makeText(getActivity(), objectStreetLatitudes.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Renders each row as the street name plus the building number in a single text view, for both
     * list and drop-down use.
     */
    public class StreetObjectAdapter extends ArrayAdapter<GeoStreet> {

        private LayoutInflater inflater;
        private View view;
        private TextView textViewLanguageName;

        public StreetObjectAdapter(Context context, int textViewResourceId, List<GeoStreet> objects) {
            super(context, textViewResourceId, objects);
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
            // The size comes straight from geoStreetListForDialog, the same list handed to the
            // constructor.
            return geoStreetListForDialog.size();
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; the inflater,
            // view and text view fields are overwritten each time and hold only the last row
            // built.
            inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.choose_language_item, parent, false);
            textViewLanguageName = (TextView) view.findViewById(R.id.textViewLanguageName);
            textViewLanguageName.setText(geoStreetListForDialog.get(position).getStreetName() + " "
                    + geoStreetListForDialog.get(position).getBuldingStreet());
            return view;
        }
    }
}
