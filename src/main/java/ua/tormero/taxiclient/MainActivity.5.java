package ua.tormero.taxiclient;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;
import java.util.ArrayList;
import java.util.List;
import ua.tormero.taxiclient.utils.Utils;

/**
 * Map screen where the pickup marker is placed. Most state is in static fields, so it outlives a
 * single instance and is shared with a later one.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {

    private GoogleApiClient googleApiClient;
    private static SharedPreferences optimalTaxiPreferences;
    private boolean isNeedAddress = false;
    private static Marker sMainMarker;
    private static UniversalFontTextView universalTextViewMarkerAddress;

    private static GoogleMap googleMap;
    private static Activity activity;
    private static BottomSheetBehavior bottomSheetBehavior;

    private static LinearLayout linearLayoutTime;
    private ImageView imageViewMyLocation;
    private RelativeLayout layoutTop;
    private RelativeLayout relativeLayoutBottom;
    private static RelativeLayout relativeLayoutMarker;
    private static Double tempLat;
    private static Double tempLng;
    private static Double startHouseLng;
    private static Double startHouseLat;
    private static UniversalFontTextView textViewReservationDate;
    private Location googleApiClientLocation;
    public static boolean isHideApp;
    private static boolean isFromOtherScreen;
    private static boolean sCameraIsMoving;
    private static boolean sGetMyLocationPressed;
    private boolean dontShowResolutionGPS;
    private Handler handler;
    private boolean isFindCity;
    private boolean isSecondOpenActivity;

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The map is stored statically so that the static addMarker can reach it. The parameter
        // shadows the field, so the click listener uses the parameter.
        MainActivity.googleMap = googleMap;
        MainActivity.googleMap.setOnCameraMoveStartedListener(this);
        MainActivity.googleMap.setOnCameraIdleListener(this);
        MainActivity.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps only move the pickup point while the marker layout is visible.
                if (relativeLayoutMarker.getVisibility() == View.VISIBLE) {
                    addMarker(getResources().getString(R.string.main_screen_fragment_text_view_text_start_search), latLng, getApplicationContext());
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
                    tempLat = latLng.latitude;
                    tempLng = latLng.longitude;
                    new SearchStartStreetAsyncTask().execute();
                }
            }
        });

        // Coordinates are saved as strings, and "0.0" means no city is saved. A value that is not
        // numeric makes parseDouble throw NumberFormatException.
        double latitude = Double.parseDouble(optimalTaxiPreferences.getString(Constants.PREFS_CITY_LAT, "0.0"));
        double longitude = Double.parseDouble(optimalTaxiPreferences.getString(Constants.PREFS_CITY_LNG, "0.0"));

        Log.wtf("OptimalTaxi", "start city lat = " + latitude + ", lng = " + longitude);

        // A saved city centre is shown right away; otherwise the location is requested
        if (latitude != 0.0 && longitude != 0.0) {
            // Clearing this flag lets the camera idle after the move reverse-search the address at
            // the city centre.
            isFromOtherScreen = false;
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10f));
            handler.sendEmptyMessageDelayed(2, 1200);
        } else {
            connectGoogleApi();
        }
    }

    private void checkPermissions() {
        int locationPermissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> permissionsNeeded = new ArrayList<>();
        // Without permission, the location UI is collapsed right away, without waiting for the
        // answer. Request code 2 must match the case in onRequestPermissionsResult.
        if (locationPermissionState != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(activity,
                        permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        2);
            }
            collapse();
            collapseLoc();
        } else {
            getMyLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // The permission is checked again instead of reading grantResults, because a
                // cancelled request delivers empty arrays.
                int locationPermissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                if (locationPermissionState == PackageManager.PERMISSION_GRANTED) {
                    getMyLocation();
                } else {
                    collapse();
                }
            }
        }
    }

    /**
     * This does nothing unless the client is connected and fine location is granted. The last
     * location may be null until updates arrive.
     */
    private void getMyLocation() {
        if (googleApiClient != null && googleApiClient.isConnected()
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleApiClientLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates arrive about every 30 s and never faster than every 20 s.
            locationRequest.setInterval(30000);
            locationRequest.setFastestInterval(20000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // The settings dialog is shown without a "never" option.
            builder.setAlwaysShow(true);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    googleApiClientLocation = location;
                    Log.d("OptimalTaxi", "onLocationChanged: ");
                    // A coordinate of exactly 0.0 counts as no fix, so points on the equator or
                    // the prime meridian are ignored as well.
                    if (googleApiClientLocation != null
                            && googleApiClientLocation.getLatitude() != 0.0
                            && googleApiClientLocation.getLongitude() != 0.0) {
                        Double lat = googleApiClientLocation.getLatitude();
                        Double lng = googleApiClientLocation.getLongitude();
                        Log.d("OptimalTaxi", "googleApiClient lat = " + lat + ", lng = " + lng);
                        // After a back press, the next usable fix runs one city search and clears
                        // the flag, so later fixes take the other branch.
                        if (isHideApp) {
                            Log.wtf("OptimalTaxi", "getMyLocation isHideApp = true");
                            Constants.isChangedCity = false;
                            isHideApp = false;
                            if (lat != 0.0 && lng != 0.0 && relativeLayoutMarker.getVisibility() == View.VISIBLE) {
                                Log.wtf("OptimalTaxi", "getMyLocation isHideApp = true, search city");
                                new FindUserCityAsyncTask().execute();
                            } else {
                                collapseLoc();
                            }
                        } else {
                            Log.wtf("OptimalTaxi", "getMyLocation isHideApp = false");
                            if (!Constants.isChangedCity) {
                                // isSecondOpenActivity is per instance, so only the first fix of
                                // each activity instance records the user location and searches
                                // for the city.
                                if (!isSecondOpenActivity) {
                                    Log.wtf("OptimalTaxi", "isSecondOpenActivity = false");
                                    isHideApp = false;
                                    isSecondOpenActivity = true;
                                    Constants.userLocationAuhtorization = googleApiClientLocation;
                                    if (relativeLayoutMarker.getVisibility() == View.VISIBLE) {
                                        startHouseLng = googleApiClientLocation.getLongitude();
                                        startHouseLat = googleApiClientLocation.getLatitude();
                                        Log.wtf("OptimalTaxi", "isSecondOpenActivity = false, marker visible, search city");
                                        new FindUserCityAsyncTask().execute();
                                    }
                                } else {
                                    Log.wtf("OptimalTaxi", "isSecondOpenActivity = true");
                                    if (lat == 0.0 || lng == 0.0) {
                                        collapseLoc();
                                    }
                                }
                            }
                        }
                    } else {
                        Constants.userLocationAuhtorization = null;
                        collapseLoc();
                    }
                }
            });
            // The settings check runs alongside the update request, so either callback may be the
            // first to handle a location.
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                    .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(@NonNull LocationSettingsResult result) {
                            Status status = result.getStatus();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS: {
                                    LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                                    if (isFindCity && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                        Log.d("OptimalTaxi", "closesssssssssss");
                                        collapse();
                                    }
                                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                        googleApiClientLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                        // This path acts only on the first fix of a fresh start.
                                        // It is skipped after a back press, after a city change,
                                        // and once the update listener has already handled a fix.
                                        if (!isHideApp && !isSecondOpenActivity && !Constants.isChangedCity
                                                && googleApiClientLocation != null
                                                && googleApiClientLocation.getLatitude() != 0.0
                                                && googleApiClientLocation.getLongitude() != 0.0) {
                                            // only a last location from the past five minutes is used
                                            long minTime = System.currentTimeMillis() - 300000;
                                            // Example: a fix taken 4 minutes ago passes; one taken
                                            // 6 minutes ago is ignored.
                                            if (googleApiClientLocation.getTime() > minTime) {
                                                Log.d("OptimalTaxi", "move to last locate: ");
                                                Log.wtf("OptimalTaxi", "getMyLocation isHideApp = false");
                                                Constants.userLocationAuhtorization = googleApiClientLocation;
                                                if (relativeLayoutMarker.getVisibility() == View.VISIBLE) {
                                                    // The start point is overwritten only when both
                                                    // coordinates are null or either one is zero; a
                                                    // start point already chosen is kept.
                                                    if (startHouseLng == null && startHouseLat == null
                                                            || startHouseLng == 0.0 || startHouseLat == 0.0) {
                                                        startHouseLng = googleApiClientLocation.getLongitude();
                                                        startHouseLat = googleApiClientLocation.getLatitude();
                                                    }
                                                    new FindUserCityAsyncTask().execute();
                                                }
                                            }
                                        }
                                    }
                                    Log.d("OptimalTaxi", "getMyLocation SUCCESS");
                                    break;
                                }
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // When dontShowResolutionGPS is set, the settings dialog is
                                    // suppressed and nothing else happens.
                                    if (!dontShowResolutionGPS) {
                                        try {
                                            // Request code 1 identifies the result of the
                                            // location-settings dialog.
                                            status.startResolutionForResult(activity, 1);
                                            Log.d("OptimalTaxi", "getMyLocation RESOLUTION_REQUIRED");
                                        } catch (IntentSender.SendIntentException e) {
                                            expand();
                                            collapseLoc();
                                        }
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    expand();
                                    collapseLoc();
                                    Log.d("OptimalTaxi", "getMyLocation SETTINGS_CHANGE_UNAVAILABLE");
                                    break;
                            }
                        }
                    });
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        collapseLoc();
        Log.d("OptimalTaxi", "onConnectionFailed");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("OptimalTaxi", "onConnected");
        // After a back press, connecting again does not start a new permission or location
        // request.
        if (!isHideApp) {
            checkPermissions();
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        startOut();
    }

    @Override
    public void onCameraIdle() {
        startIn();
    }

    /**
     * The first idle after the marker appears only arms isNeedAddress, so the initial camera
     * placement does not trigger an address lookup. After that, every idle reverse-searches the
     * camera target, unless isFromOtherScreen asks for one skip.
     */
    private void startIn() {
        Log.d("OptimalTaxi", "startIn");
        sCameraIsMoving = false;
        layoutTop.animate().translationY(0);
        imageViewMyLocation.animate().translationY(0);
        textViewReservationDate.animate().translationY(0);
        relativeLayoutBottom.animate().translationY(0);
        if (relativeLayoutMarker.getVisibility() == View.VISIBLE) {
            if (isNeedAddress) {
                Log.d("OptimalTaxi", "startIn: isNeedAddress" + isNeedAddress);
                if (!isFromOtherScreen) {
                    Log.d("OptimalTaxi", "startIn: isFromOtherScreen" + isFromOtherScreen);
                    LatLng latLng = googleMap.getCameraPosition().target;
                    addMarker(getResources().getString(R.string.main_screen_fragment_text_view_text_start_search), latLng, getApplicationContext());
                    tempLat = latLng.latitude;
                    tempLng = latLng.longitude;
                    new SearchStartStreetAsyncTask().execute();
                    // This is a one-shot flag: a single press of the my-location button leads to
                    // one nearest-car search.
                    if (sGetMyLocationPressed) {
                        sGetMyLocationPressed = false;
                        // The nearest-car search needs a start point that is non-null and
                        // non-zero.
                        if (startHouseLng != null && startHouseLng != 0 && startHouseLat != null && startHouseLat != 0) {
                            new SearchNearestCarPositionAsyncTask().execute();
                        }
                    }
                } else {
                    isFromOtherScreen = false;
                    if (startHouseLng != null && startHouseLng != 0 && startHouseLat != null && startHouseLat != 0) {
                        new SearchNearestCarPositionAsyncTask().execute();
                    }
                }
            } else {
                Log.d("OptimalTaxi", "startIn: isNeedAddress " + isNeedAddress);
                isNeedAddress = true;
            }
        }
    }

    private void startOut() {
        Log.d("OptimalTaxi", "startOut");
        sCameraIsMoving = true;
        universalTextViewMarkerAddress.setText(getResources().getString(R.string.text_view_to_hint));
        // Moving by the full height slides the top bar off screen. The lower views move by four
        // times their own height.
        layoutTop.animate().translationY(-layoutTop.getHeight());
        imageViewMyLocation.animate().translationY(findViewById(R.id.imageViewMyLocation).getHeight() * 4);
        textViewReservationDate.animate().translationY(findViewById(R.id.textViewReservationDate).getHeight() * 4);
        relativeLayoutBottom.animate().translationY(relativeLayoutBottom.getHeight());
        // The time row stays hidden after the camera settles; startIn does not restore it.
        linearLayoutTime.setVisibility(View.GONE);
    }

    public static void refresUserIcon(Context context) {
        getData(context);
    }

    @Override
    public void onBackPressed() {
        // A back press on a collapsed sheet expands it instead of leaving. Otherwise isHideApp is
        // set, which stops onConnected from prompting for permission again.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            isHideApp = true;
            super.onBackPressed();
        }
        Log.d("OptimalTaxi", "onBackPressed isHideApp = true");
    }

    /**
     * This needs googleMap, so it must not be called before onMapReady. The marker is replaced
     * only when the position differs by exact double comparison, but the title text is always
     * updated.
     */
    private static void addMarker(CharSequence title, LatLng location, Context context) {
        if (sMainMarker != null) {
            if (sMainMarker.getPosition().latitude != location.latitude || sMainMarker.getPosition().longitude != location.longitude) {
                sMainMarker.remove();
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.location);
                sMainMarker = googleMap.addMarker(new MarkerOptions()
                        .icon(bitmapDescriptor)
                        .position(location));
            }
            universalTextViewMarkerAddress.setText(title.toString());
        } else {
            universalTextViewMarkerAddress.setText(title.toString());
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.location);
            sMainMarker = googleMap.addMarker(new MarkerOptions()
                    .icon(bitmapDescriptor)
                    .position(location));
        }
    }

    private static void showSnackBar(String text, View parentLayout, short length) {
        Utils.showSnackBar(text, parentLayout, length);
    }
}
