package ua.tormero.taxiclient;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;
import java.util.ArrayList;
import java.util.List;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.GeoObject;
import ua.tormero.taxiclient.model.GeoStreet;
import ua.tormero.taxiclient.model.ObjectStreetLatitude;

/**
 * The start fields hold the pickup address already chosen. The temp fields hold the address last
 * resolved at the marker. Both sets are static, so they are shared across instances and read from
 * the lookup task's background thread.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener {

    private static String startStreetName, startBuildingNumber;

    /**
     * Coordinates are boxed. Null and 0 are both used as "not set" throughout this class.
     */
    private static Double tempLat, tempLng;
    private static String tempStreetName, tempHouseNumber;
    private static Double startHouseLat, startHouseLng;
    private static boolean isFromOtherScreen;

    private static Activity activity;
    private static RelativeLayout relativeLayoutMarker;
    private static UniversalFontTextView universalTextViewStartStreet;
    private static ArrayList<AddAddress> addAddressList;

    private static SharedPreferences optimalTaxiPreferences;

    private static GoogleMap googleMap;

    private List<GeoStreet> geoStreetListForDialog, geoStreetList;
    private List<GeoObject> geoObjectList;
    private String userIcon;
    private ObjectStreetLatitude streetListFromLatLng;

    private boolean isFirstStart;
    private SharedPreferences.Editor editorPreferences;

    // Looks up streets or objects near the temporary or start coordinates and updates the start address.
    private class SearchStartStreetAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("OptimalTaxi", "SearchStartStreetAsyncTask");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Temporary coordinates win over the start-house ones. A null or a 0 in either
                // component counts as unset. If neither pair is set, no request is made and
                // streetListFromLatLng keeps whatever the previous run left in it.
                if (tempLng != null && tempLng != 0 && tempLat != null && tempLat != 0) {
                    // City and authorization data come from preferences, with an empty string
                    // passed when a key is absent.
                    streetListFromLatLng = JsonClient.getObjectStreetLatitude(optimalTaxiPreferences
                            .getString(Constants.USER_CITY, ""), tempLat, tempLng, 100,
                            optimalTaxiPreferences.getString("authorization_data_prefs", ""),
                            1, true, getApplicationContext());
                    Log.d("OptimalTaxi", "SearchStartStreetAsyncTask with temp coordinate");
                } else if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null &&
                        startHouseLng != 0) {
                    streetListFromLatLng = JsonClient.getObjectStreetLatitude(optimalTaxiPreferences
                            .getString(Constants.USER_CITY, ""), startHouseLat, startHouseLng, 100,
                            optimalTaxiPreferences.getString("authorization_data_prefs", ""),
                            1, true, getApplicationContext());
                    Log.d("OptimalTaxi", "SearchStartStreetAsyncTask with start house coordinate");
                }

            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared so that entries from an earlier lookup do not mix with this one, because the
            // loops below only append.
            if (geoStreetListForDialog != null)
            geoStreetListForDialog.clear();
            if (streetListFromLatLng != null) {
                if (streetListFromLatLng.getGeoStreetList() != null && streetListFromLatLng
                        .getGeoStreetList().size() > 0) {
                    geoStreetList = streetListFromLatLng.getGeoStreetList();
                    if (geoStreetList != null && geoStreetList.size() > 0) {
                        // One dialog entry is made per house, not per street. For example, two
                        // streets with 3 and 2 houses give 5 entries, and a street with no houses
                        // adds none.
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

                        // Because of operator precedence this reads as (first start with no
                        // start-house coordinates) OR (marker layout visible while the start text
                        // still shows the placeholder). So the placeholder case fills the start
                        // address even after the first start.
                        if (isFirstStart && ((startHouseLng == null && startHouseLat == null) ||
                                (startHouseLng == 0 || startHouseLat == 0))|| (relativeLayoutMarker.getVisibility()
                                == View.VISIBLE && universalTextViewStartStreet.getText().toString().equals
                                (activity.getResources().getString(R.string.sidebar_details_from)))) {
                            Log.d("OptimalTaxi", "SearchStartStreetAsyncTask isFirstStart = " +
                                    "true");
                            // Reset here so the automatic start-address fill happens once. Later
                            // runs only update the temp fields and the marker.
                            isFirstStart = false;
                            if (geoStreetListForDialog.get(0).getBuldingStreet() != null &&
                                    !geoStreetListForDialog.get(0).getBuldingStreet().equals("")) {
                                universalTextViewStartStreet.setText(geoStreetListForDialog.get(0)
                                        .getStreetName() + " " + geoStreetListForDialog.get(0)
                                        .getBuldingStreet());
                            } else {
                                universalTextViewStartStreet.setText(geoStreetListForDialog.get(0)
                                        .getStreetName());
                            }
                            startStreetName = geoStreetListForDialog.get(0).getStreetName();
                            startBuildingNumber = geoStreetListForDialog.get(0).getBuldingStreet();
                            startHouseLng = geoStreetListForDialog.get(0).getStreetLng();
                            startHouseLat = geoStreetListForDialog.get(0).getStreetLat();

                            // Started only after the start fields above are assigned, so both
                            // tasks read the new start address.
                            new AsyncGetGetComeCarTime().execute();
                            new AsyncTaskGetOrderCost().execute();
                        }

                        // Entry 0 is the chosen address. When it has no building number,
                        // tempHouseNumber is left as it was rather than cleared.
                        if (geoStreetListForDialog.get(0).getBuldingStreet() != null && !geoStreetListForDialog
                                .get(0).getBuldingStreet().equals("")) {
                            tempStreetName = geoStreetListForDialog.get(0).getStreetName();
                            tempHouseNumber = geoStreetListForDialog.get(0).getBuldingStreet();
                        } else {
                            tempStreetName = geoStreetListForDialog.get(0).getStreetName();
                        }
                        tempLat = geoStreetListForDialog.get(0).getStreetLat();
                        tempLng = geoStreetListForDialog.get(0).getStreetLng();
                        Log.d("OptimalTaxi", "SearchStartStreetAsyncTask tempLat = " + tempLat
                                + ", tempLng = " + tempLng);
                        LatLng target = new LatLng(geoStreetListForDialog.get(0).getStreetLat(),
                                geoStreetListForDialog.get(0).getStreetLng());

                        CharSequence charSequence = geoStreetListForDialog.get(0).getStreetName() +
                                " " + geoStreetListForDialog.get(0).getBuldingStreet();
                        addMarker(charSequence, target, getApplicationContext());
                    } else {
                        // No houses found. The "not found" marker goes to the start house when its
                        // coordinates are set, otherwise to the current camera centre, and both
                        // temp names are cleared.
                        if (startHouseLat != null && startHouseLng != null
                                && startHouseLat != 0 && startHouseLng != 0) {
                            LatLng latLng = new LatLng(startHouseLat, startHouseLng);
                            String charSequence = getResources().getString(R
                                    .string.main_screen_fragment_text_view_text_not_found);
                            addMarker(charSequence, latLng, getApplicationContext());
                        } else {
                            CharSequence charSequence = getResources().getString(R
                                    .string.main_screen_fragment_text_view_text_not_found);
                            LatLng target = googleMap.getCameraPosition().target;
                            addMarker(charSequence, target, getApplicationContext());
                        }
                        tempStreetName = "";
                        tempHouseNumber = "";
                    }
                } else {
                    // Only reached when the response has no streets; named objects are tried
                    // instead. Objects carry no house number, so the building fields are set to
                    // "".
                    geoObjectList = streetListFromLatLng.getGeoObjectList();
                    if (geoObjectList != null && geoObjectList.size() > 0) {
                        for (int i = 0; i < geoObjectList.size(); i++) {
                            GeoStreet geoStreet = new GeoStreet();
                            geoStreet.setStreetName(geoObjectList.get(i).getObjectName());
                            geoStreet.setStreetLat(geoObjectList.get(i).getObjectLat());
                            geoStreet.setStreetLng(geoObjectList.get(i).getObjectLng());
                            geoStreetListForDialog.add(geoStreet);
                        }
                        // Unlike the street branch, this only checks isFirstStart, not whether the
                        // placeholder text is still shown.
                        if (isFirstStart) {
                            Log.d("OptimalTaxi", "SearchStartStreetAsyncTask isFirstStart = " +
                                    "true");
                            isFirstStart = false;
                            universalTextViewStartStreet.setText(geoStreetListForDialog.get(0)
                                    .getStreetName());
                            startStreetName = geoStreetListForDialog.get(0).getStreetName();
                            startBuildingNumber = "";
                            startHouseLng = geoStreetListForDialog.get(0).getStreetLng();
                            startHouseLat = geoStreetListForDialog.get(0).getStreetLat();

                            new AsyncGetGetComeCarTime().execute();
                            new AsyncTaskGetOrderCost().execute();
                        }
                        tempStreetName = geoStreetListForDialog.get(0).getStreetName();
                        tempHouseNumber = "";
                        tempLat = geoStreetListForDialog.get(0).getStreetLat();
                        tempLng = geoStreetListForDialog.get(0).getStreetLng();
                        Log.d("OptimalTaxi", "SearchStartStreetAsyncTask tempLat = " + tempLat
                                + ", tempLng = " + tempLng);
                        LatLng target = new LatLng(geoStreetListForDialog.get(0).getStreetLat(),
                                geoStreetListForDialog.get(0).getStreetLng());

                        CharSequence charSequence = geoStreetListForDialog.get(0).getStreetName();
                        addMarker(charSequence, target, getApplicationContext());
                    } else {
                        if (startHouseLat != null && startHouseLng != null
                                && startHouseLat != 0 && startHouseLng != 0) {
                            LatLng latLng = new LatLng(startHouseLat, startHouseLng);
                            String charSequence = getResources().getString(R
                                    .string.main_screen_fragment_text_view_text_not_found);
                            addMarker(charSequence, latLng, getApplicationContext());
                        } else {
                            CharSequence charSequence = getResources().getString(R
                                    .string.main_screen_fragment_text_view_text_not_found);
                            LatLng target = googleMap.getCameraPosition().target;
                            addMarker(charSequence, target, getApplicationContext());
                        }
                        tempStreetName = "";
                        tempHouseNumber = "";
                    }
                }
            } else {
                if (startHouseLat != null && startHouseLng != null
                        && startHouseLat != 0 && startHouseLng != 0) {
                    LatLng latLng = new LatLng(startHouseLat, startHouseLng);
                    String charSequence = getResources().getString(R
                            .string.main_screen_fragment_text_view_text_not_found);
                    addMarker(charSequence, latLng, getApplicationContext());
                } else {
                    CharSequence charSequence = getResources().getString(R
                            .string.main_screen_fragment_text_view_text_not_found);
                    LatLng target = googleMap.getCameraPosition().target;
                    addMarker(charSequence, target, getApplicationContext());
                }
                tempStreetName = "";
                tempHouseNumber = "";
            }
            // Runs after every branch above. Once a real start address is shown and at least one
            // added address exists, the cost is recalculated and the marker label switches to the
            // cost text.
            if (!universalTextViewStartStreet.getText().toString().equals(getResources()
                    .getString(R.string.sidebar_details_from)) && addAddressList.size() > 0) {
                if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null &&
                        startHouseLng != 0) {
                    // Set before the camera animation starts, so the flag is already true while
                    // this move is in progress.
                    isFromOtherScreen = true;
                    LatLng latLng = new LatLng(startHouseLat, startHouseLng);
                    // The camera centres on the start house at zoom 14. Without start coordinates
                    // the marker stays at the current camera centre and the camera does not move.
                    googleMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(latLng, 14.0f));

                    addMarker(getResources().getString(R.string.main_activity_calculate_cost), latLng,
                            getApplicationContext());
                } else {
                    LatLng target = googleMap.getCameraPosition().target;
                    addMarker(getResources().getString(R.string.main_activity_calculate_cost), target,
                            getApplicationContext());
                }
                new AsyncTaskGetOrderCost().execute();
            }
            // The radius check runs only when this lookup produced no addresses or objects at all.
            if (geoStreetListForDialog == null || geoStreetListForDialog.size() == 0)
                isUserInRadius();
        }
    }

    private class AsyncTaskGetUserIcon extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The icon cached in preferences is used first, and the server is asked only when it
            // is missing.
            userIcon = optimalTaxiPreferences.getString(Constants.USER_ICON, "");

            // An empty string and the literal text "null" are both treated as no icon.
            if (userIcon == null || userIcon.equals("") || userIcon.equals("null")) {
                userIcon = JsonClient.getUserIcon(
                        optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                        optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only a usable icon is written back to preferences. refresUserIcon runs in both
            // branches, so the view is refreshed even when no icon was found.
            if (userIcon != null && !userIcon.equals("") && !userIcon.equals("null")) {
                editorPreferences = optimalTaxiPreferences.edit();
                editorPreferences.putString(Constants.USER_ICON, userIcon);
                editorPreferences.apply();
                refresUserIcon(activity);
            } else refresUserIcon(activity);
        }
    }

}
