/*
 * Lists the user's open orders and opens the matching screen for a tapped one. Each resume reruns
 * a background download, using the stored user id and password, which fills currentOrdersList;
 * onPostExecute then shows either an adapter over that list or the no-result text. Tapping a row
 * routes by execution status: a still-searching order goes to MainActivity.trackCarSearch, and a
 * CAR_FOUND or RUNNING order opens CarDetailActivity with extras built from the order and
 * preferences. Any other status does nothing. The preferences field set in onCreate is shared by
 * the static helpers, the adapter and the downloader, so all of them depend on onCreate having
 * run.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.MainActivity;
import ua.tormero.taxiclient.ExecutionStatus;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.CurrentOrders;

/**
 * The user's open orders. An order still searching for a car opens FindCarActivity in tracking
 * mode, an order with a car assigned opens CarDetailActivity, as MainActivity does at start.
 * Uses layouts: activity_current_order.xml, list_view_current_order_item.xml
 */
public class CurrentOrderActivity extends BaseActivity {

    /**
     * Assigned in onCreate and read by getUserData, showCarDetail, the adapter and the downloader,
     * so none of them may run before onCreate.
     */
    private static SharedPreferences optimalTaxiPreferences;
    private Activity activity;
    private ListView listViewCurrentOrder;
    private ProgressBar progressBarCurrentOrder;
    private TextView textViewNoResult;
    /**
     * Written by the downloader's background thread and read in onPostExecute on the main thread;
     * each resume replaces it with a fresh result.
     */
    private List<CurrentOrders> currentOrdersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_order);

        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutCurrentOrderScreen, R.id.navigationViewCurrentOrderScreen, false);
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
        // Kept as the context for the adapter built in the downloader and for the status-name
        // lookup in each row.
        activity = this;

        progressBarCurrentOrder = (ProgressBar) findViewById(R.id.progressBarCurrentOrder);
        textViewNoResult = (TextView) findViewById(R.id.textViewNoResult);
        listViewCurrentOrder = (ListView) findViewById(R.id.listViewCurrentOrder);
        listViewCurrentOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is an ArrayAdapter over currentOrdersList, so the item at the tapped
                // position is that order.
                CurrentOrders currentOrder = (CurrentOrders) parent.getItemAtPosition(position);
                // The search check runs first. A booked order in WaitingCarSearch fails it and
                // also fails the car checks below, so tapping it does nothing.
                if (isSearchingCar(currentOrder)) {
                    MainActivity.trackCarSearch(currentOrder, CurrentOrderActivity.this, null);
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
        // Trace: reservation 1 with WAITING_CAR_SEARCH gives false, while reservation 0 with the
        // same status gives true; SEARCHES_FOR_CAR gives true either way.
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
        // The general authorization value is the default. Trace: payCard 1 and payBonus 0 ends
        // with the card value, and both flags 0 keeps the default. A missing key yields "".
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
     * Opens the assigned-car screen with the extras its non-notification branch reads.
     * CarDetailActivity keeps a non-empty Constants.ORDER_ID, so it is set first.
     */
    private void showCarDetail(CurrentOrders currentOrders) {
        Constants.ORDER_ID = currentOrders.getOrderId();
        Intent intent = new Intent(getApplicationContext(), CarDetailActivity.class);
        intent.putExtra(Constants.INTENT_GCM_ORDER_ID, currentOrders.getOrderId());
        intent.putExtra(Constants.INTENT_GCM_CAR_INFO, currentOrders.getOrderCarInfo());
        intent.putExtra(Constants.INTENT_GCM_DRIVER_PHONE, currentOrders.getDriverPhone());
        // The cost travels as a String, not a number.
        intent.putExtra(Constants.INTENT_GCM_ORDER_COST, String.valueOf(currentOrders.getOrderCost()));
        // The currency carries its own leading space, matching the "cost currency" form the list
        // row uses; an unset currency sends a single space.
        intent.putExtra(Constants.INTENT_CAR_FOUND_CURRENCY, " " + optimalTaxiPreferences.getString(Constants.CITY_CURRENCY, ""));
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
        // Trace: ("null", "5") gives "", because a missing street drops the house too; ("Main",
        // "") gives "Main"; ("Main", "5") gives "Main 5".
        if (street == null || street.equals("null")) {
            return "";
        }
        if (house == null || house.equals("null") || house.equals("")) {
            return street;
        }
        return street + " " + house;
    }

    /**
     * One row per order, built from currentOrdersList and reading the outer activity's preferences
     * and resources.
     */
    public class CurrentOrdersAdapter extends ArrayAdapter<CurrentOrders> {

        public CurrentOrdersAdapter(Context context, int resource, List<CurrentOrders> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row, so no state from a recycled view carries over between
            // orders.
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
            // An empty destination, for example a to-street of "null", shows the
            // end_trip_chech_box_city string instead of a blank line.
            textViewTo.setText(addressTo.equals("") ? getResources().getString(R.string.end_trip_chech_box_city) : addressTo);
            // Car info is hidden when it is null, empty or the literal "null", which is the case
            // while no car is assigned.
            if (currentOrder.getOrderCarInfo() != null && !currentOrder.getOrderCarInfo().equals("")
                    && !currentOrder.getOrderCarInfo().equals("null")) {
                textViewCarInfo.setText(currentOrder.getOrderCarInfo());
                textViewCarInfo.setVisibility(View.VISIBLE);
            } else {
                textViewCarInfo.setVisibility(View.GONE);
            }
            // An unset currency leaves the cost followed by a trailing space.
            textViewCost.setText(currentOrder.getOrderCost() + " " + optimalTaxiPreferences.getString(Constants.CITY_CURRENCY, ""));
            // Bonus is checked before card, the same priority getUserData uses, so both flags at 1
            // show the bonus label; neither flag shows cash.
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

    /**
     * The network call runs off the main thread; the views are touched only in onPostExecute.
     */
    private class CurrentOrdersDownloader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Missing credentials are sent as empty strings.
            currentOrdersList = JsonClient.getCurrentOrders(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress bar is hidden on every outcome, failures included.
            progressBarCurrentOrder.setVisibility(View.GONE);
            // A null result, meaning the request failed, and an empty list both end in the
            // no-result text.
            if (currentOrdersList != null && currentOrdersList.size() > 0) {
                // Each load sets a new adapter, which replaces whatever the list showed before.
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
