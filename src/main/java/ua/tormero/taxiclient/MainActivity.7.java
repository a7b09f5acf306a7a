package ua.tormero.taxiclient;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.liuguangqiang.ripplelayout.Point;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;
import java.util.ArrayList;
import ua.tormero.taxiclient.activities.FindCarActivity;
import ua.tormero.taxiclient.activities.ReservationActivity;
import ua.tormero.taxiclient.dialog.OrderConfirmDialog;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.ArchiveRoute;
import ua.tormero.taxiclient.model.Order;

/**
 * Map screen for building a taxi order. Most state is static so that the static methods can change
 * the form from other screens without an instance.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {

    /**
     * Static, so its value outlives any single instance of this activity.
     */
    public static boolean isHideApp = false;

    private static ValueAnimator sRouteAnimator;
    /**
     * Made when the class loads. onPause may set it to null and onResume makes a new one.
     */
    private static Handler sRouteAnimationHandler = new Handler();
    private static boolean sNeedRouteRefresh = false;
    private Point point;
    private Handler handlerCar;
    private static String startStreetName;
    private static String startBuildingNumber;
    private static String startTripApartment;
    private static String reservationDate;
    private static Double startHouseLat;
    private static Double startHouseLng;
    private static boolean reservation;
    private static boolean standard;
    private static boolean wagon;
    private static boolean check;
    private static boolean salon;
    private static boolean animal;
    private static boolean micro;
    private static boolean flexibleTariff;
    private static boolean premium;
    private static boolean conditioner;
    private static boolean courier;
    private static String commentForDriver;
    private static String additionalCost;
    private static Double costService;
    private static String payType;
    private static ArrayList<AddAddress> addAddressList;
    private static boolean onCity = false;
    private static boolean babyChair = false;
    private static boolean meetingSign = false;
    private static boolean willSmoke = false;
    private static boolean nonsmokingDriver = false;
    private static boolean isNewCost = false;
    private static boolean isEditNewAdditionalCost;
    private static SharedPreferences optimalTaxiPreferences;
    private static boolean isMustShowCarType = true;
    private static Order orderCost;

    private static UniversalFontTextView universalTextViewStartStreet;
    private static UniversalFontTextView universalTextViewEndStreetMain;
    private static UniversalFontTextView textViewReservationDate;
    private static LinearLayout linearLayoutFrom;
    private static LinearLayout linearLayoutTo;
    private static LinearLayout linearLayoutTime;
    private static LinearLayout linearLayoutFloatTariff;
    private static LinearLayout linearLayoutEnd;
    private static GoogleMap googleMap;
    private static ImageView additionalCostImage;
    private static Marker sMarkerFrom;
    private static TextView textViewDriverComment;
    private static boolean isFromOtherScreen;
    private static ListView listViewAddress;
    private static AddressAdapter addressAdapter;
    private static ImageView imageViewAddNewAddress, imageViewMainMarker;
    private static TextView textViewOrderCostNew;
    private static RelativeLayout relativeLayoutMarker;
    private static Context context;
    private static Activity activity;

    /**
     * Delay in milliseconds before onResume restarts the route animation.
     */
    private static int ROUTE_POLYLINE_ANIMATION_INTERVAL = 5000;


    /**
     * Asks whether the trip stays within the city. Yes sets onCity, hides adding stops and asks
     * for a new cost. No changes nothing, and the dialog cannot be dismissed any other way.
     */
    private void showOnCityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.message_dialog_no_address_title);
        builder.setMessage(getResources().getString(R.string.order_dialog_text) + getResources().getString(R.string.end_trip_chech_box_city) + "\"?");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.user_addresses_dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        universalTextViewEndStreetMain.setText(getString(R.string.end_trip_chech_box_city));
                        imageViewAddNewAddress.setVisibility(View.GONE);
                        onCity = true;
                        textViewOrderCostNew.setText(getResources().getString(R.string.button_calc_order_cost));
                        new AsyncTaskGetOrderCost().execute();
                    }

                });
        builder.setNegativeButton(R.string.user_addresses_dialog_button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("OptimalTaxi", "onResume");
        // Clears the per-order values held in Constants each time the screen comes to the front,
        // so a previous order's status, driver and route do not carry over.
        Constants.CLOSE_REASON = "";
        Constants.EXECUTION_STATUS = "";
        Constants.ORDER_CAR_INFO = "";
        Constants.CURRENCY = "";
        Constants.DRIVER_PHONE = "";
        Constants.ROUTE_ADDRESS_FROM = "";
        Constants.ROUTE_ADDRESS_TO = "";
        Constants.REQUIRED_TIME = "";
        // isHideApp is true only after onPause or onStop with no order screen launched in between,
        // and in that case the car type choice is shown again.
        if (isHideApp) {
            isMustShowCarType = true;
            Log.d("OptimalTaxi", "onResume isHideApp = true");
            final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            final boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        // Runs the status check at once. onPause and onDestroy remove its pending posts from
        // handlerCar.
        mStatusChecker.run();
        if (sRouteAnimator != null) {
            // The handler can be null here because onPause clears it.
            if (sRouteAnimationHandler == null) {
                sRouteAnimationHandler = new Handler();
            }
            // Schedules the route animation only when the animator is neither running nor started,
            // so returning to the screen never stacks a second start on one in progress; the start
            // comes 5000 ms later, after ROUTE_POLYLINE_ANIMATION_INTERVAL.
            if (!sRouteAnimator.isRunning() && !sRouteAnimator.isStarted()) {
                sRouteAnimationHandler.postDelayed(sRunRouteAnimation, ROUTE_POLYLINE_ANIMATION_INTERVAL);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlerCar.removeCallbacks(mStatusChecker);
        isHideApp = true;

        // Drops the pending animation start so it cannot fire while the screen is paused. The
        // handler is cleared only when an animator exists, and onResume makes a new one before
        // posting again.
        if (sRouteAnimationHandler != null && sRunRouteAnimation != null) {
            sRouteAnimationHandler.removeCallbacks(sRunRouteAnimation);
            if (sRouteAnimator != null) {
                sRouteAnimationHandler = null;
            }
        }

        Log.d("OptimalTaxi", "onPause isHideApp = true");
    }

    @Override
    protected void onStop() {
        super.onStop();
        isHideApp = true;
        Log.d("OptimalTaxi", "onStop isHideApp = true");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handlerCar.removeCallbacks(mStatusChecker);
        // Cleared on destroy because the flag is static and would otherwise make the next
        // instance's first onResume act as a return from the background.
        isHideApp = false;
    }

    /**
     * Refills the pickup point and stops from an earlier trip. It is static and works on static
     * views and the static map, so onCreate must have set them first. addAddressList is cleared
     * here, never created, so it must already exist.
     */
    public static void repeatOrBackAddress(final String addressStreetName, final String addressHouseNumber, final String addAddressStreetName, final String addAddressHouseNumber, Double addressHouseLatitude, Double addressHouseLongitude, final Double latitudeAdd, final Double longitudeAdd, final ArrayList<ArchiveRoute> archiveRouteList, final Context context) {
        if (addAddressList != null)
            addAddressList.clear();
        startStreetName = addressStreetName;
        startBuildingNumber = addressHouseNumber;
        startHouseLng = addressHouseLongitude;
        startHouseLat = addressHouseLatitude;
        universalTextViewStartStreet.setText(startStreetName + " " + startBuildingNumber);
        if (sMarkerFrom != null)
            sMarkerFrom.remove();
        // Removes the earlier pickup marker first, so only one is ever on the map.
        sMarkerFrom = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(startHouseLat, startHouseLng))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address_new))
                .anchor(0.5f, 0.5f));

        isFromOtherScreen = false;
        // A null or zero latitude or longitude counts as "no coordinates". The camera then stays
        // where it is and the marker shows the "not found" text at the current camera target
        // instead of the street name.
        if (startHouseLng != null && startHouseLng != 0 && startHouseLat != null && startHouseLat != 0) {
            new AsyncGetGetComeCarTime().execute();
            final LatLng point = new LatLng(startHouseLat, startHouseLng);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
            addMarker(startStreetName + " " + startBuildingNumber, point, context);
            new SearchNearestCarPositionAsyncTask().execute();
        } else {
            final LatLng point = googleMap.getCameraPosition().target;
            addMarker(context.getResources().getString(R.string.main_screen_fragment_text_view_text_not_found), point, context);
        }
        AddAddress addAddress = new AddAddress();
        addAddress.setAddStreetName(addAddressStreetName);
        addAddress.setAddHouseNumber(addAddressHouseNumber);
        addAddress.setAddHouseLatitude(latitudeAdd);
        addAddress.setAddHouseLongitude(longitudeAdd);
        addAddressList.add(addAddress);
        // The first two archive entries are skipped. Each entry from index 2 on becomes an extra
        // stop after the one passed in, so an archive list of 4 gives 3 stops in total.
        if (archiveRouteList != null && archiveRouteList.size() > 2) {
            for (int i = 2; i < archiveRouteList.size(); i++) {
                addAddress = new AddAddress();
                addAddress.setAddStreetName(archiveRouteList.get(i).getArchiveRouteName());
                addAddress.setAddHouseNumber(archiveRouteList.get(i).getArchiveRouteNumber());
                // Extra stops get 0.0 coordinates, the same value the zero check above takes as
                // "no coordinates", and sNeedRouteRefresh is raised for them.
                addAddress.setAddHouseLatitude(0.0);
                addAddress.setAddHouseLongitude(0.0);
                addAddressList.add(addAddress);
                sNeedRouteRefresh = true;
            }
        }
        // A new adapter is built on every call because the whole stop list has been replaced.
        addressAdapter = new AddressAdapter(context, R.layout.list_view_address_item, addAddressList);
        listViewAddress.setAdapter(addressAdapter);
        showEndLayout(false);
    }

    /**
     * Puts the order form back to its defaults for a newly chosen city. Only the standard tariff
     * stays on, the service cost goes to 0, reservation is cleared, and the camera moves only when
     * both new coordinates are non-zero.
     */
    public static void updateDataWhenChangeCity(Double startLatl, Double startLngl) {
        clearRouteOnMap();
        if (sMarkerFrom != null)
            sMarkerFrom.remove();
        relativeLayoutMarker.setVisibility(View.VISIBLE);
        universalTextViewStartStreet.setText(activity.getResources().getString(R.string.sidebar_details_from));
        startStreetName = "";
        startBuildingNumber = "";
        startTripApartment = "";
        startHouseLat = startLatl;
        startHouseLng = startLngl;
        if (addAddressList != null) {
            addAddressList.clear();
        }
        if (addressAdapter != null) {
            addressAdapter.notifyDataSetChanged();
        }
        linearLayoutFrom.setVisibility(View.VISIBLE);
        linearLayoutTo.setVisibility(View.GONE);
        linearLayoutTime.setVisibility(View.GONE);
        imageViewMainMarker.setImageDrawable(activity.getResources().getDrawable(R.drawable.main_marker));
        commentForDriver = "";
        textViewDriverComment.setText(context.getResources().getString(R.string.comment_for_drive));
        onCity = false;
        textViewOrderCostNew.setText(activity.getResources().getString(R.string.button_calc_order_cost));
        additionalCostImage.setVisibility(View.VISIBLE);
        linearLayoutFloatTariff.setVisibility(View.GONE);
        isNewCost = false;
        // Set to true here so that, after a city change, the extra cost can be edited again.
        isEditNewAdditionalCost = true;
        costService = 0D;
        linearLayoutEnd.setVisibility(View.VISIBLE);
        imageViewAddNewAddress.setVisibility(View.VISIBLE);

        reservation = false;
        reservationDate = "";
        textViewReservationDate.setVisibility(View.GONE);

        if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null && startHouseLng != 0) {
            isFromOtherScreen = false;
            final LatLng point = new LatLng(startHouseLat, startHouseLng);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
        }

        check = false;
        standard = true;
        premium = false;
        wagon = false;
        micro = false;
        flexibleTariff = false;
        salon = false;
        animal = false;
        conditioner = false;
        courier = false;
        babyChair = false;
        meetingSign = false;
        willSmoke = false;
        nonsmokingDriver = false;
    }

    /**
     * Sends the order to FindCarActivity using the service cost as the price. "terminal" is always
     * false and "clientSubCard" always empty.
     */
    private void setOrder(String userData) {
        Intent intent = new Intent(getApplicationContext(), FindCarActivity.class);
        intent.putExtra("reservation", reservation);
        intent.putExtra("startStreet", startStreetName);
        intent.putExtra("startBuildingNumber", startBuildingNumber);
        intent.putExtra("columnId", "0");
        intent.putExtra("city", optimalTaxiPreferences.getString(Constants.USER_CITY, ""));
        intent.putExtra("requiredTime", reservationDate);
        // Removes every occurrence of the literal text "null" from the comment. An empty or null
        // comment is passed on unchanged.
        if (commentForDriver != null && !commentForDriver.equals(""))
            intent.putExtra("comment", commentForDriver.replaceAll("null", ""));
        else
            intent.putExtra("comment", commentForDriver);
        intent.putExtra("wagon", wagon);
        intent.putExtra("premium", premium);
        intent.putExtra("micro", micro);
        intent.putExtra("flexible_tariff", flexibleTariff);
        intent.putExtra("baggage", salon);
        intent.putExtra("animal", animal);
        intent.putExtra("conditioner", conditioner);
        intent.putExtra("courierDelivery", courier);
        intent.putExtra("terminal", false);
        intent.putExtra("receipt", check);
        intent.putExtra("routeAddressEntranceFrom", startTripApartment);
        intent.putExtra("clientSubCard", "");
        intent.putExtra("addCost", additionalCost);
        // Built by string concatenation; a costService of 85.0 and currency "UAH" give "85.0 UAH".
        // orderCost must be non-null here and in the other order methods.
        intent.putExtra("cost", "" + costService + " " + orderCost.getCurrency());

        intent.putExtra("user_data", userData);
        intent.putExtra("order_friend_name", optimalTaxiPreferences.getString(Constants.USER_NAME, ""));
        intent.putExtra("order_friend_phone", optimalTaxiPreferences.getString(Constants.USER_PHONE, ""));
        intent.putParcelableArrayListExtra("route_add", addAddressList);

        intent.putExtra("order_friend_phone_to_city", onCity);
        intent.putExtra("order_coordinate_start_lat", startHouseLat);
        intent.putExtra("order_coordinate_start_lng", startHouseLng);
        intent.putExtra("order_pey_type", payType);
        intent.putExtra("put_intent_order_baby_chair", babyChair);
        intent.putExtra("put_intent_order_meeting_sign", meetingSign);
        intent.putExtra("put_intent_order_will_smoke", willSmoke);
        intent.putExtra("put_intent_order_nonsmoking_driver", nonsmokingDriver);

        intent.putExtra("START_LOCATION", point);

        intent.putExtra("put_intent_order_is_edit_new_add_cost", isEditNewAdditionalCost);
        intent.putExtra("put_intent_order_new_order_cost_additional", orderCost.getAddCostNew());
        intent.putExtra("put_intent_order_multiplier", orderCost.getCostMultiplierNew());

        intent.putExtra("intent_additional_cost_price_dialog", costService);
        intent.putExtra("intent_additional_cost_is_new_cost", isNewCost);
        intent.putExtra("intent_additional_cost_new_min_value", orderCost.getCostMinNew());
        intent.putExtra("intent_additional_cost_new_max_value", orderCost.getCostMaxNew());

        startActivity(intent);
        // Cleared after launching so the coming onPause/onResume pair is not taken as a return
        // from the background.
        isHideApp = false;
    }

    /**
     * Opens the confirmation screen with request code 104. Extras are matched by key string, so
     * each key must stay the same as the one the receiving screen reads.
     */
    private void confirmOrder(String userData) {
        Intent intent = new Intent(this, OrderConfirmDialog.class);
        intent.putExtra("confirm_intent_is_reservation", reservation);
        intent.putExtra("confirm_intent_start_street_name", startStreetName);
        intent.putExtra("confirm_intent_start_builder_number", startBuildingNumber);
        intent.putExtra("confirm_intent_city_id", optimalTaxiPreferences.getString(Constants.USER_CITY, ""));
        intent.putExtra("confirm_intent_reservation_date", reservationDate);
        if (commentForDriver != null && !commentForDriver.equals(""))
            intent.putExtra("confirm_intent_comment", commentForDriver.replaceAll("null", ""));
        else
            intent.putExtra("confirm_intent_comment", commentForDriver);
        intent.putExtra("confirm_intent_is_wagon", wagon);
        intent.putExtra("confirm_intent_is_premium", premium);
        intent.putExtra("confirm_intent_is_micro", micro);
        intent.putExtra("confirm_intent_is_flexible_tarif", flexibleTariff);
        intent.putExtra("confirm_intent_is_baggage", salon);
        intent.putExtra("confirm_intent_is_animal", animal);
        intent.putExtra("confirm_intent_is_conditioner", conditioner);
        intent.putExtra("confirm_intent_is_delivery", courier);
        intent.putExtra("confirm_intent_is_terminal", false);
        intent.putExtra("confirm_intent_is_receipt", check);
        intent.putExtra("confirm_intent_start_apartament", startTripApartment);
        intent.putExtra("confirm_intent_add_cost", additionalCost);
        intent.putExtra("confirm_intent_cost", "" + costService + " " + orderCost.getCurrency());

        intent.putExtra("confirm_intent_user_data", userData);
        intent.putParcelableArrayListExtra("confirm_intent_route_add", addAddressList);

        intent.putExtra("confirm_intent_is_oncity", onCity);
        intent.putExtra("confirm_intent_pay_type", payType);
        intent.putExtra("confirm_intent_is_baby_chair", babyChair);
        intent.putExtra("confirm_intent_is_meeting_sign", meetingSign);
        intent.putExtra("confirm_intent_will_smoke", willSmoke);
        intent.putExtra("confirm_intent_nonsmoking_driver", nonsmokingDriver);
        startActivityForResult(intent, 104);
        isHideApp = false;
    }

    /**
     * Same fields as setOrder but for a reservation, with request code 106. The price comes from
     * orderCost.getOrderCost() rather than costService, and the start location and the min and max
     * extra cost values are not sent.
     */
    private void setOrderReservation(String userData) {
        Intent intent = new Intent(getApplicationContext(), ReservationActivity.class);
        intent.putExtra("reservation", reservation);
        intent.putExtra("startStreet", startStreetName);
        intent.putExtra("startBuildingNumber", startBuildingNumber);
        intent.putExtra("columnId", "0");
        intent.putExtra("city", optimalTaxiPreferences.getString(Constants.USER_CITY, ""));
        intent.putExtra("requiredTime", reservationDate);
        if (commentForDriver != null && !commentForDriver.equals(""))
            intent.putExtra("comment", commentForDriver.replaceAll("null", ""));
        else
            intent.putExtra("comment", commentForDriver);
        intent.putExtra("wagon", wagon);
        intent.putExtra("premium", premium);
        intent.putExtra("micro", micro);
        intent.putExtra("flexible_tariff", flexibleTariff);
        intent.putExtra("baggage", salon);
        intent.putExtra("animal", animal);
        intent.putExtra("conditioner", conditioner);
        intent.putExtra("courierDelivery", courier);
        intent.putExtra("terminal", false);
        intent.putExtra("receipt", check);
        intent.putExtra("routeAddressEntranceFrom", startTripApartment);
        intent.putExtra("clientSubCard", "");
        intent.putExtra("addCost", additionalCost);
        intent.putExtra("cost", "" + orderCost.getOrderCost() + " " + orderCost.getCurrency());

        intent.putExtra("user_data", userData);
        intent.putExtra("order_friend_name", optimalTaxiPreferences.getString(Constants.USER_NAME, ""));
        intent.putExtra("order_friend_phone", optimalTaxiPreferences.getString(Constants.USER_PHONE, ""));
        intent.putParcelableArrayListExtra("route_add", addAddressList);

        intent.putExtra("order_friend_phone_to_city", onCity);
        intent.putExtra("order_coordinate_start_lat", startHouseLat);
        intent.putExtra("order_coordinate_start_lng", startHouseLng);
        intent.putExtra("order_pey_type", payType);
        intent.putExtra("put_intent_order_baby_chair", babyChair);
        intent.putExtra("put_intent_order_meeting_sign", meetingSign);
        intent.putExtra("put_intent_order_will_smoke", willSmoke);
        intent.putExtra("put_intent_order_nonsmoking_driver", nonsmokingDriver);

        intent.putExtra("put_intent_order_is_edit_new_add_cost", isEditNewAdditionalCost);
        intent.putExtra("put_intent_order_new_order_cost_additional", orderCost.getAddCostNew());
        intent.putExtra("put_intent_order_multiplier", orderCost.getCostMultiplierNew());
        startActivityForResult(intent, 106);
        isHideApp = false;
    }

    /**
     * Builds a Directions request URL. Origin (50.45, 30.52) and destination (50.40, 30.60) give
     * ".../directions/json?origin=50.45,30.52&destination=50.4,30.6&mode=car&sensor=false".
     * Double.toString drops trailing zeros and always uses a dot as the decimal separator.
     */
    private static String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude + "&mode=car";
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }
}
