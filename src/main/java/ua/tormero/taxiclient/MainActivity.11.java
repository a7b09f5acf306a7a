package ua.tormero.taxiclient;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;
import java.util.ArrayList;
import java.util.List;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.NearestCar;

/**
 * Suppresses warnings for the deprecated Resources.getDrawable(int) calls used for the marker
 * images.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {

    private static ArrayList<AddAddress> addAddressList;
    private static List<NearestCar> nearestCarList;

    private static String startStreetName;
    private static String startBuildingNumber;

    private static Double startHouseLat;
    private static Double startHouseLng;

    private static String tempStreetName;
    private static String tempHouseNumber;
    private static Double tempLat;
    private static Double tempLng;

    private static UniversalFontTextView universalTextViewStartStreet;
    private static LinearLayout linearLayoutTime;
    private static LinearLayout linearLayoutTo;
    private static LinearLayout linearLayoutFrom;
    private static LinearLayout linearLayoutFloatTariff;
    private static TextView textViewOrderCostNew;
    private static ImageView additionalCostImage;

    private static boolean isDrawRoute;
    private static boolean sNeedRouteRefresh;
    private static boolean isFromOtherScreen;
    private static boolean isNewCost;
    private static boolean isEditNewAdditionalCost;

    private static ArrayList<Marker> sCarMarkerList = new ArrayList<>();

    private static AddressAdapter addressAdapter;
    private static SharedPreferences optimalTaxiPreferences;

    private static GoogleMap googleMap;
    private static Context context;
    private static Activity activity;

    private ImageView imageViewMenu;

    private static RelativeLayout relativeLayoutMarker;

    private static ImageView imageViewMainMarker;

    /*
        Adapter for list view of order intermediate address
     */
    private static class AddressAdapter extends ArrayAdapter<AddAddress> {

        private UniversalFontTextView universalTextViewEndStreet;
        private ImageView imageViewMenu;
        private ImageView imageViewHorizontalDevoderEnd;
        private LayoutInflater inflater;
        private View view;

        @SuppressWarnings("unused")
        public AddressAdapter(Context context, int resource, List<AddAddress> objects) {
            super(context, resource, objects);
        }

        // This funtion called for each row ( Called data.size() times )
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        // This funtion called for each row ( Called data.size() times )
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public int getCount() {
            // Row count comes from the static addAddressList, not from the list handed to the
            // constructor, so every edit to addAddressList changes what the adapter shows.
            return addAddressList.size();
        }

        // This funtion called for each row ( Called data.size() times )
        @SuppressWarnings("ConstantConditions")
        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_view_address_main_item, parent, false);
            universalTextViewEndStreet = (UniversalFontTextView) view.findViewById(R.id.universalTextViewEndStreet);
            universalTextViewEndStreet.setSelected(true);
            imageViewHorizontalDevoderEnd = (ImageView) view.findViewById(R.id.imageViewHorizontalDevoderEnd);
            imageViewMenu = (ImageView) view.findViewById(R.id.imageViewMenu);

            // The last row hides its divider so that no line is drawn below the final address.
            if (position == (addAddressList.size() - 1)) {
                imageViewHorizontalDevoderEnd.setVisibility(View.INVISIBLE);
            }

            universalTextViewEndStreet.setText(addAddressList.get(position).getAddStreetName() + " " + addAddressList.get(position).getAddHouseNumber());
            imageViewMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isDrawRoute = false;
                    // The position was captured when the row was built; notifyDataSetChanged right
                    // after rebuilds every row, so the remaining rows get fresh positions for
                    // their own delete handlers.
                    addAddressList.remove(position);
                    sNeedRouteRefresh = true;
                    addressAdapter.notifyDataSetChanged();

                    // Removing the last intermediate stop returns the screen to the plain order
                    // state: the cost button text is reset, the floating tariff is hidden and the
                    // centre marker is shown again.
                    if (addAddressList.size() == 0) {
                        textViewOrderCostNew.setText(activity.getResources().getString(R.string.button_calc_order_cost));
                        additionalCostImage.setVisibility(View.VISIBLE);
                        linearLayoutFloatTariff.setVisibility(View.GONE);
                        isNewCost = false;
                        isEditNewAdditionalCost = true;
                        showEndLayout(true);
                        // A null or 0.0 coordinate counts as an unset start point, so the map
                        // stays at the current camera target instead of moving to 0,0.
                        if ((startHouseLat != null && startHouseLat != 0.0) && (startHouseLng != null && startHouseLng != 0.0)) {
                            isFromOtherScreen = false;
                            LatLng tempLatLng = new LatLng(startHouseLat, startHouseLng);
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tempLatLng, 14));
                            addMarker(startStreetName + " " + startBuildingNumber, tempLatLng, context);

                        } else {
                            isFromOtherScreen = false;
                            LatLng target = googleMap.getCameraPosition().target;
                            addMarker(startStreetName + " " + startBuildingNumber, target, context);
                            // With no stored start point, the camera target and the start address
                            // are copied into the temp fields so the next step has a position to
                            // work from.
                            tempLat = target.latitude;
                            tempLng = target.longitude;
                            tempStreetName = startStreetName;
                            tempHouseNumber = startBuildingNumber;
                        }
                        relativeLayoutMarker.setVisibility(View.VISIBLE);
                    }

                    // A start field still showing the sidebar "from" placeholder means no start
                    // address is chosen, so the pickup layout and the default marker are shown.
                    // Otherwise the destination layout and the green marker are shown.
                    if (universalTextViewStartStreet.getText().toString().equals(activity.getResources().getString(R.string.sidebar_details_from))) {
                        linearLayoutTime.setVisibility(View.VISIBLE);
                        linearLayoutTo.setVisibility(View.GONE);
                        linearLayoutFrom.setVisibility(View.VISIBLE);
                        imageViewMainMarker.setImageDrawable(activity.getResources().getDrawable(R.drawable.main_marker));
                    } else {
                        linearLayoutTime.setVisibility(View.GONE);
                        linearLayoutTo.setVisibility(View.VISIBLE);
                        linearLayoutFrom.setVisibility(View.GONE);
                        imageViewMainMarker.setImageDrawable(activity.getResources().getDrawable(R.drawable.main_marker_green));
                    }

                    // The cost is only requested when a start address is chosen and at least one
                    // stop remains. In every other case the drawn route is removed.
                    if (!(universalTextViewStartStreet.getText().toString().equals(activity.getResources().getString(R.string.sidebar_details_from))) && addAddressList.size() > 0) {
                        if ((startHouseLat != null && startHouseLat != 0.0) && (startHouseLng != null && startHouseLng != 0.0)) {
                            isFromOtherScreen = true;
                            LatLng tempLatLng = new LatLng(startHouseLat, startHouseLng);
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tempLatLng, 14));
                            addMarker(activity.getResources().getString(R.string.main_activity_calculate_cost), tempLatLng, activity);
                        } else {
                            LatLng target = googleMap.getCameraPosition().target;
                            addMarker(activity.getResources().getString(R.string.main_activity_calculate_cost), target, activity);
                        }
                        new AsyncTaskGetOrderCost().execute();
                    } else {
                        clearRouteOnMap();
                    }
                }
            });

            return view;
        }
    }
    /*
        Asynk task for search nearest car position
     */
    private static class SearchNearestCarPositionAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Missing preferences are sent as empty strings. If a NullPointerException is
                // caught, nearestCarList keeps its previous value, so onPostExecute redraws the
                // last known cars.
                nearestCarList = (JsonClient.getNearestCarsList(startHouseLat, startHouseLng,
                        optimalTaxiPreferences.getString("authorization_data_prefs", ""), optimalTaxiPreferences.getString(Constants.USER_CITY, "")));

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Old car markers are removed from the map before the new ones are drawn, so markers
            // do not pile up between searches.
            if (sCarMarkerList != null) {
                for (Marker marker : sCarMarkerList) {
                    marker.remove();
                }
                sCarMarkerList.clear();
                // trimToSize releases the list's spare capacity after each refresh.
                sCarMarkerList.trimToSize();
            }

            if (nearestCarList != null && nearestCarList.size() > 0) {
                for (int i = 0; i < nearestCarList.size(); i++) {
                    // Each car gets one marker, placed at its position and using its status and
                    // bearing.
                    addNearestCarMarker(new LatLng(nearestCarList.get(i).getDriverPositionLatitude(), nearestCarList.get(i).getDriverPositionLongitude()), nearestCarList.get(i).getCarStatus(), nearestCarList.get(i).getDriverBearing());
                }
            }
        }
    }
}
