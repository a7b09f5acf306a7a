/*
 * Lets the user pick a pickup address by moving a map. When the map is ready, the camera centers
 * on a city passed in the launching intent, location permission is checked, and the UserLocation
 * task builds a network location listener that drops a marker on the first fix. Each camera move
 * is debounced for one second through the Handler, then the slider radius is saved to preferences
 * and a LocationDownloader task asks JsonClient for streets, houses and objects around the camera
 * target. The first result fills the label and the static street, building and house-coordinate
 * fields, which the save button packs into a result Intent before finishing.
 */
package ua.tormero.taxiclient.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.material.widget.CircularProgress;
import com.rey.material.widget.Slider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.dialog.ChooseUserLocationFragment;
import ua.tormero.taxiclient.model.GeoObject;
import ua.tormero.taxiclient.model.GeoStreet;
import ua.tormero.taxiclient.model.ObjectStreetLatitude;
import ua.tormero.taxiclient.utils.Utils;

/**
 * Serves as its own click listener for the more-streets icon and as the map callback passed to
 * getMapAsync in onCreate.
 */
public class UserLocationActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    private TextView textViewRadiusValue, textViewUserLocationStreet;
    private CircularProgress circularProgressSearchStreet;
    private ImageView imageViewMoreStreets;
    private RippleView rippleViewSaveStreet;

    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Last lookup result applied to the screen; set to null when a new lookup starts and replaced
     * when it finishes.
     */
    private ObjectStreetLatitude objectStreetLatitudes;
    /**
     * The most recently started lookup; a finishing task compares itself to this field and drops
     * its result if a newer one has started.
     */
    private LocationDownloader locationDownloader;
    private GoogleMap map;
    private Marker marker;
    private Slider sliderRadius;
    private ProgressDialog progressDialog;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it.
     */
    private static final int REQUEST_ID_PERMISSIONS = 2;

    public static LatLng loc;
    private Handler handler;
    private Geocoder geocoder;
    private double startCityLatitude, startCityLongitude;
    /**
     * Latest camera target, boxed; null until the first camera change, then read by the handler
     * and snapshotted by each LocationDownloader.
     */
    private Double lat, lng;
    public static LatLng startLocationCamera;
    private String streetNameGoogle;
    /**
     * Static, so these keep values from earlier instances; the save button reads them to build the
     * result.
     */
    public static String street, buildingNumber, coordinatesLat, coordinatesLng;
    public static Double houseLatitude, houseLongitude;

    /**
     * Flat list of choices, one entry per house plus one per object; created once here and cleared
     * before each successful lookup is copied in.
     */
    private List<GeoStreet> geoStreetList, geoStreetListForDialog;
    private List<GeoObject> geoObjectList;

    private SharedPreferences optimalTaxiPreferences;
    private SharedPreferences.Editor editorPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location);

        toolbarBackNewSettings(R.id.toolbar);

        // Static house coordinates are reset on each launch so a previous instance's selection is
        // not returned by this one.
        houseLatitude = 0.0; houseLongitude = 0.0;

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        // Radius
        textViewRadiusValue = (TextView) findViewById(R.id.textViewRadiusValue);
        // Find street
        imageViewMoreStreets = (ImageView) findViewById(R.id.imageViewMoreStreets);
        imageViewMoreStreets.setOnClickListener(this);
        // Progress bar/
        circularProgressSearchStreet = (CircularProgress) findViewById(R.id.circularProgressSearchStreet);

        // Slider (radius)
        sliderRadius = (Slider) findViewById(R.id.sliderRadius);
        sliderRadius.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {

                // Only updates the label, e.g. a value of 300 shows "300" plus the meter unit; the
                // radius is stored and used only after the next camera move triggers a lookup.
                textViewRadiusValue.setText(sliderRadius.getValue() + " " + getResources().getString(R.string.text_view_radius_value_meter));
            }
        });

        if (Constants.STREET_DIALOG_GOOGLE != null && !Constants.STREET_DIALOG_GOOGLE.equals("")) {
            // Copied only when the constant is non-empty; otherwise the field stays null.
            streetNameGoogle = Constants.STREET_DIALOG_GOOGLE;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.main_screen_fragment_text_view_text_start_search) + "...");
        // Non-cancelable, so the screen is blocked until UserLocation.onPostExecute dismisses it.
        progressDialog.show();

        geoStreetListForDialog = new ArrayList<>();

        // Must exist before the map becomes ready, because the camera listener posts to it.
        handler = new Handler(handlerCallback);
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.supportMapFragment);
        // onMapReady runs later; until then map is null and doLocationListener builds no listener.
        supportMapFragment.getMapAsync(this);

        rippleViewSaveStreet = (RippleView) findViewById(R.id.rippleViewSaveStreet);
        rippleViewSaveStreet.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                // The label still showing the placeholder or the not-found text means nothing was
                // chosen: restore the placeholder, show a toast and keep the screen open.
                if (textViewUserLocationStreet.getText().toString().equals(getResources().getString(R.string.user_location_text_view_address)) ||
                        textViewUserLocationStreet.getText().toString().equals(getResources().getString(R.string.main_screen_fragment_text_view_text_not_found))) {
                    textViewUserLocationStreet.setText(getResources().getString(R.string.user_location_text_view_address));
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_title_user_street), Toast.LENGTH_LONG).show();
                } else {
                    Intent intentResultLocation = new Intent();

                    // A non-null street means a lookup entry was chosen: with a building number
                    // the result is type 1, without one (an object or a bare street) type 2.
                    if (street != null) {

                        intentResultLocation.putExtra("street", street);
                        intentResultLocation.putExtra("buildingNumber", buildingNumber);

                        if (buildingNumber != null && !buildingNumber.equals("")) {
                            intentResultLocation.putExtra("street_name_google", street);
                            intentResultLocation.putExtra("street_type", 1);
                            intentResultLocation.putExtra(Constants.RESULT_START_TRIP_TYPE, "1");
                        } else {
                            intentResultLocation.putExtra("street_name_google", street);
                            intentResultLocation.putExtra("street_type", 2);
                            intentResultLocation.putExtra(Constants.RESULT_START_TRIP_TYPE, "2");
                        }
                        intentResultLocation.putExtra("coordinates_lat_dialog", coordinatesLat);
                        intentResultLocation.putExtra("coordinates_lng_dialog", coordinatesLng);

                        intentResultLocation.putExtra("result_select_house_lat", houseLatitude);
                        intentResultLocation.putExtra("result_select_house_lng", houseLongitude);

                    } else {
                        // Отправляем координаты
                        intentResultLocation.putExtra("coordinates_lat_dialog", coordinatesLat);
                        intentResultLocation.putExtra("coordinates_lng_dialog", coordinatesLng);
                        // Here street is null, so the camera coordinates are the only location
                        // sent.
                        intentResultLocation.putExtra("street_name_google", street);
                    }

                    // Отправляем координаты дома
                    intentResultLocation.putExtra("result_select_house_lat", houseLatitude);
                    intentResultLocation.putExtra("result_select_house_lng", houseLongitude);

                    // Result goes back to the launching activity, which reads the extras by these
                    // key strings.
                    setResult(RESULT_OK, intentResultLocation);
                    finish();

                }
            }
        });

        // Assigned last; the ripple listener and LocationDownloader read it only after onCreate
        // has returned.
        textViewUserLocationStreet = (TextView) findViewById(R.id.textViewUserLocationStreet);
    }

    /**
     * Находим текущего местоположения пользователя
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        // Центруем карту относительно города с котрого отправляем
        if (getIntent().getDoubleExtra("intent_longitude_user_city", 0) != 0 && getIntent().getDoubleExtra("intent_latitude_user_city", 0) != 0) {
            // The city is used only when both extras are non-zero, since 0 is the default returned
            // for a missing extra; zoom 16 frames street level.
            startCityLongitude = getIntent().getDoubleExtra("intent_longitude_user_city", 0);
            startCityLatitude = getIntent().getDoubleExtra("intent_latitude_user_city", 0);

            startLocationCamera = new LatLng(startCityLatitude, startCityLongitude);

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(startLocationCamera, 16f));

            Log.d("OptimalTaxi", "must be moved");
        }

        try {
            // Either requests both location permissions or, if both are already granted, enables
            // the my-location layer.
            checkPermissions();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Every move records the target and restarts a one-second timer, so only a pause triggers
        // a lookup: moves at 0, 0.5 and 0.8 s give one lookup at about 1.8 s. A target with
        // latitude or longitude exactly 0 is skipped.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                lat = cameraPosition.target.latitude;
                lng = cameraPosition.target.longitude;

                if (lat != 0 && lng != 0) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        });

        // Started after the camera listener is set, so the camera move caused by the first fix is
        // debounced like any other.
        new UserLocation().execute();
    }

    /**
     * Saves the search radius and looks up addresses at the camera position
     */
    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // Only message 1 is sent by the camera listener; e.g. a latitude of 50.45 is stored as
            // the string "50.45".
            if (message.what == 1) {
                coordinatesLat = "" + String.valueOf(lat);
                coordinatesLng = "" + String.valueOf(lng);

                loc = new LatLng(lat, lng);

                editorPreferences = optimalTaxiPreferences.edit();
                editorPreferences.putInt(Constants.USER_LOCATION_RADIUS_SEARCH, sliderRadius.getValue());
                editorPreferences.commit();

                // Assigning the field before execute makes this the current task, so results of
                // lookups still running are discarded.
                locationDownloader = new LocationDownloader();
                locationDownloader.execute();
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewMoreStreets:
                // Opened with an empty tag; the dialog is shown on top of this screen.
                DialogFragment dialogFindStreet = new ChooseUserLocationFragment();
                dialogFindStreet.show(getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * LocationListener
     */
    private void doLocationListener() {

        // Without a map no listener is built, and the registration steps skip a null listener.
        if (map != null) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                    // Only the first fix places the marker and moves the camera; later fixes find
                    // marker non-null and are ignored. The camera move then triggers a lookup
                    // through the camera listener.
                    if (marker == null) {
                        try {
                            loc = new LatLng(location.getLatitude(), location.getLongitude());

                            marker = map.addMarker(new MarkerOptions()
                                    .position(loc)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location)));

                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f));

                            geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                            // String forms of the fix, returned by the save button when no lookup
                            // entry has been chosen.
                            coordinatesLat = "" + loc.latitude;
                            coordinatesLng = "" + loc.longitude;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };
        }
    }

    // True if either location permission is granted
    private boolean isLocationPermissionGranted() {
        // Either permission is enough for network updates; fine is checked with the base context,
        // coarse with the activity.
        return ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||  ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    //  Checking, checking and rechecking the permissions which are needed to work
    private void checkPermissions() {

        int fineLocationAvailable = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationAvailable = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        List<String> permissionsNeeded = new ArrayList<String>();

        // If either permission is missing, both are requested together in one dialog.
        if (fineLocationAvailable != PackageManager.PERMISSION_GRANTED
                || coarseLocationAvailable != PackageManager.PERMISSION_GRANTED) {

            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(UserLocationActivity.this,
                        permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        UserLocationActivity.REQUEST_ID_PERMISSIONS);
            }
        } else {
            // Both already granted: the my-location layer is enabled at once and no request is
            // made.
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        int fineLocationAvailable = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationAvailable = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // The current permission state is checked again rather than grantResults; the layer is
        // enabled only when both are granted.
        if (fineLocationAvailable == PackageManager.PERMISSION_GRANTED
                && coarseLocationAvailable == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }

        // Registration is retried here because UserLocation.onPostExecute skips it when permission
        // was still missing; min time 1 ms, min distance 0.
        if (locationManager != null && locationListener != null && isLocationPermissionGranted()) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 0, locationListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters so the listener gets no updates after the activity is gone.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Loads streets, houses and objects near the camera position
     */
    private class LocationDownloader extends AsyncTask<Void, Void, Void> {

        private ObjectStreetLatitude result;
        /**
         * Snapshot taken when the handler builds the task, so later camera moves do not change
         * this request's coordinates.
         */
        private final Double requestLat = lat, requestLng = lng;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clearing the result while the spinner shows and the more-streets icon hides marks a
            // lookup in progress.
            objectStreetLatitudes = null;
            circularProgressSearchStreet.setVisibility(View.VISIBLE);
            imageViewMoreStreets.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // City and authorization default to "" and radius to 100 when unset; a
                // NullPointerException leaves result null, handled as no result below.
                result = JsonClient.getObjectStreetLatitude(
                        optimalTaxiPreferences.getString(Constants.USER_CITY, ""),
                        requestLat,
                        requestLng,
                        optimalTaxiPreferences.getInt(Constants.USER_LOCATION_RADIUS_SEARCH, 100),
                        optimalTaxiPreferences.getString("authorization_data_prefs", ""),
                        1,
                        false,
                        getApplicationContext());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A newer lookup has started, so this stale result is dropped and the spinner is left
            // for the newer task to hide.
            if (this != locationDownloader) {
                return;
            }
            objectStreetLatitudes = result;

            if (objectStreetLatitudes != null) {

                // With a null street list neither the results nor the not-found text are shown;
                // only the error check below runs.
                if (objectStreetLatitudes.getGeoStreetList() != null) {

                    geoStreetList = objectStreetLatitudes.getGeoStreetList();
                    geoObjectList = objectStreetLatitudes.getGeoObjectList();

                    // With no houses and no objects, the label shows not-found and the house
                    // coordinates return to 0.0.
                    if (!Utils.hasHouses(geoStreetList) && geoObjectList.size() <=0) {

                        // Clears the static house coordinates so a previous selection is not saved
                        // with the not-found label.
                        textViewUserLocationStreet.setText(getResources().getString(R.string.main_screen_fragment_text_view_text_not_found));
                        imageViewMoreStreets.setVisibility(View.GONE);

                        houseLatitude = 0.0;
                        houseLongitude = 0.0;

                    } else {

                        // set to list
                        geoStreetListForDialog.clear();
                        // Street
                        for (int i = 0; i < geoStreetList.size(); i++) {
                            // One entry per house: e.g. street A with houses 1 and 3 plus one
                            // object gives three entries, A 1, A 3 and the object.
                            for (int j = 0; j < geoStreetList.get(i).getStreetHouse().size(); j++) {
                                GeoStreet geoStreet = new GeoStreet();
                                geoStreet.setBuldingStreet(geoStreetList.get(i).getStreetHouse().get(j).getHouseNumber());
                                geoStreet.setStreetName(geoStreetList.get(i).getStreetName());
                                geoStreet.setStreetLat(geoStreetList.get(i).getStreetHouse().get(j).getHouseLat());
                                geoStreet.setStreetLng(geoStreetList.get(i).getStreetHouse().get(j).getHouseLng());
                                geoStreetListForDialog.add(geoStreet);
                            }
                        }

                        // Objects
                        for (int i = 0; i < geoObjectList.size(); i++) {
                            // Objects get an empty building number, so the label shows only their
                            // name and saving gives type 2.
                            GeoStreet geoStreet = new GeoStreet();
                            geoStreet.setBuldingStreet("");
                            geoStreet.setStreetName(geoObjectList.get(i).getObjectName());
                            geoStreet.setStreetLng(geoObjectList.get(i).getObjectLng());
                            geoStreet.setStreetLat(geoObjectList.get(i).getObjectLat());
                            geoStreetListForDialog.add(geoStreet);
                        }


                        // Cleared so the saved result relies on street and house coordinates
                        // rather than the camera target.
                        coordinatesLat = null;
                        coordinatesLng = null;

                        // Set to textView
                        if (geoStreetListForDialog.get(0).getBuldingStreet() != null && !geoStreetListForDialog.get(0).getBuldingStreet().equals("")) {
                            // Entry 0 is the first house of the earliest street with houses, or
                            // the first object when no street adds entries.
                            street = geoStreetListForDialog.get(0).getStreetName();
                            buildingNumber = geoStreetListForDialog.get(0).getBuldingStreet();

                            textViewUserLocationStreet.setText(street + " " + buildingNumber);

                            houseLatitude = geoStreetListForDialog.get(0).getStreetLat();
                            houseLongitude = geoStreetListForDialog.get(0).getStreetLng();

                            Log.d("OptimalTaxi", "builder != null lat(0) = " + geoStreetListForDialog.get(0).getStreetLat()
                                    + ", lng(0) = " + geoStreetListForDialog.get(0).getStreetLng());

                        } else {
                            // No building number: buildingNumber is set to null so saving takes
                            // the type 2 branch.
                            street = geoStreetListForDialog.get(0).getStreetName();
                            buildingNumber = null;

                            textViewUserLocationStreet.setText(street);

                            houseLatitude = geoStreetListForDialog.get(0).getStreetLat();
                            houseLongitude = geoStreetListForDialog.get(0).getStreetLng();

                            Log.d("OptimalTaxi", "builder == null lat(0) = " + geoStreetListForDialog.get(0).getStreetLat()
                                    + ", lng(0) = " + geoStreetListForDialog.get(0).getStreetLng());

                        }
                        // Если найдено более одного варианта
                        if (geoStreetListForDialog.size() > 1) {
                            // The choice icon appears only when there are alternatives to entry 0.
                            imageViewMoreStreets.setVisibility(View.VISIBLE);
                        } else {
                            imageViewMoreStreets.setVisibility(View.GONE);
                        }
                    }
                }

                if (objectStreetLatitudes.getErrorMessage() != null) {
                    // A server error overrides the label with not-found text even if entries were
                    // just shown.
                    Toast.makeText(getApplicationContext(), objectStreetLatitudes.getErrorMessage(), Toast.LENGTH_LONG).show();
                    textViewUserLocationStreet.setText(getResources().getString(R.string.main_screen_fragment_text_view_text_not_found));
                }

            } else {
                // A null result (exception or empty reply) restores the placeholder, which the
                // save button treats as nothing chosen.
                textViewUserLocationStreet.setText(getResources().getString(R.string.user_location_text_view_address));
            }
            // Reached by every non-stale task, so the spinner hides once the current lookup ends.
            circularProgressSearchStreet.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the location listener and requests network location updates
     */
    private class UserLocation extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Fetched on the main thread before the background step uses it.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only builds the listener object on the worker thread; registration happens in
            // onPostExecute on the main thread.
            doLocationListener();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (locationListener != null && isLocationPermissionGranted()) {
                    // Skipped when permission is missing; onRequestPermissionsResult registers the
                    // listener once it is granted.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 0, locationListener);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Dismissed whatever the outcome, which unblocks the screen opened in onCreate.
            progressDialog.dismiss();
        }
    }
}
