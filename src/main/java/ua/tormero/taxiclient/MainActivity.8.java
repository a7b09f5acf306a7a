package ua.tormero.taxiclient;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.liuguangqiang.ripplelayout.Point;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import ua.tormero.taxiclient.activities.CurrentOrderActivity;
import ua.tormero.taxiclient.activities.FindCarActivity;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.CurrentOrderRoutes;
import ua.tormero.taxiclient.model.CurrentOrders;
import ua.tormero.taxiclient.service.OrderServices;
import ua.tormero.taxiclient.utils.Utils;

@SuppressWarnings("UnusedDeclaration")
public class MainActivity extends BaseActivity
    implements
    View.OnClickListener,
    OnMapReadyCallback,
    GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraIdleListener {
    private Point point;
    private static Activity activity;
    private LinearLayout relativeLayoutGPSOff;
    private RelativeLayout relativeLayoutLocation;
    private static RelativeLayout activity_target;
    public static boolean isHideApp = false;
    @SuppressWarnings("FieldCanBeLocal")
    private ValueAnimator gpsDialogAnimDown;
    @SuppressWarnings("FieldCanBeLocal")
    private ValueAnimator searchLocAnim;
    private static Context context;
    private static ValueAnimator sRouteAnimator;

    private static Polyline sGreyPolyLine;
    private static Polyline sBlackPolyLine;
    private static ArrayList<Marker> sRouteMarkerList = new ArrayList<>();
    private static Handler sRouteAnimationHandler = new Handler();
    private static List<LatLng> listLatLng = new ArrayList<>();

    /**
     * Set temp coordinates for define current location.
     */
    private static Double startHouseLat, startHouseLng, tempLat, tempLng;

    private static String payType;
    private static String authorizationDataPrefs;
    private static TextView textViewPayType;
    private static SharedPreferences optimalTaxiPreferences;
    private String saveStatusPayType;

    /**
     * Any exception while connecting or reading is logged and swallowed, and an empty string is
     * returned. Only the IOException from closing the stream is thrown. Lines are joined without
     * their line breaks.
     */
    private static String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            Log.d("TAG", "url = " + strUrl);
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                iStream));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception while url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * This rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 3 * 1.5 + 0.5 =
     * 5.0, so 5 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * This method show panel with message about off GPS.
     */
    private void expand() {
        // Both steps are skipped when the view or animator is not yet created.
        if (relativeLayoutGPSOff != null)
            relativeLayoutGPSOff.setVisibility(View.VISIBLE);
        if (gpsDialogAnimDown != null)
            gpsDialogAnimDown.start();
    }

    /**
     * This method show panel with message about search location.
     */
    private void expandLoc() {
        // Both steps are skipped when the view or animator is not yet created.
        if (relativeLayoutLocation != null)
            relativeLayoutLocation.setVisibility(View.VISIBLE);
        if (searchLocAnim != null)
            searchLocAnim.start();
    }

    /**
     * This method defines animation for hide panel with message about off GPS.
     */
    private void collapse() {
        // This animates from the current height to 0 and marks the view GONE only at the end. If
        // the view has not been laid out yet, the height is 0 and nothing visibly moves.
        int finalHeight = relativeLayoutGPSOff.getHeight();

        ValueAnimator mAnimator = slideAnimator(finalHeight, 0);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                relativeLayoutGPSOff.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * This method defines animation for hide panel with message about location.
     */
    private void collapseLoc() {
        // This works the same as collapse, but for the location panel. It must run after layout
        // for the height to be non-zero.
        int finalHeight = relativeLayoutLocation.getHeight();

        ValueAnimator mAnimator = slideAnimatorLoc(finalHeight, 0);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                relativeLayoutLocation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * define new height for panel with message about GPS.
     */
    private ValueAnimator slideAnimator(int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();


                // Each frame writes the height straight into the layout params. After collapsing,
                // the height stays at 0 until another animator sets it again.
                ViewGroup.LayoutParams layoutParams = relativeLayoutGPSOff.getLayoutParams();
                layoutParams.height = value;
                relativeLayoutGPSOff.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * define new height for panel with message about location.
     */
    private ValueAnimator slideAnimatorLoc(int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();


                ViewGroup.LayoutParams layoutParams = relativeLayoutLocation.getLayoutParams();
                layoutParams.height = value;
                relativeLayoutLocation.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    private Location getBestLocation() {
        Location gpslocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
        // Note that location can be null, as this cold start.
        if (gpslocation == null) {
            return networkLocation;
        }
        if (networkLocation == null) {
            return gpslocation;
        }

        // if we are here, we had both a location by gps an one by network provider
        // we take the most recent one

        long gpsAccuracy = System.currentTimeMillis() - 1000; //1 Sec.
        // A fix counts as current only if it is under one second old. For example, at a clock of
        // 10000 ms a fix stamped 8500 is out of date.
        boolean outofdategps = gpslocation.getTime() < gpsAccuracy;

        long networkAccuracy = System.currentTimeMillis() - 1000; //1 Sec.
        boolean outofdatenetwork = networkLocation.getTime() < networkAccuracy;

        if (!outofdategps && !outofdatenetwork) {
            // both are actual, prefer gps.

            return gpslocation;
        }
        if (outofdategps && !outofdatenetwork) {
            // gpsLoc is old, networkLoc recent => take networkLoc

            return networkLocation;
        }
        if (!outofdategps) { // && outofdatenetwork (this is implicitly) {
            // gpsLoc is recent, use it

            return gpslocation;
        }
        // if we get here, both are outdated.
        // then take the recent one
        if (gpslocation.getTime() > networkLocation.getTime()) {

            return gpslocation;
        }
        return networkLocation;
    }

    private Location getLocationByProvider(String provider) {
        Location location = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager.isProviderEnabled(provider)) {
                // Both fine and coarse permission must be granted. Otherwise the result is null
                // even when the provider is on.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.d("OptimalTaxi", "Cannot access Provider " + provider);
        }
        return location;
    }

    /**
     * textViewPayType must be set before this is called, since every branch that sets a label
     * writes to it.
     */
    public static void initPayType(Context contextLocation) {
        // The stored pay type is used only if it exists and is neither empty nor the text "null".
        // Any other value falls back to cash.
        if (optimalTaxiPreferences != null && optimalTaxiPreferences.contains(Constants.USER_PAY_TYPE) && optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "") != null &&
            !optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("") && !optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("null")) {
            // Codes "0", "1" and "2" each pick their own label and authorization key. A stored
            // value outside these leaves payType and the label unchanged.
            if (optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("1")) {
                // 0 - cash; 1 - card;
                payType = optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "");
                textViewPayType.setText(contextLocation.getResources().getString(R.string.tab_two_pay_type_card));
                authorizationDataPrefs = optimalTaxiPreferences.getString("authorization_data_pay_card", "");
            }
            if (optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("0")) {
                // 0 - cash; 1 - card;
                payType = optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "");
                textViewPayType.setText(contextLocation.getResources().getString(R.string.tab_two_pay_type_cash));
                authorizationDataPrefs = optimalTaxiPreferences.getString("authorization_data_prefs", "");
            }
            if (optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "").equals("2")) {
                // 0 - cash; 1 - card; 2 - bonuses;
                payType = optimalTaxiPreferences.getString(Constants.USER_PAY_TYPE, "");
                textViewPayType.setText(contextLocation.getResources().getString(R.string.current_order_pay_bonuses));
                authorizationDataPrefs = optimalTaxiPreferences.getString("authorization_data_bonuses_prefs", "");
            }
        } else {
            // This default means cash; it uses the plain authorization data.
            payType = "0";
            textViewPayType.setText(contextLocation.getResources().getString(R.string.tab_two_pay_type_cash));
            authorizationDataPrefs = optimalTaxiPreferences.getString("authorization_data_prefs", "");
        }

    }

    /**
     * This asynchronous task is created for change user pay type on server and in application.
     */
    private class ChangePayTypeAsyncTask extends AsyncTask<String, Void, Void> {
        String payTypeLocal;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            //noinspection ConstantConditions
            payTypeLocal = strings[0];
            saveStatusPayType = JsonClient.editUserProfile(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                optimalTaxiPreferences.getString(Constants.USER_NAME, ""),
                optimalTaxiPreferences.getString(Constants.USER_LANG, ""),
                optimalTaxiPreferences.getString(Constants.USER_CITY, ""),
                optimalTaxiPreferences.getString(Constants.USER_ADVERT, ""),
                optimalTaxiPreferences.getString(Constants.USER_GCM_TOCEN, ""),
                payType,
                optimalTaxiPreferences.getString(Constants.USER_EMAIL, ""),
                optimalTaxiPreferences.getString(Constants.USER_BIRTHDAY, ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (saveStatusPayType != null) {
                // A reply of "3" means the profile was saved. Any other reply, or null, only shows
                // an error snackbar and leaves the local pay type as it was.
                if (saveStatusPayType.equals("3")) {
                    // User profile successfully changed.
                    if (payTypeLocal.equals("0")) {
                        textViewPayType.setText(getResources().getString(R.string.tab_two_pay_type_cash));
                        authorizationDataPrefs = optimalTaxiPreferences.getString("authorization_data_prefs", "");
                        payType = "0";
                    } else {
                        textViewPayType.setText(getResources().getString(R.string.tab_two_pay_type_card));
                        authorizationDataPrefs = optimalTaxiPreferences.getString("authorization_data_pay_card", "");
                        payType = "1";
                    }
                    // The choice is written to preferences only after the server accepted it.
                    SharedPreferences.Editor optimalTaxiPreferencesEditor = optimalTaxiPreferences.edit();
                    optimalTaxiPreferencesEditor.putString(Constants.USER_PAY_TYPE, payType);
                    optimalTaxiPreferencesEditor.apply();
                } else {
                    Utils.showSnackBar(getResources().getString(R.string.message_result_edit_error), activity_target, (short) 3500);
                }
            } else {
                Utils.showSnackBar(getResources().getString(R.string.message_result_edit_error), activity_target, (short) 3500);
            }
        }
    }

    //-----------------------------------
    //----Check user in radius----------
    private void isUserInRadius() {
        // The stored city coordinates must parse as doubles. A missing key falls back to 0.0.
        double lat1 = Double.parseDouble(optimalTaxiPreferences.getString(Constants.PREFS_CITY_LAT, "0.0"));
        double lon1 = Double.parseDouble(optimalTaxiPreferences.getString(Constants.PREFS_CITY_LNG, "0.0"));
        double lat2 = 0.0;
        double lon2 = 0.0;
        // tempLat and tempLng take precedence over the start house. If neither pair is set, the
        // user is placed at 0,0.
        if (MainActivity.tempLng != null && MainActivity.tempLat != null) {
            lat2 = MainActivity.tempLat;
            lon2 = MainActivity.tempLng;
        } else if (MainActivity.startHouseLat != null && MainActivity.startHouseLng != null) {
            lat2 = MainActivity.startHouseLat;
            lon2 = MainActivity.startHouseLng;
        }

        Location locationCity = new Location("citylocation");
        locationCity.setLatitude(lat1);
        locationCity.setLongitude(lon1);

        Location locationUser = new Location("userlocation");
        locationUser.setLatitude(lat2);
        locationUser.setLongitude(lon2);

        // distanceTo gives meters, so this is kilometers. The warning shows for anything beyond 99
        // km, for 6000 ms.
        float distance = locationCity.distanceTo(locationUser) / 1000;
        Log.wtf("OptimalTaxi", "distance = " + String.valueOf(distance));
        if (distance > 99) {
            showSnackBar("\n" + activity.getResources().getString(R.string.non_services_on_region) + "\n", activity_target, (short) 6000);
        }
    }


    /**
     * This method clears route and markers from map.
     */
    private static void clearRouteOnMap() {
        if (sBlackPolyLine != null) {
            sBlackPolyLine.remove();
        }
        if (sRouteAnimator != null) {
            // The listener is detached before the animator is dropped, so a later end event cannot
            // reach polyLineAnimationListener. Any pending sRunRouteAnimation callbacks are also
            // removed from the handler.
            sRouteAnimator.removeListener(polyLineAnimationListener);
            sRouteAnimator = null;
            if (sRouteAnimationHandler != null) {
                sRouteAnimationHandler.removeCallbacks(sRunRouteAnimation);
            }
        }
        if (sGreyPolyLine != null) {
            sGreyPolyLine.remove();
        }
        if (!sRouteMarkerList.isEmpty()) {
            for (Marker item : sRouteMarkerList) {
                item.remove();
            }
            sRouteMarkerList.clear();
            // The marker list is emptied and shrunk so the next route starts with no stale
            // markers.
            sRouteMarkerList.trimToSize();
        }
    }

    private void trackCarSearch(CurrentOrders currentOrders) {
        Intent intent = new Intent(getApplicationContext(), FindCarActivity.class);
        // Constants.ORDER_ID is shared state that is set before the activity starts.
        Constants.ORDER_ID = currentOrders.getOrderId();
        intent.putExtra("idOrder", currentOrders.getOrderId());
        intent.putExtra("trackCarSearch", true);
        intent.putExtra("reservation", currentOrders.getReservation());
        intent.putExtra("startStreet", currentOrders.getFromAddress());
        intent.putExtra("startBuildingNumber", currentOrders.getFromHouseo());
        intent.putExtra("columnId", "0");
        intent.putExtra("city", String.valueOf(currentOrders.getCityId()));
        intent.putExtra("requiredTime", currentOrders.getRequiredTime());
        intent.putExtra("comment", currentOrders.getDriverComment());
        intent.putExtra("wagon", currentOrders.getWagon());
        intent.putExtra("premium", currentOrders.getPremium());
        intent.putExtra("micro", currentOrders.getMinibus());
        intent.putExtra("baggage", currentOrders.getBaggage());
        intent.putExtra("animal", currentOrders.getAnimal());
        intent.putExtra("conditioner", currentOrders.getCounditioner());
        intent.putExtra("courierDelivery", currentOrders.getCourier_delivery());
        intent.putExtra("terminal", false);
        intent.putExtra("receipt", currentOrders.getReceipt());
        intent.putExtra("routeAddressEntranceFrom", currentOrders.getFromEntrance());
        intent.putExtra("clientSubCard", "");
        intent.putExtra("addCost", currentOrders.getOrderAddCost());
        intent.putExtra("cost", currentOrders.getOrderCost());
        intent.putExtra("order_friend_name", optimalTaxiPreferences.getString(Constants.USER_NAME, ""));
        intent.putExtra("order_friend_phone", optimalTaxiPreferences.getString(Constants.USER_PHONE, ""));
        intent.putExtra("currency", " " + Constants.CURRENCY);
        ArrayList<AddAddress> addAddressList = new ArrayList<>();
        // The loop starts at 1 because entry 0 of the route list is not sent as an extra stop; the
        // start address goes in "startStreet". Extra stops are sent with coordinates 0.0.
        for (int i = 1; i < currentOrders.getRouteList().size(); i++) {
            AddAddress addAddress = new AddAddress();
            addAddress.setAddStreetName(((CurrentOrderRoutes) currentOrders.getRouteList().get(i)).getCurrentOrderRouteName());
            addAddress.setAddHouseNumber(((CurrentOrderRoutes) currentOrders.getRouteList().get(i)).getCurrentOrderRouteNumber());
            addAddress.setAddHouseLatitude(0.0);
            addAddress.setAddHouseLongitude(0.0);
            addAddressList.add(addAddress);
        }
        intent.putParcelableArrayListExtra("route_add", addAddressList);
        intent.putExtra("order_coordinate_start_lat", currentOrders.getStartLat());
        intent.putExtra("order_coordinate_start_lng", currentOrders.getStartLng());
        String typePay = "0";
        String userData = optimalTaxiPreferences.getString("authorization_data_prefs", "");
        if (currentOrders.getPayCard() == 1) {
            typePay = "1";
            userData = optimalTaxiPreferences.getString("authorization_data_pay_card", "");
        }
        // This check runs after the card check, so when both flags are 1 the bonus type "2" and
        // its authorization data win.
        if (currentOrders.getPayBonus() == 1) {
            typePay = "2";
            userData = optimalTaxiPreferences.getString("authorization_data_bonuses_prefs", "");
        }
        intent.putExtra("user_data", userData);
        intent.putExtra("order_pey_type", typePay);
        intent.putExtra("START_LOCATION", point);
        startActivity(intent);
        // The flag is cleared right after the tracking screen is launched.
        MainActivity.isHideApp = false;

        // The service gets every extra given to FindCarActivity plus "id". A change to the extras
        // above therefore reaches both.
        Intent startServiceIntent = new Intent(context, OrderServices.class);
        startServiceIntent.putExtras(intent.getExtras());
        startServiceIntent.putExtra("id", currentOrders.getOrderId());

        ContextCompat.startForegroundService(context, startServiceIntent);
    }


    private void showWarningCurrentOrder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.warning_current_order_dialog_title);
        builder.setMessage(R.string.warning_current_order_dialog_message);
        builder.setPositiveButton(R.string.warning_current_order_dialog_positive,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button opens CurrentOrderActivity. Both buttons close the
                    // dialog.
                    Intent intent = new Intent(activity, CurrentOrderActivity.class);
                    //noinspection ConstantConditions
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        builder.setNegativeButton(R.string.warning_current_order_dialog_negative,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        builder.show();
    }

    private static void animatePolyLine() {
        // This runs from 0 to 100 over 1500 ms at a linear rate, so points appear at an even pace.
        sRouteAnimator = ValueAnimator.ofInt(0, 100);
        sRouteAnimator.setDuration(1500);
        sRouteAnimator.setInterpolator(new LinearInterpolator());

        sRouteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                List<LatLng> latLngList = sBlackPolyLine.getPoints();
                int initialPointsSize = latLngList.size();
                // Integer math gives the share of route points to show, e.g. 250 points at value
                // 40 gives 250 * 40 / 100 = 100 points. The multiply comes before the divide so
                // that small values do not round down to zero.
                int animatedValue = listLatLng.size() * (int) animation.getAnimatedValue() / 100;
                // Only the points between the current length and the target are appended, so each
                // point is added once. At value 100 the whole of listLatLng is drawn.
                // sBlackPolyLine must exist before the animator starts.
                if (initialPointsSize < animatedValue) {
                    latLngList.addAll(listLatLng.subList(initialPointsSize, animatedValue));
                    sBlackPolyLine.setPoints(latLngList);
                }
            }
        });
        sRouteAnimator.addListener(polyLineAnimationListener);
        sRouteAnimator.start();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
