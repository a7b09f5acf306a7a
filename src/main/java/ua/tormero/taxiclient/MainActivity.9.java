package ua.tormero.taxiclient;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.City;
import ua.tormero.taxiclient.model.CurrentOrders;
import ua.tormero.taxiclient.model.NearLocCity;
import ua.tormero.taxiclient.utils.DirectionsJSONParser;

/**
 * Many fields are static so the static tasks AsyncGetGetComeCarTime and ParserRouteTask can reach
 * the views, map and preferences without an outer instance.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {
    /**
     * The static tasks use this for resources and permission checks.
     */
    private static Activity activity;
    private static SharedPreferences optimalTaxiPreferences;
    private SharedPreferences.Editor editorPreferences;
    /**
     * onPostExecute callbacks call into this map directly, so it must be set before any task
     * finishes.
     */
    private static GoogleMap googleMap;
    /**
     * isDrawRoute limits the automatic camera fit to the first route drawn.
     */
    private static boolean isDrawRoute, isFromOtherScreen;
    public static boolean isHideApp;
    private GoogleApiClient googleApiClient;
    private Location googleApiClientLocation;
    private boolean isFindCity;
    private NearLocCity nearLocCity;
    private String saveStatusNewCity;
    private List<CurrentOrders> currentOrdersList;

    private static String authorizationDataPrefs;
    private static RelativeLayout relativeLayoutMarker;

    private static LinearLayout linearLayoutTime;
    private static TextView textViewTime;
    private static String carTime;
    private static Double startHouseLat, startHouseLng;

    private static ObjectAnimator textColorAnim;

    private static Polyline sBlackPolyLine, sGreyPolyLine;
    /**
     * Colour of the lower, dark route line; the second line is Color.GRAY.
     */
    private static int color = Color.parseColor("#444444");
    private static float sRotePolineThickness;
    private static ArrayList<Marker> sRouteMarkerList = new ArrayList<>();
    private static List<LatLng> listLatLng = new ArrayList<>();


    /**
     * Resolves the city nearest the current location. If it differs from the saved city, this
     * chains AsyncTaskChangeUserCity and then FindSupportNumberAsyncTask. Otherwise it just
     * recenters the camera.
     */
    private class FindUserCityAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Without a location nearLocCity is not reassigned, so onPostExecute checks whatever
            // value it already held.
            if (googleApiClientLocation != null) {
                nearLocCity = JsonClient.getNearLocationCity(googleApiClientLocation.getLatitude(),
                        googleApiClientLocation.getLongitude());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A city counts as found only with no error fields and an id that is non-null,
            // non-empty and not the literal text "null".
            if (nearLocCity != null && nearLocCity.getError() == null && nearLocCity.getIdError() == null &&
                    nearLocCity.getCityId() != null && !nearLocCity.getCityId().equals("") &&
                    !nearLocCity.getCityId().equals("null")) {
                isFindCity = true;

                // The stored city defaults to "", and an empty id was rejected above. So a first
                // run with no saved city always takes the change path.
                if(!nearLocCity.getCityId().equals(optimalTaxiPreferences.getString(Constants.USER_CITY, ""))) {
                    new AsyncTaskChangeUserCity().execute();
                } else {
                    collapseLoc();
                    if (googleApiClientLocation != null) {
                        LatLng latLng = new LatLng(googleApiClientLocation.getLatitude(),
                                googleApiClientLocation.getLongitude());
                        Log.d("OptimalTaxi", "city is current and version too, move camera");
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                    }
                }
            } else {
                // The map is expanded only when a location is known, but collapseLoc() runs in
                // every case.
                isFindCity = false;
                if (googleApiClientLocation != null) {
                    LatLng latLng = new LatLng(googleApiClientLocation.getLatitude(),
                            googleApiClientLocation.getLongitude());
                    Log.d("OptimalTaxi", "city is current and version too, move camera");
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                    expand();
                }
                collapseLoc();
            }
        }
    }

    private class AsyncTaskChangeUserCity extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // nearLocCity is non-null here, because this task is started only after the checks in
            // FindUserCityAsyncTask.
            Log.d("OptimalTaxi", "near city id = "+ nearLocCity.getCityId());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Every stored profile field is sent back unchanged except the city. Missing
            // preferences go out as "".
            saveStatusNewCity = JsonClient.editUserProfile(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    optimalTaxiPreferences.getString(Constants.USER_NAME, ""),
                    optimalTaxiPreferences.getString(Constants.USER_LANG, ""),
                    nearLocCity.getCityId(),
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
            // Only the status string "3" is taken as a saved profile. Any other result, including
            // null, leaves the stored city as it was.
            if (saveStatusNewCity != null && saveStatusNewCity.equals("3")) {
                editorPreferences = optimalTaxiPreferences.edit();
                editorPreferences.putString(Constants.USER_CITY, nearLocCity.getCityId());
                editorPreferences.putString(Constants.CITY_SUPPORT_NUMBER, nearLocCity.getDisp_phone());

                editorPreferences.putInt(Constants.CITY_SERVICE_COST_BABY_CHAIR, nearLocCity.getCostBabyChair());
                editorPreferences.putInt(Constants.CITY_SERVICE_COST_MEETING, nearLocCity.getCostMeeting());
                editorPreferences.putInt(Constants.CITY_SERVICE_COST_SMOKE, nearLocCity.getCostSmoke());
                editorPreferences.putInt(Constants.CITY_SERVICE_COST_NONSMOKING, nearLocCity.getCostNonsmoking());
                editorPreferences.putString(Constants.CITY_PHONE_PREFIX, nearLocCity.getPhonePrefix());
                editorPreferences.putString(Constants.CITY_SYMBOL_BEFORE_PRICE, nearLocCity.getSymbolBeforePrice());
                editorPreferences.putString(Constants.SETTINGS_USER_CITY_NAME, nearLocCity.getCityName());
                // This key is a literal rather than a Constants entry, so readers must use the
                // same string.
                editorPreferences.putString("prefs_to_be_driver_url", nearLocCity.getUrlDriverWork());

                editorPreferences.apply();

                Log.d("OptimalTaxi", "cange city, save = ok, check Street");
                // The preferences are already applied before the city list is fetched, so that
                // task can overwrite the support number.
                new FindSupportNumberAsyncTask().execute();
            } else {
                collapseLoc();
                // A latitude or longitude of exactly 0.0 is treated as no fix.
                if(googleApiClientLocation != null && googleApiClientLocation.getLatitude() != 0.0 &&
                        googleApiClientLocation.getLongitude() != 0.0) {

                    if(startHouseLat != null && startHouseLng != null) {
                        // startHouseLat and startHouseLng are Double and unbox here, so the
                        // compare is numeric. The camera moves only when both coordinates differ
                        // from the start point.
                        if (startHouseLat != googleApiClientLocation.getLatitude() &&
                                startHouseLng != googleApiClientLocation.getLongitude()) {
                            Log.d("OptimalTaxi", "restore with change");
                            if (relativeLayoutMarker.getVisibility() == View.VISIBLE) {
                                LatLng latLng = new LatLng(googleApiClientLocation.getLatitude(),
                                        googleApiClientLocation.getLongitude());
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                            }
                        }
                    }
                }
            }
        }
    }

    private class FindSupportNumberAsyncTask extends AsyncTask<Void, Void, Void> {
        List<City> cityArrayList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            cityArrayList = JsonClient.getCities("", activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The first city whose id matches overwrites the support number stored from
            // nearLocCity and adds the currency. With no match, the earlier values stay.
            if (cityArrayList != null && cityArrayList.size() > 0) {
                for (int i = 0; i < cityArrayList.size(); i++) {
                    if (cityArrayList.get(i).getIdCity().equals(nearLocCity.getCityId())) {
                        editorPreferences = optimalTaxiPreferences.edit();
                        editorPreferences.putString(Constants.CITY_SUPPORT_NUMBER, cityArrayList.get(i).getDispPhone());
                        editorPreferences.putString(Constants.CITY_CURRENCY, cityArrayList.get(i).getCurrency());
                        editorPreferences.apply();
                        break;
                    }
                }
            }
            collapseLoc();
            // The recenter point falls back in order: the stored client location, then the fused
            // last location (only with fine-location permission), then the city's own coordinates.
            // If the client is not connected, the camera is not updated.
            if(googleApiClientLocation != null && googleApiClientLocation.getLatitude() != 0.0 &&
                    googleApiClientLocation.getLongitude() != 0.0) {
                Log.d("OptimalTaxi", "camera move on user location, lat = "+ googleApiClientLocation.getLatitude()
                        +", lng = "+ googleApiClientLocation.getLongitude());
                updateDataWhenChangeCity(googleApiClientLocation.getLatitude(), googleApiClientLocation.getLongitude());
            } else if (googleApiClient != null && googleApiClient.isConnected()) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                    if (currentLocation != null && currentLocation.getLatitude() != 0.0 &&
                            currentLocation.getLongitude() != 0.0) {
                        updateDataWhenChangeCity(currentLocation.getLatitude(), currentLocation.getLongitude());
                    } else {
                        updateDataWhenChangeCity(nearLocCity.getCityLatitude(), nearLocCity.getCityLongitude());
                    }
                }
            }
        }
    }

    /**
     * Reads only static fields, so startHouseLat, startHouseLng and authorizationDataPrefs must be
     * set before execute().
     */
    private static class AsyncGetGetComeCarTime extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            carTime = JsonClient.getCarTime(startHouseLat, startHouseLng, optimalTaxiPreferences.getString(Constants.USER_LANG, ""),
                    optimalTaxiPreferences.getString(Constants.USER_CITY, ""), authorizationDataPrefs, "");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The literal text "null" is treated like an empty reply and hides the time row.
            if(carTime != null && !carTime.equals("") && !carTime.equals("null")) {
                textViewTime.setText(carTime);
                linearLayoutTime.setVisibility(View.VISIBLE);

                // The text blinks from colorPrimary to transparent for 1000 ms. With 3 repeats in
                // REVERSE mode this makes 4 runs, about 4 s, ending back on colorPrimary.
                textColorAnim = ObjectAnimator.ofInt(textViewTime, "textColor",
                        activity.getResources().getColor(R.color.colorPrimary), Color.TRANSPARENT);
                textColorAnim.setDuration(1000);
                textColorAnim.setEvaluator(new ArgbEvaluator());
                textColorAnim.setRepeatCount(3);
                textColorAnim.setRepeatMode(ValueAnimator.REVERSE);
                textColorAnim.start();
                // The listener is attached after start(), so its empty onAnimationStart never
                // matters. End and cancel both restore colorPrimary, so a blink cut short does not
                // leave the text invisible.
                textColorAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        textViewTime.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        textViewTime.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                // Cancelling fires onAnimationCancel, which restores the text colour before the
                // row is hidden.
                if(textColorAnim != null && (textColorAnim.isStarted() || textColorAnim.isRunning()))
                    textColorAnim.cancel();

                textViewTime.setText("");
                linearLayoutTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With one order: a reserved order is tracked only while SearchesForCar, an unreserved one
     * also while WaitingCarSearch, and CarFound or Running shows the warning. With several orders,
     * the first unreserved searching order is tracked and the warning is skipped. Otherwise the
     * warning always shows.
     */
    private class getCurrentOrdersAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            currentOrdersList = JsonClient.getCurrentOrders(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(currentOrdersList != null && currentOrdersList.size() > 0) {
                if (currentOrdersList.size() == 1) {
                    CurrentOrders tempCurrentOrder = currentOrdersList.get(0);
                    Log.i("getExecutionStatus()", tempCurrentOrder.getExecutionStatus());
                    if(tempCurrentOrder.getReservation() == 1) {
                        if (tempCurrentOrder.getExecutionStatus().equals("SearchesForCar"))
                            trackCarSearch(tempCurrentOrder);
                    } else {
                        if (tempCurrentOrder.getExecutionStatus().equals("WaitingCarSearch") ||
                                tempCurrentOrder.getExecutionStatus().equals("SearchesForCar"))
                            trackCarSearch(tempCurrentOrder);
                    }

                    if (tempCurrentOrder.getExecutionStatus().equals("CarFound") ||
                            tempCurrentOrder.getExecutionStatus().equals("Running")) {
                        // isHideApp is cleared before the warning is shown.
                        isHideApp = false;
                        showWarningCurrentOrder();
                    }
                } else {
                    for (CurrentOrders tempCurrentOrder : currentOrdersList) {
                        if (tempCurrentOrder.getReservation() == 0) {
                            if (tempCurrentOrder.getExecutionStatus().equals("WaitingCarSearch") ||
                                    tempCurrentOrder.getExecutionStatus().equals("SearchesForCar")) {
                                trackCarSearch(tempCurrentOrder);
                                // Returning here skips the warning below.
                                return;
                            }
                        }
                    }
                    isHideApp = false;
                    showWarningCurrentOrder();
                }
            }
        }
    }

    /**
     * Parses the directions JSON in jsonData[0] off the main thread. Any parse failure yields
     * null, which onPostExecute ignores.
     */
    private static class ParserRouteTask extends AsyncTask<String,
            Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;

            List<List<HashMap<String, String>>> routes = null;

            try{
                jObject = new JSONObject(jsonData[0]);

                DirectionsJSONParser parser = new DirectionsJSONParser();


                routes = parser.parseRoute(jObject);

            }catch(Exception e){
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // With no routes nothing is drawn, and isDrawRoute and the marker list stay untouched.
            if(result == null || result.isEmpty()) return;
            ArrayList<MarkerOptions> tempOptions = new ArrayList<>();
            ArrayList<LatLng> points = null;
            try {
                PolylineOptions lineForBlack;
                points = new ArrayList<LatLng>();
                lineForBlack = new PolylineOptions();

                // All paths are concatenated into one points list. After each path a marker goes
                // at the last point collected so far, but only once there are at least two points.
                // For example, paths of 3 and 2 points give markers at points[2] and points[4].
                for (int i = 0; i < result.size(); i++) {
                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // A missing "lat" or "lng" key makes parseDouble throw
                        // NullPointerException. The catch below handles it, so points keeps what
                        // was parsed so far and no polylines are added.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }


                    //Marker at the last point collected so far
                    if(points != null && points.size() > 0 && points.size() > 1) {
                        tempOptions.add(new MarkerOptions().position(points.get(points.size() - 1)).
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.where_address_new)));
                    }
                }

                // listLatLng is replaced, not appended, so it always holds only the latest route.
                listLatLng.clear();
                listLatLng.addAll(points);

                // Both polylines are added without points. Here only width, colour, round caps and
                // round joints are set.
                lineForBlack.width(sRotePolineThickness);
                lineForBlack.color(color);
                lineForBlack.startCap(new RoundCap());
                lineForBlack.endCap(new RoundCap());
                lineForBlack.jointType(JointType.ROUND);
                sBlackPolyLine = googleMap.addPolyline(lineForBlack);

                lineForBlack = new PolylineOptions();
                lineForBlack.width(sRotePolineThickness);
                lineForBlack.color(Color.GRAY);
                lineForBlack.startCap(new RoundCap());
                lineForBlack.endCap(new RoundCap());
                lineForBlack.jointType(JointType.ROUND);
                sGreyPolyLine = googleMap.addPolyline(lineForBlack);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < points.size(); i++) {
                    builder.include(points.get(i));
                }

                LatLngBounds bounds = builder.build();
                // The camera is fitted only on the first route drawn while isDrawRoute is false. A
                // single point zooms to level 14 and sets isFromOtherScreen. Otherwise the bounds
                // are fitted with 200 px padding.
                if (!isDrawRoute) {
                    if(points.size() == 1) {
                        isFromOtherScreen = true;

                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 14));
                    } else {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
                    }
                    isDrawRoute = true;
                }


                //Draw the route markers
                if (!tempOptions.isEmpty()) {
                    for (MarkerOptions markerOptions : tempOptions) {
                        // Markers are appended to the static list, which is never cleared in this
                        // class.
                        sRouteMarkerList.add(googleMap.addMarker(markerOptions));
                    }
                }
                // This runs only after the camera and markers are set, and is skipped if either
                // step threw.
                animatePolyLine();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
