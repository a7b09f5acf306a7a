package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.ExecutionStatus;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.CurrentOrderRoutes;
import ua.tormero.taxiclient.model.CurrentOrders;
import ua.tormero.taxiclient.service.OrderServices;

/**
 * The user's open orders. An order still searching for a car opens FindCarActivity in tracking
 * mode, an order with a car assigned opens CarDetailActivity, as MainActivity does at start.
 * Uses layouts: activity_current_order.xml, list_view_current_order_item.xml
 */
public class CurrentOrderActivity extends BaseActivity {

    private static SharedPreferences optimalTaxiPreferences;
    private Activity activity;
    private ListView listViewCurrentOrder;
    private ProgressBar progressBarCurrentOrder;
    private TextView textViewNoResult;
    private List<CurrentOrders> currentOrdersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_order);

        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutCurrentOrderScreen, R.id.navigationViewCurrentOrderScreen, false);
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
        activity = this;

        progressBarCurrentOrder = (ProgressBar) findViewById(R.id.progressBarCurrentOrder);
        textViewNoResult = (TextView) findViewById(R.id.textViewNoResult);
        listViewCurrentOrder = (ListView) findViewById(R.id.listViewCurrentOrder);
        listViewCurrentOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CurrentOrders currentOrder = (CurrentOrders) parent.getItemAtPosition(position);
                if (isSearchingCar(currentOrder)) {
                    trackCarSearch(currentOrder);
                } else if (ExecutionStatus.CAR_FOUND.equals(currentOrder.getExecutionStatus())
                        || ExecutionStatus.RUNNING.equals(currentOrder.getExecutionStatus())) {
                    showCarDetail(currentOrder);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so an order that moved on shows its new state.
        new CurrentOrdersDownloader().execute();
    }

    /**
     * As MainActivity decides at start: a booked order is searching only in SearchesForCar, any
     * other order also while WaitingCarSearch.
     */
    private static boolean isSearchingCar(CurrentOrders currentOrder) {
        if (currentOrder.getReservation() == 1) {
            return ExecutionStatus.SEARCHES_FOR_CAR.equals(currentOrder.getExecutionStatus());
        }
        return ExecutionStatus.WAITING_CAR_SEARCH.equals(currentOrder.getExecutionStatus())
                || ExecutionStatus.SEARCHES_FOR_CAR.equals(currentOrder.getExecutionStatus());
    }

    /**
     * Authorization value of the order's pay type; bonuses win when both flags are 1.
     */
    private static String getUserData(CurrentOrders currentOrder) {
        String userData = optimalTaxiPreferences.getString(Constants.AUTHORIZATION_DATA_PREFS, "");
        if (currentOrder.getPayCard() == 1) {
            userData = optimalTaxiPreferences.getString(Constants.AUTHORIZATION_DATA_PAY_CARD, "");
        }
        if (currentOrder.getPayBonus() == 1) {
            userData = optimalTaxiPreferences.getString(Constants.AUTHORIZATION_DATA_BONUSES_PREFS, "");
        }
        return userData;
    }

    /**
     * Opens the search screen in tracking mode and starts the status service with the same
     * extras, as MainActivity.trackCarSearch does.
     */
    private void trackCarSearch(CurrentOrders currentOrders) {
        Intent intent = new Intent(getApplicationContext(), FindCarActivity.class);
        Constants.ORDER_ID = currentOrders.getOrderId();
        intent.putExtra(Constants.PUT_INTENT_ORDER_ID, currentOrders.getOrderId());
        intent.putExtra(Constants.INTENT_ORDER_TRACK_CAR_SEARCH, true);
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_RESERVATION, currentOrders.getReservation() == 1);
        intent.putExtra(Constants.START_TRIP_STREET, currentOrders.getFromAddress());
        intent.putExtra(Constants.START_TRIP_BUILDING_NUMBER, currentOrders.getFromHouseo());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_COLUMN_ID, "0");
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_CITY, String.valueOf(currentOrders.getCityId()));
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_TIME, currentOrders.getRequiredTime());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_COMMENT, currentOrders.getDriverComment());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_WAGON, currentOrders.getWagon());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_PREMIUM, currentOrders.getPremium());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_MICRO, currentOrders.getMinibus());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_BAGGAGE, currentOrders.getBaggage());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_ANIMAL, currentOrders.getAnimal());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_CONDITIONER, currentOrders.getCounditioner());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_DELIVERY, currentOrders.getCourier_delivery());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_TERMINAL, false);
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_RECEIPT, currentOrders.getReceipt());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_ENTRANCE_FROM, currentOrders.getFromEntrance());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_CLIENT_CARD, "");
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_ADD_COST, currentOrders.getOrderAddCost());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST, currentOrders.getOrderCost());
        intent.putExtra(Constants.PUT_INTENT_ORDER_FRIEND_NAME, optimalTaxiPreferences.getString(Constants.USER_NAME, ""));
        intent.putExtra(Constants.PUT_INTENT_ORDER_FRIEND_PHONE, optimalTaxiPreferences.getString(Constants.USER_PHONE, ""));
        intent.putExtra(Constants.INTENT_CAR_FOUND_CURRENCY, " " + Constants.CURRENCY);
        // Route entry 0 is the start; the stops follow, without coordinates.
        ArrayList<AddAddress> addAddressList = new ArrayList<>();
        if (currentOrders.getRouteList() != null) {
            for (int i = 1; i < currentOrders.getRouteList().size(); i++) {
                CurrentOrderRoutes route = currentOrders.getRouteList().get(i);
                AddAddress addAddress = new AddAddress();
                addAddress.setAddStreetName(route.getCurrentOrderRouteName());
                addAddress.setAddHouseNumber(route.getCurrentOrderRouteNumber());
                addAddress.setAddHouseLatitude(0.0);
                addAddress.setAddHouseLongitude(0.0);
                addAddressList.add(addAddress);
            }
        }
        intent.putParcelableArrayListExtra(Constants.PUT_INTENT_ORDER_ROUTE_ADD, addAddressList);
        intent.putExtra(Constants.PUT_INTENT_ORDER_COORDINATE_START_LAT, currentOrders.getStartLat());
        intent.putExtra(Constants.PUT_INTENT_ORDER_COORDINATE_START_LNG, currentOrders.getStartLng());
        String typePay = Constants.PAY_TYPE_CASH;
        if (currentOrders.getPayCard() == 1) {
            typePay = Constants.PAY_TYPE_CARD;
        }
        if (currentOrders.getPayBonus() == 1) {
            typePay = Constants.PAY_TYPE_BONUS;
        }
        intent.putExtra(Constants.PUT_INTENT_ORDER_USER_DATA, getUserData(currentOrders));
        intent.putExtra(Constants.PUT_INTENT_ORDER_PAY_TYPE, typePay);
        startActivity(intent);

        Intent startServiceIntent = new Intent(getApplicationContext(), OrderServices.class);
        startServiceIntent.putExtras(intent.getExtras());
        startServiceIntent.putExtra("id", currentOrders.getOrderId());
        ContextCompat.startForegroundService(getApplicationContext(), startServiceIntent);
    }

    /**
     * Opens the assigned-car screen with the extras its non-notification branch reads.
     * CarDetailActivity keeps a non-empty Constants.ORDER_ID, so it is set first.
     */
    private void showCarDetail(CurrentOrders currentOrders) {
        Constants.ORDER_ID = currentOrders.getOrderId();
        Intent intent = new Intent(getApplicationContext(), CarDetailActivity.class);
        intent.putExtra(Constants.INTENT_GCM_ORDER_ID, currentOrders.getOrderId());
        intent.putExtra(Constants.INTENT_GCM_CAR_INFO, currentOrders.getOrderCarInfo());
        intent.putExtra(Constants.INTENT_GCM_DRIVER_PHONE, currentOrders.getDriverPhone());
        intent.putExtra(Constants.INTENT_GCM_ORDER_COST, String.valueOf(currentOrders.getOrderCost()));
        intent.putExtra(Constants.INTENT_CAR_FOUND_CURRENCY, " " + Constants.CURRENCY);
        intent.putExtra(Constants.PUT_INTENT_ORDER_COST_TIME, currentOrders.getRequiredTime());
        intent.putExtra(Constants.FIND_CAR_ACTIVITY_USER_DATA, getUserData(currentOrders));
        intent.putExtra(Constants.INTENT_GCM_ORDER_ADDRESS_FROM, getAddress(currentOrders.getFromAddress(), currentOrders.getFromHouseo()));
        intent.putExtra(Constants.INTENT_GCM_ORDER_ADDRESS_TO, getAddress(currentOrders.getToAddress(), currentOrders.getToHouse()));
        intent.putExtra(Constants.IS_FROM_NOTIFICATION, false);
        startActivity(intent);
    }

    /**
     * "Street house", leaving out a missing or "null" part.
     */
    private static String getAddress(String street, String house) {
        if (street == null || street.equals("null")) {
            return "";
        }
        if (house == null || house.equals("null") || house.equals("")) {
            return street;
        }
        return street + " " + house;
    }

    public class CurrentOrdersAdapter extends ArrayAdapter<CurrentOrders> {

        public CurrentOrdersAdapter(Context context, int resource, List<CurrentOrders> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.list_view_current_order_item, parent, false);
            CurrentOrders currentOrder = getItem(position);

            TextView textViewDate = (TextView) view.findViewById(R.id.textViewCurrentOrderDate);
            TextView textViewStatus = (TextView) view.findViewById(R.id.textViewCurrentOrderStatus);
            TextView textViewFrom = (TextView) view.findViewById(R.id.textViewCurrentOrderFrom);
            TextView textViewTo = (TextView) view.findViewById(R.id.textViewCurrentOrderTo);
            TextView textViewCarInfo = (TextView) view.findViewById(R.id.textViewCurrentOrderCarInfo);
            TextView textViewCost = (TextView) view.findViewById(R.id.textViewCurrentOrderCost);
            TextView textViewPayType = (TextView) view.findViewById(R.id.textViewCurrentOrderPayType);

            textViewDate.setText(currentOrder.getCreateDate());
            // An unknown status name shows as it came.
            String status = ExecutionStatus.getExecutionStatus(activity).get(currentOrder.getExecutionStatus());
            textViewStatus.setText(status != null ? status : currentOrder.getExecutionStatus());
            textViewFrom.setText(getAddress(currentOrder.getFromAddress(), currentOrder.getFromHouseo()));
            String addressTo = getAddress(currentOrder.getToAddress(), currentOrder.getToHouse());
            textViewTo.setText(addressTo.equals("") ? getResources().getString(R.string.end_trip_chech_box_city) : addressTo);
            if (currentOrder.getOrderCarInfo() != null && !currentOrder.getOrderCarInfo().equals("")
                    && !currentOrder.getOrderCarInfo().equals("null")) {
                textViewCarInfo.setText(currentOrder.getOrderCarInfo());
                textViewCarInfo.setVisibility(View.VISIBLE);
            } else {
                textViewCarInfo.setVisibility(View.GONE);
            }
            textViewCost.setText(currentOrder.getOrderCost() + " " + Constants.CURRENCY);
            if (currentOrder.getPayBonus() == 1) {
                textViewPayType.setText(getResources().getString(R.string.current_order_pay_bonuses));
            } else if (currentOrder.getPayCard() == 1) {
                textViewPayType.setText(getResources().getString(R.string.tab_two_pay_type_card));
            } else {
                textViewPayType.setText(getResources().getString(R.string.tab_two_pay_type_cash));
            }
            return view;
        }
    }

    private class CurrentOrdersDownloader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            currentOrdersList = JsonClient.getCurrentOrders(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBarCurrentOrder.setVisibility(View.GONE);
            if (currentOrdersList != null && currentOrdersList.size() > 0) {
                listViewCurrentOrder.setAdapter(new CurrentOrdersAdapter(activity, R.layout.list_view_current_order_item, currentOrdersList));
                listViewCurrentOrder.setVisibility(View.VISIBLE);
                textViewNoResult.setVisibility(View.GONE);
            } else {
                listViewCurrentOrder.setVisibility(View.GONE);
                textViewNoResult.setVisibility(View.VISIBLE);
            }
        }
    }
}
