package ua.tormero.taxiclient;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.design.widget.BottomSheetBehavior;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.material.widget.CircularProgress;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.Order;
import ua.tormero.taxiclient.utils.DirectionsJSONParser;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener {

    /**
     * The nested task classes are static and reach the screen's views, order options and map only
     * through these static fields, so all of them are shared by every instance.
     */
    private static String payType;
    private static Context context;
    private static boolean isDrawRoute;
    private static boolean isFromOtherScreen = false;
    /**
     * Colour of the route polyline drawn by ParserTask.
     */
    private static int color = Color.parseColor("#444444");
    private static SharedPreferences optimalTaxiPreferences;
    private static Double startHouseLat, startHouseLng;
    private static Order orderCost;
    private static String commentForDriver, reservationDate, startTripApartment, additionalCost, authorizationDataPrefs,
            startBuildingNumber, startStreetName, nameBabyCair, nameMeeting, nameSmoke, nameNonSmoking;
    private static boolean reservation, wagon, premium, salon, animal, conditioner, courier,
            micro, onCity, check, flexibleTariff, babyChair, meetingSign, willSmoke, nonsmokingDriver;
    private static ArrayList<AddAddress> addAddressList;
    private static Activity activity;
    private static RelativeLayout activity_target;

    private static Double costService;

    private static boolean isMustShowCarType = true;
    private static boolean isEditNewAdditionalCost;
    private static boolean isNewCost = false;

    private static GoogleMap googleMap;
    private static boolean sNeedRouteRefresh;
    private static View sLoadRouteBackground;
    private static Marker sMainMarker;
    private static LinearLayout linearLayoutFrom;
    private static LinearLayout linearLayoutTo;
    private static LinearLayout linearLayoutFloatTariff;
    private static ImageView additionalCostImage;
    private static CircularProgress circularProgressCost;
    private static TextView textViewFloatTariff;
    private static TextView textViewOrderCostNew;
    private static UniversalFontTextView universalTextViewStartStreet;
    private static BottomSheetBehavior bottomSheetBehavior;

    private static class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when the text is not valid JSON (an empty download gives such text), and
            // onPostExecute then draws nothing.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions startMarkerOptions = null;
            MarkerOptions endMarkerOptions = null;

            try {
                // Traversing through all the routes
                for (int i = 0; i < result.size(); i++) {

                    // Each pass replaces points, lineOptions and the markers, so only the last
                    // route is drawn and gets markers.
                    points = new ArrayList<>();
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // A point without "lat" or "lng" makes parseDouble throw
                        // NullPointerException, which stops the whole loop.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }

                    if (points != null && points.size() > 0) {

                        // The start marker is centred on the first point, while the end marker
                        // keeps the default anchor and exists only when the route has at least two
                        // points.
                        startMarkerOptions = new MarkerOptions().position(points.get(0))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address_new))
                                .anchor(0.5f, 0.5f);
                        if (points.size() > 1) {
                            endMarkerOptions = new MarkerOptions().position(points.get(points.size() - 1))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.where_address_new));
                        }
                    }

                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    // Line width in screen pixels.
                    lineOptions.width(18f);
                    lineOptions.color(color);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                // Drawing polyline in the Google Map for the last route
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (int i = 0; i < points.size(); i++) {
                    builder.include(points.get(i));
                }
                LatLngBounds bounds = builder.build();

                // The camera is framed only on the first route drawn, so later redraws leave the
                // user's view alone.
                if (!isDrawRoute) {

                    // Bounds around a single point would have no size, so one point is zoomed to
                    // level 14 instead.
                    if (points.size() == 1) {
                        isFromOtherScreen = true;
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 14));
                    } else {
                        // Padding of 200 pixels keeps the route and its end markers away from the
                        // edge of the map.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
                    }
                    isDrawRoute = true;
                }

                googleMap.addPolyline(lineOptions);

                if (startMarkerOptions != null) {
                    googleMap.addMarker(startMarkerOptions);
                }
                if (endMarkerOptions != null) {
                    googleMap.addMarker(endMarkerOptions);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private static class DownloadRouteTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... url) {
            String data = null;
            try {
                // Unlike AsyncTaskGetOrderCost, this always asks for the route and reads only the
                // route text from the reply.
                Order order = JsonClient.getOrderCost(reservation,
                        startStreetName,
                        startBuildingNumber,
                        "0",
                        optimalTaxiPreferences.getString(Constants.USER_CITY, ""),
                        optimalTaxiPreferences.getString(Constants.USER_NAME, ""),
                        optimalTaxiPreferences.getString(Constants.USER_PHONE, ""),
                        reservationDate,
                        commentForDriver,
                        wagon,
                        premium,
                        salon,
                        animal,
                        conditioner,
                        courier,
                        onCity,
                        false,
                        check,
                        startTripApartment,
                        "",
                        additionalCost,
                        addAddressList,
                        micro,
                        authorizationDataPrefs,
                        flexibleTariff,
                        babyChair,
                        meetingSign,
                        willSmoke,
                        nonsmokingDriver,
                        nameBabyCair,
                        nameMeeting,
                        nameSmoke,
                        nameNonSmoking,
                        startHouseLng,
                        startHouseLat,
                        true);
                // Any failure, including a null order, is logged and leaves data as null, which is
                // still passed on to ParserRouteTask.
                data = order.getRouteTrip();
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserRouteTask parserRouteTask = new ParserRouteTask();
            parserRouteTask.execute(result);
        }
    }

    private static class AsyncTaskGetOrderCost extends AsyncTask<Void, Void, Void> {

        boolean needRoute;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the request starts, so the route flag sent with the
            // request is fixed at launch; a route is only asked for when a refresh is pending and
            // there is at least one extra address.
            needRoute = sNeedRouteRefresh && addAddressList.size() > 0;
            if (needRoute) {
                sLoadRouteBackground.setVisibility(View.VISIBLE);
            }
            // The address fields stay unclickable until onPostExecute, so addresses cannot change
            // while a price request is running.
            linearLayoutFrom.setClickable(false);
            linearLayoutTo.setClickable(false);
            // Each request is sent with a zero extra cost; the flexible-tariff branch later stores
            // the server's extra amount here.
            additionalCost = "0";
            isNewCost = false;
            isEditNewAdditionalCost = true;
            linearLayoutFloatTariff.setVisibility(View.GONE);
            additionalCostImage.setVisibility(View.VISIBLE);
            Log.d("OptimalTaxi", "payType = " + payType);
        }

        @Override
        protected Void doInBackground(Void... params) {
            orderCost = JsonClient.getOrderCost(reservation,
                    startStreetName,
                    startBuildingNumber,
                    "0",
                    optimalTaxiPreferences.getString(Constants.USER_CITY, ""),
                    optimalTaxiPreferences.getString(Constants.USER_NAME, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PHONE, ""),
                    reservationDate,
                    commentForDriver,
                    wagon,
                    premium,
                    salon,
                    animal,
                    conditioner,
                    courier,
                    onCity,
                    false,
                    check,
                    startTripApartment,
                    "",
                    additionalCost,
                    addAddressList,
                    micro,
                    authorizationDataPrefs,
                    flexibleTariff,
                    babyChair,
                    meetingSign,
                    willSmoke,
                    nonsmokingDriver,
                    nameBabyCair,
                    nameMeeting,
                    nameSmoke,
                    nameNonSmoking,
                    startHouseLng,
                    startHouseLat,
                    needRoute);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            circularProgressCost.setVisibility(View.GONE);
            sLoadRouteBackground.setVisibility(View.GONE);
            if (orderCost != null) {
                // An error is only reported when the message is non-null, non-empty and not the
                // literal text "null"; any of those three counts as a successful reply and falls
                // through to the price handling.
                if (orderCost.getErrorMessage() != null && !orderCost.getErrorMessage().equals("") && !orderCost.getErrorMessage().equals("null")) {
                    // Only this exact text gets the address-specific message; every other server
                    // error is shown after the generic error prefix.
                    if (orderCost.getErrorMessage().equals("Invalid route.")) {

                        // A null or zero latitude or longitude counts as unknown, and the marker
                        // then falls back to the point at the centre of the camera.
                        if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null && startHouseLng != 0) {
                            isFromOtherScreen = true;
                            LatLng position = new LatLng(startHouseLat, startHouseLng);
                            // The camera is moved only while no route has been drawn, so a drawn
                            // route keeps its framing.
                            if (!isDrawRoute) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                            }
                            showSnackBar(activity.getResources().getString(R.string.error_address), activity_target, (short) 3500);
                            addMarker(activity.getResources().getString(R.string.error_address), position, activity);
                        } else {
                            LatLng position = googleMap.getCameraPosition().target;
                            showSnackBar(activity.getResources().getString(R.string.error_address), activity_target, (short) 3500);
                            addMarker(activity.getResources().getString(R.string.error_address), position, activity);
                        }
                    } else {
                        if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null && startHouseLng != 0) {
                            isFromOtherScreen = true;
                            LatLng position = new LatLng(startHouseLat, startHouseLng);
                            if (!isDrawRoute) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                            }
                            showSnackBar(activity.getResources().getString(R.string.error) + " " + orderCost.getErrorMessage(), activity_target, (short) 3500);
                            addMarker(activity.getResources().getString(R.string.error) + " " + orderCost.getErrorMessage(), position, activity);
                        } else {
                            LatLng position = googleMap.getCameraPosition().target;
                            showSnackBar(activity.getResources().getString(R.string.error) + " " + orderCost.getErrorMessage(), activity_target, (short) 3500);
                            addMarker(activity.getResources().getString(R.string.error) + " " + orderCost.getErrorMessage(), position, activity);
                        }
                    }
                } else {
                    // The flexible-tariff view is used only when the new cost is positive and the
                    // multiplier is above 1; a multiplier of exactly 1 takes the plain-cost
                    // branch.
                    if (orderCost.getCostOrderNew() != null && orderCost.getCostOrderNew() > 0 && orderCost.getCostMultiplierNew() > 1) {
                        textViewFloatTariff.setText(String.valueOf(orderCost.getCostMultiplierNew()));
                        linearLayoutFloatTariff.setVisibility(View.VISIBLE);
                        additionalCostImage.setVisibility(View.GONE);
                        isNewCost = true;
                        isEditNewAdditionalCost = false;
                        costService = orderCost.getOrderCost();
                        // Replaces the "0" set in onPreExecute with the server's extra amount, so
                        // later reads of additionalCost see it.
                        additionalCost = String.valueOf(orderCost.getAddCostNew());
                        try {
                            // Base cost plus the server's extra, e.g. 100.0 + 20.0 = 120.0; if the
                            // extra text is not numeric, the server's new total is used instead.
                            costService = costService + Double.parseDouble(additionalCost);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            costService = orderCost.getCostOrderNew();
                        }

                        // Each chosen service adds its per-city price from preferences, or 0 when
                        // none is stored, e.g. 120.0 + 15 = 135.0.
                        if (babyChair) {
                            costService = costService + optimalTaxiPreferences.getInt(Constants.CITY_SERVICE_COST_BABY_CHAIR, 0);
                        }
                        if (meetingSign) {
                            costService = costService + optimalTaxiPreferences.getInt(Constants.CITY_SERVICE_COST_MEETING, 0);
                        }
                        if (willSmoke) {
                            costService = costService + optimalTaxiPreferences.getInt(Constants.CITY_SERVICE_COST_SMOKE, 0);
                        }
                        if (nonsmokingDriver) {
                            costService = costService + optimalTaxiPreferences.getInt(Constants.CITY_SERVICE_COST_NONSMOKING, 0);
                        }

                        // String.valueOf on a Double always shows a decimal, e.g. "135.0" followed
                        // by the currency.
                        textViewOrderCostNew.setText(String.valueOf(costService) + " " + orderCost.getCurrency());

                        if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null && startHouseLng != 0) {
                            isFromOtherScreen = true;
                            LatLng position = new LatLng(startHouseLat, startHouseLng);
                            if (!isDrawRoute) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                            }
                            addMarker(startStreetName + " " + startBuildingNumber, position, activity);
                        } else {
                            LatLng position = googleMap.getCameraPosition().target;
                            addMarker(startStreetName + " " + startBuildingNumber, position, activity);
                        }

                        // Expands the bottom sheet once, and only after a real start address has
                        // replaced the placeholder and at least one destination exists; clearing
                        // the flag stops it reopening on later price updates.
                        if (isMustShowCarType) {
                            if (!universalTextViewStartStreet.getText().toString().equals(activity.getResources().getString(R.string.sidebar_details_from))
                                    && addAddressList.size() > 0) {
                                isMustShowCarType = false;
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }

                        // The flag is cleared before redrawing, so one refresh request draws at
                        // most one route; the old marker and route are removed first so the
                        // drawings do not pile up.
                        if (sNeedRouteRefresh) {
                            sNeedRouteRefresh = false;
                            if (sMainMarker != null) {
                                sMainMarker.remove();
                            }
                            clearRouteOnMap();
                            if (addAddressList.size() > 0) {
                                ParserRouteTask parserRouteTask = new ParserRouteTask();
                                parserRouteTask.execute(orderCost.getRouteTrip());
                            }
                        }
                    } else {
                        linearLayoutFloatTariff.setVisibility(View.GONE);
                        additionalCostImage.setVisibility(View.VISIBLE);
                        isNewCost = false;
                        isEditNewAdditionalCost = true;
                        // A null or non-positive cost leaves the shown price as it was, and only
                        // the tariff views and flags are reset.
                        if (orderCost.getOrderCost() != null && orderCost.getOrderCost() > 0) {
                            costService = orderCost.getOrderCost();

                            if (babyChair) {
                                costService = costService + optimalTaxiPreferences.getInt(Constants.CITY_SERVICE_COST_BABY_CHAIR, 0);
                            }
                            if (meetingSign) {
                                costService = costService + optimalTaxiPreferences.getInt(Constants.CITY_SERVICE_COST_MEETING, 0);
                            }
                            if (willSmoke) {
                                costService = costService + optimalTaxiPreferences.getInt(Constants.CITY_SERVICE_COST_SMOKE, 0);
                            }
                            if (nonsmokingDriver) {
                                costService = costService + optimalTaxiPreferences.getInt(Constants.CITY_SERVICE_COST_NONSMOKING, 0);
                            }

                            textViewOrderCostNew.setText(String.valueOf(costService) + " " + orderCost.getCurrency());

                            if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null && startHouseLng != 0) {
                                isFromOtherScreen = true;
                                LatLng position = new LatLng(startHouseLat, startHouseLng);
                                if (!isDrawRoute) {
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                                }
                                addMarker(startStreetName + " " + startBuildingNumber, position, activity);
                            } else {
                                LatLng position = googleMap.getCameraPosition().target;
                                addMarker(startStreetName + " " + startBuildingNumber, position, activity);
                            }

                            if (isMustShowCarType) {
                                if (!universalTextViewStartStreet.getText().toString().equals(activity.getResources().getString(R.string.sidebar_details_from))
                                        && addAddressList.size() > 0) {
                                    isMustShowCarType = false;
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                }
                            }

                            if (sNeedRouteRefresh) {
                                sNeedRouteRefresh = false;
                                if (sMainMarker != null) {
                                    sMainMarker.remove();
                                }
                                clearRouteOnMap();
                                if (addAddressList.size() > 0) {
                                    ParserRouteTask parserRouteTask = new ParserRouteTask();
                                    parserRouteTask.execute(orderCost.getRouteTrip());
                                }
                            }

                        }
                    }
                }
            } else {
                // A null order means no usable reply from the service.
                showSnackBar(context.getResources().getString(R.string.error_service_offline), activity_target, (short) 3500);
            }
            // Re-enables the address fields that onPreExecute disabled; this runs on every path
            // above, including the offline one.
            linearLayoutFrom.setClickable(true);
            linearLayoutTo.setClickable(true);
        }
    }

    private static class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing runs as a separate task so the JSON work also stays off the UI thread.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }
}
