package ua.tormero.taxiclient;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;
import java.util.ArrayList;
import ua.tormero.taxiclient.activities.ChooseCityFromCountryActivity;
import ua.tormero.taxiclient.activities.NewStreetEndActivity;
import ua.tormero.taxiclient.activities.NewStreetStartActivity;
import ua.tormero.taxiclient.dialog.AdditionalCostDialog;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.Order;
import ua.tormero.taxiclient.utils.Utils;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Main screen activity: map, addresses, order and dialog controls.
 */
public class MainActivity extends BaseActivity
        implements  View.OnClickListener,
        OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener {

    /**
     * These fields are static, so every instance of this activity shares them.
     */
    private static Activity activity;
    private static Context context;
    /**
     * True when the trip stays within the city. Together with a start address, it allows cost
     * calculation and ordering without a destination.
     */
    private static boolean onCity;

    // Bottom sheet behavior
    private static BottomSheetBehavior bottomSheetBehavior;

    // Root view used as the snackbar target
    private static RelativeLayout activity_target;

    // Main activity views
    private static RelativeLayout relativeLayoutMarker, relativeLayoutCommentDriver, relativeLayoutOnTime, relativeLayoutServices;
    private RelativeLayout relativeLayoutOrderNew, relativeLayoutPayType, relativeLayoutMoreOption, relativeLayoutFont, relativeLayoutCostNew;
    private static TextView textViewTime;
    private static TextView textViewOrderCostNew;
    private ImageView imageViewHideMenu, imageViewSwipeMenu, imageViewMenu;
    private static ImageView imageViewAddNewAddress, imageViewMainMarker;
    private ImageView imageViewMyLocation;
    private static UniversalFontTextView universalTextViewMarkerAddress;
    private static UniversalFontTextView universalTextViewStartStreet;
    private static UniversalFontTextView universalTextViewEndStreetMain;

    // LinearLayout from, to, end, start and time
    private static LinearLayout linearLayoutFrom;
    private static LinearLayout linearLayoutTo;
    private LinearLayout linearLayoutStartTrip;
    private static LinearLayout linearLayoutEnd;
    private static LinearLayout linearLayoutTime;

    // Pay type, cost and address data
    private static String payType;
    private static Double costService;
    private static String additionalCost;
    /**
     * Temp values hold the address currently under the map marker. Start values hold the address
     * committed as the start of the trip.
     */
    private static Double tempLng, tempLat, startHouseLng, startHouseLat;
    private static String tempHouseNumber;
    private static String tempStreetName, startBuildingNumber, startStreetName;

    // Google map
    private static GoogleMap googleMap;
    private static Marker sMarkerFrom;
    /**
     * While true, taps on the from and to rows are ignored.
     */
    private static boolean sCameraIsMoving = false;

    /**
     * Set to true when a destination is added and false when the start is set.
     */
    private static boolean isFromOtherScreen;

    // isNewCost - the cost was received in the new design format
    // isDrawRoute - whether the route is drawn
    // sGetMyLocationPressed - the my location button was pressed
    // onCity - trip within the city
    public static boolean isHideApp;
    private static boolean isNewCost;
    private static boolean isDrawRoute;
    /**
     * Set when a destination is added, so the route is drawn again.
     */
    private static boolean sNeedRouteRefresh;
    private static boolean sGetMyLocationPressed;

    // AddAddressList - ArrayList address
    // orderCost - model
    private static ArrayList<AddAddress> addAddressList;
    /**
     * Holds the new-format min and max cost values passed to the additional cost dialog.
     */
    private static Order orderCost;

    // AddressAdapter - Add new address patterns
    private static AddressAdapter addressAdapter;

    // Google api client and location
    private GoogleApiClient googleApiClient;
    private Location googleApiClientLocation;

    // Dialog
    private TextView textViewDialogClose, textViewDialogOpenSettings, textViewDialogEnableGPS;
    /**
     * Cleared whenever the my location button is pressed.
     */
    private boolean dontShowResolutionGPS;

    // Bottom list view. Added stations
    private static ListView listViewAddress;

    // SharedPreferences - optimalTaxiPreferences
    private static SharedPreferences optimalTaxiPreferences;

    /**
     * Passed unchanged to confirmOrder().
     */
    private static String authorizationDataPrefs;

    /**
     * Dispatches every click on this screen by view id. Branches that open a dialog or another
     * screen set isHideApp to false first. Ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageViewMenu: {
                openOrCloseDrawer();
                break;
            }
            case R.id.imageViewMyLocation:{

                expandLoc();

                // Does nothing beyond expandLoc() when the API client is missing or not connected.
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    if (ContextCompat.checkSelfPermission(activity,
                            ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Take the last known location
                        googleApiClientLocation =
                                LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                        // A latitude or longitude of exactly 0 is treated the same as having no
                        // last known location, and getMyLocation() is called instead.
                        if ((googleApiClientLocation != null)
                                && (googleApiClientLocation.getLatitude() != 0)
                                && (googleApiClientLocation.getLongitude() != 0)) {
                            sGetMyLocationPressed = true;
                            dontShowResolutionGPS = false;

                            // Both coordinates go into the shared temp fields before the city
                            // lookup task is started.
                            tempLng = googleApiClientLocation.getLongitude();
                            tempLat = googleApiClientLocation.getLatitude();

                            new FindUserCityAsyncTask().execute();

                        } else {
                            // Both branches mark the button as pressed and clear
                            // dontShowResolutionGPS. Only the source of the location differs.
                            sGetMyLocationPressed= true;
                            dontShowResolutionGPS = false;
                            getMyLocation();
                        }
                    } else {
                        checkPermissions();
                    }
                }
                break;
            }
            case R.id.textViewDialogClose:
            {
                collapse();

                break;
            }

            // Closes the dialog and opens city selection.
            case R.id.textViewDialogOpenSettings:
            {
                collapse();

                isHideApp = false;

                activity.startActivity(new Intent(activity, ChooseCityFromCountryActivity.class));
                break;
            }

            // Asks for location permission again from the dialog.
            case R.id.textViewDialogEnableGPS:
            {
                checkPermissions();
                break;
            }
            case R.id.imageViewAddNewAddress: {

                // The first tap shows the end address row. While that row is visible, further taps
                // only show the "address to is empty" message.
                if(linearLayoutEnd.getVisibility() == View.GONE) {

                    // Show linearLayout if user is click on addImage
                    showEndLayout(true);
                }
                else {

                    showSnackBar(getResources().getString(R.string.address_to_is_empty), activity_target, (short) 3500);
                }

                break;
            }

            // Opens the additional services dialog.
            case R.id.relativeLayoutServices: {

                isHideApp = false;

                // Get dialog with additional services
                additionalServicesData();
                break;
            }

            case R.id.relativeLayoutCommentDriver:

                isHideApp = false;

                showCommentDialog();
                break;

            case R.id.relativeLayoutPayType:{

                isHideApp = false;

                showPayTypeDialog();
                break;
            }

            case R.id.linearLayoutFrom:{

                // Taps are ignored while the camera is moving, since the marker address may not
                // match the map centre yet.
                if(!sCameraIsMoving) {

                    // Accepts the address under the marker only if it is not empty or one of the
                    // placeholder texts (searching, hint, not found) and a street name was
                    // resolved. Otherwise the "not found" snack bar is shown.
                    if ((!universalTextViewMarkerAddress.getText().toString().equals(""))
                            && (!universalTextViewMarkerAddress.getText().toString().equals(getResources().getString(R.string.main_screen_fragment_text_view_text_start_search)))
                            && (!universalTextViewMarkerAddress.getText().toString().equals(getResources().getString(R.string.text_view_to_hint)))
                            && (!universalTextViewMarkerAddress.getText().toString().equals(getResources().getString(R.string.main_screen_fragment_text_view_text_not_found)))
                            && ((tempStreetName != null) && (!tempStreetName.equals("")))) {

                        // Set gone linear layout from
                        linearLayoutFrom.setVisibility(View.GONE);

                        linearLayoutTime.setVisibility(View.GONE);

                        // Set visible linear layout to
                        linearLayoutTo.setVisibility(View.VISIBLE);

                        // Set Image View marker start trip form address
                        imageViewMainMarker.setImageDrawable(getResources().getDrawable(R.drawable.main_marker_green));

                        isDrawRoute = false;

                        // Searches for the nearest car only when the street or house number
                        // differs from the previous start. startStreetName and startBuildingNumber
                        // must be non-null before this comparison.
                        if(!startStreetName.equals(tempStreetName) || (!startBuildingNumber.equals(tempHouseNumber)))
                            new SearchNearestCarPositionAsyncTask().execute();

                        // The marker address is committed as the start before the temp fields are
                        // cleared. After clearing, a second tap fails the tempStreetName check
                        // until a new address is found under the marker.
                        startStreetName = tempStreetName;
                        startBuildingNumber = tempHouseNumber;
                        startHouseLng = tempLng;
                        startHouseLat = tempLat;

                        tempStreetName = "";
                        tempHouseNumber = "";

                        // Removes the previous start marker so that only one start marker stays on
                        // the map.
                        if(sMarkerFrom!=null)
                            sMarkerFrom.remove();

                        // Marker of the start address
                        sMarkerFrom = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(startHouseLat, startHouseLng))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address_new))
                                .anchor(0.5f, 0.5f));

                        isFromOtherScreen = false;


                        // Arrival time is requested only when both start coordinates are non-null
                        // and non-zero. Otherwise the old time is cleared and its row hidden.
                        if((startHouseLng != null)
                                && (startHouseLng != 0)
                                && (startHouseLat != null)
                                && (startHouseLat != 0))
                            new AsyncGetGetComeCarTime().execute();
                        else {
                            textViewTime.setText("");

                            linearLayoutTime.setVisibility(View.GONE);
                        }

                        // Show the start address
                        universalTextViewStartStreet.setText(startStreetName + " " + startBuildingNumber);

                        // Cost is recalculated only when a start address is shown and at least one
                        // destination exists.
                        if( (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))) &&
                                ((!universalTextViewStartStreet.getText().toString().equals(""))) &&
                                ((addAddressList.size() > 0))){

                            // Without usable start coordinates, the cost marker goes to the
                            // current camera centre instead of the start.
                            if ((startHouseLat != null)
                                    && (startHouseLat != 0)
                                    && (startHouseLng != null)
                                    && (startHouseLng != 0)) {
                                // Update location of camera position to any desired location.
                                // This method is more efficient than just changing latitude/ longitude since both updates are done in one call.
                                LatLng startLocation = new LatLng(startHouseLat, startHouseLng);
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startLocation, 14));

                                // Add marker for calculate price
                                addMarker(getResources().getString(R.string.main_activity_calculate_cost), startLocation, getApplicationContext());
                            }
                            else
                            {
                                LatLng target = googleMap.getCameraPosition().target;
                                addMarker(getResources().getString(R.string.main_activity_calculate_cost), target, getApplicationContext());
                            }
                            new AsyncTaskGetOrderCost().execute();

                        }
                        // The centre marker layout is hidden once at least one destination exists.
                        if((addAddressList != null) && (addAddressList.size() > 0))
                            relativeLayoutMarker.setVisibility(View.GONE);
                    } else
                        showSnackBar(getResources().getString(R.string.main_screen_fragment_text_view_text_not_found), activity_target, (short) 3500);
                }
                break;
            }

            case R.id.linearLayoutTo:{

                if(!sCameraIsMoving) {
                    // Uses the same address validation as the start address branch.
                    if ((!universalTextViewMarkerAddress.getText().toString().equals(""))
                            && (!universalTextViewMarkerAddress.getText().toString().equals(getResources().getString(R.string.main_screen_fragment_text_view_text_start_search)))
                            && (!universalTextViewMarkerAddress.getText().toString().equals(getResources().getString(R.string.text_view_to_hint)))
                            && (!universalTextViewMarkerAddress.getText().toString().equals(getResources().getString(R.string.main_screen_fragment_text_view_text_not_found)))
                            && ((tempStreetName != null) && (!tempStreetName.equals("")))) {

                        isDrawRoute = false;

                        // Adding a destination invalidates any drawn route and flags it for
                        // refresh.
                        sNeedRouteRefresh = true;

                        // Each confirmed destination is built from the temp fields and appended to
                        // the end of addAddressList.
                        AddAddress addressEnd = new AddAddress();
                        addressEnd.setAddStreetName(tempStreetName);
                        addressEnd.setAddHouseNumber(tempHouseNumber);
                        addressEnd.setAddHouseLatitude(tempLat);
                        addressEnd.setAddHouseLongitude(tempLng);

                        // Add new addresses to array list
                        addAddressList.add(addressEnd);

                        // Set a new adapter with the updated list
                        addressAdapter = new AddressAdapter(activity,R.layout.list_view_address_item,addAddressList);

                        listViewAddress.setAdapter(addressAdapter);

                        // Close layout Add from now end destination
                        showEndLayout(false);

                        if (addAddressList.size() >= 0) {
                            universalTextViewEndStreetMain.setText(getString(R.string.sidebar_details_where));
                            imageViewAddNewAddress.setVisibility(View.VISIBLE);
                            onCity = false;
                        }
                        if( ((!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))) &&
                                ((!universalTextViewStartStreet.getText().toString().equals(""))) &&
                                ((addAddressList.size() > 0 )))
                                ||
                                ((!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))) &&
                                        (!universalTextViewStartStreet.getText().toString().equals("")) &&
                                        onCity)) {

                            if ( (startHouseLat != null)
                                    && (startHouseLat != 0)
                                    && (startHouseLng != null)
                                    && (startHouseLng != 0)) {

                                // Set before animateCamera, so any camera callback caused by this
                                // animation already sees it as true.
                                isFromOtherScreen = true;

                                // Update location of camera position to any desired location.
                                // This method is more efficient than just changing latitude/ longitude since both updates are done in one call.
                                LatLng startLocation = new LatLng(startHouseLat, startHouseLng);
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startLocation, 14));

                                // Add marker for calculate price
                                addMarker(getResources().getString(R.string.main_activity_calculate_cost), startLocation, getApplicationContext());
                            }
                            else
                            {
                                LatLng target = googleMap.getCameraPosition().target;
                                addMarker(getResources().getString(R.string.main_activity_calculate_cost), target, getApplicationContext());
                            }
                            new AsyncTaskGetOrderCost().execute();
                        }

                        // Hide the marker layout when the start address is set
                        if(!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from)) && !universalTextViewStartStreet.getText().toString().equals("") && (startStreetName != null && !startStreetName.equals("")))
                            relativeLayoutMarker.setVisibility(View.GONE);

                    } else
                        showSnackBar(getResources().getString(R.string.main_screen_fragment_text_view_text_not_found), activity_target, (short) 3500);
                }
                break;
            }

            case R.id.linearLayoutStartTrip:{
                // Start activity with target street name
                Intent intentStartDest = new Intent(this, NewStreetStartActivity.class);
                intentStartDest.putExtra("main_activity_intent_user_lat_to_street", startHouseLat);
                intentStartDest.putExtra("main_activity_intent_user_lng_to_street", startHouseLng);
                // Request code 102 identifies the start address result. The current start
                // coordinates may be null here.
                startActivityForResult(intentStartDest, 102);

                break;
            }

            case R.id.linearLayoutEnd: {
                    // Start activity with target street name
                    Intent intentEndDest = new Intent(this, NewStreetEndActivity.class);
                    intentEndDest.putExtra("main_activity_intent_user_lat_to_street", startHouseLat);
                    intentEndDest.putExtra("main_activity_intent_user_lng_to_street", startHouseLng);
                    // Request code 103 identifies the end address result.
                    startActivityForResult(intentEndDest, 103);

                break;
            }

            case R.id.relativeLayoutOnTime:
                isHideApp = false;

                showDateDialog();

                break;

            case R.id.relativeLayoutCostNew: {

                // If the label is not the "calculate cost" text, a cost is already shown, and the
                // additional cost dialog opens with request code 17. Otherwise a calculation is
                // attempted.
                if(!textViewOrderCostNew.getText().toString().equals( getResources().getString(R.string.button_calc_order_cost))) {
                    Log.d("OptimalTaxi", "Price = " + costService);

                    Intent additionalCostIntent = new Intent(getApplicationContext(), AdditionalCostDialog.class);

                    // Get additional cost price
                    additionalCostIntent.putExtra("intent_aditional_cost_count_dialog", additionalCost);
                    additionalCostIntent.putExtra("intent_additional_cost_price_dialog", costService);

                    // Set on intent for load new dialog from new design
                    additionalCostIntent.putExtra("intent_additional_cost_is_new_cost", isNewCost);
                    // Min and max values exist only for the new cost format. orderCost must be
                    // non-null when isNewCost is true.
                    if (isNewCost) {
                        additionalCostIntent.putExtra("intent_additional_cost_new_min_value", orderCost.getCostMinNew());
                        additionalCostIntent.putExtra("intent_additional_cost_new_max_value", orderCost.getCostMaxNew());
                    }
                    startActivityForResult(additionalCostIntent, 17);

                    isHideApp = false;
                }
                else
                {
                    // Calculation needs a start address plus either a destination or a trip within
                    // the city.
                    if (((!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))) &&
                            ((addAddressList.size() > 0 ))) ||
                            ((!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))) && onCity)) {

                        new AsyncTaskGetOrderCost().execute();
                    } else {
                        showSnackBar(context.getResources().getString(R.string.show_message_when_address_is_null), activity_target, (short) 3500);
                    }
                }
                break;
            }

            case R.id.relativeLayoutMoreOption: {

                        // Check if bottomSheetBehavior  state is expanded show more option
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

                    // Set alpha relativeLayoutMoreOption
                    relativeLayoutMoreOption.setAlpha(0);

                    // Hide imageViewSwipeMenu
                    imageViewSwipeMenu.setVisibility(View.GONE);

                    // Show imageViewHideMenu
                    imageViewHideMenu.setVisibility(View.VISIBLE);

                    // Background animation of the map overlay
                    final Animation cookSlideMapFontShowBackground = AnimationUtils.loadAnimation(activity, R.anim.map_font_show_backgraound);
                    // The overlay becomes visible when the animation starts, so the fade-in is
                    // seen instead of an instant jump.
                    cookSlideMapFontShowBackground.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                            // Set visible relativeLayoutFont
                            relativeLayoutFont.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // Set fill after true
                    cookSlideMapFontShowBackground.setFillAfter(true);

                    // Start animation
                    relativeLayoutFont.startAnimation(cookSlideMapFontShowBackground);

                    // Set more option
                    expandMoreOption();

                    // Set visible my location
                    imageViewMyLocation.setVisibility(View.VISIBLE);
                }
                break;
            }

            case R.id.imageViewHideMenu: {
                // Toggle the bottom sheet state
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    // If state is open bottom sheet behavior state, need set close
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                else
                    // If state is close bottom sheet behavior state, need set open
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            }

            case R.id.imageViewSwipeMenu: {

                // Toggle the bottom sheet state
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    // If state is open bottom sheet behavior state, need set close
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                else
                    // If state is close bottom sheet behavior state, need set open
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            }

            // Order new from google map
            case R.id.relativeLayoutOrderNew: {

                //  Check if has connection
                if (Utils.checkConnectionOnClickButton(getApplicationContext())) {
                    // Start address is set and there is an end address or the trip is within the city
                    if (((!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))) &&
                            (addAddressList.size() > 0)) || ((!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))) && (onCity))) {

                        // Collapse the bottom sheet if it is expanded
                        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                            // If state is open bottom sheet behavior state, need set close
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                        isHideApp = false;

                        // Paying with points (pay type "2") needs a stored USER_POINTS value at
                        // least equal to costService. For example, 120.0 points against a cost of
                        // 150.0 shows the bonus error, and so does a missing key. payType and
                        // costService must be non-null here.
                        if (payType.equals("2")) {

                            // Check if shared preferences not null and user points are greater than costs
                            if ((optimalTaxiPreferences != null)
                                    && (optimalTaxiPreferences.contains(Constants.USER_POINTS))
                                    && (optimalTaxiPreferences.getFloat(Constants.USER_POINTS, 0) >= costService))
                                confirmOrder(authorizationDataPrefs);
                            else
                                showSnackBar(activity.getResources().getString(R.string.empty_bonus_error_text), activity_target, (short) 3500);

                        } else
                            confirmOrder(authorizationDataPrefs);

                    } else {
                        // With a start address but no destination, the user is asked whether the
                        // trip is within the city. Without a start address nothing happens.
                        if (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from)))
                            showOnCityDialog();
                    }
                } else
                    // No connection to internet
                    showSnackBar(getResources().getString(R.string.show_message_when_internet_off),
                            activity_target, (short) 3500);

                break;
            }
        }
    }
}
