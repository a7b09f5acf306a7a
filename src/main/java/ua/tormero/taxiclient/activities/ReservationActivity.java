/*
 * Sends a taxi reservation order, built from the intent extras, to the server on a background task
 * and shows the result, with return and cancel buttons if it succeeds. onCreate copies every order
 * value from the intent into fields and starts AsyncTaskOrderReservation only on first creation; a
 * re-created screen restores the saved order id, text and visibility. The order id stored by the
 * reservation task is what the cancel path uses: AsyncTaskCheckCar fetches the order status with
 * it and starts AsyncTaskCancelOrder only when the order is still open with no car. All three
 * tasks share one ProgressDialog, and each outcome dismisses it, the cancel branch doing so inside
 * AsyncTaskCancelOrder.
 */
package ua.tormero.taxiclient.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.material.widget.PaperButton;

import java.util.ArrayList;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.OrderInfo;
import ua.tormero.taxiclient.model.OrderStatus;

/**
 * Reservation order. Make request to server directly.
 */
public class ReservationActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences optimalTaxiPreferences;
    private PaperButton paperButtonMainScreen;
    private PaperButton paperButtonCancelOrder;
    private ProgressDialog progressDialog;
    private TextView textViewReservationText;
    private LinearLayout linearLayoutButtons;
    private CardView cardReservation;

    /**
     * The server's cancel reply must equal this text exactly to count as success; any other
     * non-null reply shows the error toast and keeps the screen open.
     */
    private static String CANCEL_CAR_RESULT = "order_client_cancel_result = 1";
    /**
     * Error code compared with the reservation reply's error message; a match shows the
     * duplicate-order text instead of the generic error text plus server message.
     */
    private static String ORDER_ID_ERROR_MESSAGE_21 = "-21";
    /**
     * Stays null until a reservation succeeds; it is saved in instance state and sent by both the
     * status and cancel requests.
     */
    private String idOrderReservation;
    /**
     * Written by AsyncTaskCancelOrder on its background thread and read back in its onPostExecute;
     * null means no reply was received.
     */
    private String cancelStatus;
    /**
     * Status reply written in the background by AsyncTaskCheckCar; null means the service gave no
     * reply.
     */
    private OrderStatus statusOrderModel;
    /**
     * Reservation reply filled by AsyncTaskOrderReservation; null means the service was
     * unreachable.
     */
    private OrderInfo orderInfo;
    /**
     * Stays null when the intent carries no "route_add" extra, and is then passed to the
     * reservation call as null.
     */
    private ArrayList<AddAddress> addAddressArrayList;

    private boolean reservation;
    private String startStreet, startBuildingNumber, columnId, city, requiredTime, comment;
    private boolean wagon, premium, salon, beast, conditioner, courier, onCity;
    private boolean terminal, check;
    private String routeAddressEntranceFrom;
    private String clientSubCard;
    private String addCost;
    private String userData;
    private String friendName;
    private String friendPhone;
    /**
     * Static, so the value is shared by every instance and replaced each time onCreate runs;
     * getDouble yields 0.0 when the extra is missing.
     */
    private static Double coordinateDialogStartLat;
    private static Double coordinateDialogStartLng;
    private String cost;
    private boolean flexibleTariff;
    private String payType;
    private boolean babyChair;
    private boolean meetingSign;
    private boolean willSmoke;
    private boolean nonsmokingDriver;
    /**
     * Static labels read from string resources in onCreate and sent along with the matching
     * service flags.
     */
    private static String nameBabyCair;
    private static String nameMeeting;
    private static String nameSmoke;
    private static String nameNonSmoking;

    /**
     * Additional cost edit flag, new cost and multiplier come from the intent and are passed to
     * the reservation call unchanged.
     */
    private boolean isEditAddtitionalCost;
    private double newAddCost;
    private double newMultiplier;
    private boolean micro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reservation);
        //toolbar implementation
        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutReservScreen, R.id.navigationViewReservScreen, false);

        Constants.SHOW_CAR_NOT_FOUND_ACTIVITY = true;

        // Private preferences from which the reservation call reads the stored user id.
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        linearLayoutButtons = (LinearLayout) findViewById(R.id.linearLayoutButtons);
        cardReservation = (CardView) findViewById(R.id.cardReservation);
        textViewReservationText = (TextView) findViewById(R.id.textViewReservationText);

        // получаем данные из интента
        reservation = getIntent().getExtras().getBoolean("reservation");
        startStreet = getIntent().getExtras().getString("startStreet");
        startBuildingNumber = getIntent().getExtras().getString("startBuildingNumber");
        columnId = getIntent().getExtras().getString("columnId");
        city = getIntent().getExtras().getString("city");
        requiredTime = getIntent().getExtras().getString("requiredTime");
        comment = getIntent().getExtras().getString("comment");
        wagon = getIntent().getExtras().getBoolean("wagon");
        premium = getIntent().getExtras().getBoolean("premium");
        micro = getIntent().getExtras().getBoolean("micro");
        flexibleTariff = getIntent().getExtras().getBoolean("flexible_tariff");
        salon = getIntent().getExtras().getBoolean("baggage");
        beast = getIntent().getExtras().getBoolean("animal");
        conditioner = getIntent().getExtras().getBoolean("conditioner");
        courier = getIntent().getExtras().getBoolean("courierDelivery");
        terminal = getIntent().getExtras().getBoolean("terminal");
        check = getIntent().getExtras().getBoolean("receipt");
        routeAddressEntranceFrom = getIntent().getExtras().getString("routeAddressEntranceFrom");
        clientSubCard = getIntent().getExtras().getString("clientSubCard");
        addCost =  getIntent().getExtras().getString("addCost");
        cost = getIntent().getExtras().getString("cost");
        friendName = getIntent().getExtras().getString("order_friend_name");
        friendPhone = getIntent().getExtras().getString("order_friend_phone");
        onCity = getIntent().getExtras().getBoolean("order_friend_phone_to_city");
        coordinateDialogStartLat =  getIntent().getExtras().getDouble("order_coordinate_start_lat");
        coordinateDialogStartLng = getIntent().getExtras().getDouble("order_coordinate_start_lng");

        babyChair = getIntent().getExtras().getBoolean("put_intent_order_baby_chair");
        meetingSign = getIntent().getExtras().getBoolean("put_intent_order_meeting_sign");
        willSmoke = getIntent().getExtras().getBoolean("put_intent_order_will_smoke");
        nonsmokingDriver = getIntent().getExtras().getBoolean("put_intent_order_nonsmoking_driver");
        nameBabyCair = getResources().getString(R.string.check_box_services_baby_chair);
        nameMeeting = getResources().getString(R.string.check_box_services_meeting_with_sign);
        nameSmoke = getResources().getString(R.string.radio_button_servvises_will_smoke);
        nameNonSmoking = getResources().getString(R.string.radio_button_servvises_nonsmoking_driver);

        isEditAddtitionalCost = getIntent().getExtras().getBoolean("put_intent_order_is_edit_new_add_cost");
        newAddCost = getIntent().getExtras().getDouble("put_intent_order_new_order_cost_additional");
        newMultiplier = getIntent().getExtras().getDouble("put_intent_order_multiplier");

        // The route list is read only when the "route_add" extra is present.
        if(getIntent().getSerializableExtra("route_add") != null)
            addAddressArrayList =  getIntent().getParcelableArrayListExtra("route_add");

        payType = getIntent().getExtras().getString("order_pey_type");
        userData = getIntent().getExtras().getString("user_data");

        //инициализация кнопки возврата (закрывает экран)
        paperButtonMainScreen = (PaperButton) findViewById(R.id.paperButtonMainScreen);
        paperButtonMainScreen.setOnClickListener(this);
        //инициализация кнопки отменить заказ
        paperButtonCancelOrder = (PaperButton) findViewById(R.id.paperButtonCancelOrder);
        paperButtonCancelOrder.setOnClickListener(this);

        //прогресс диалог
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request runs; the tasks dismiss it
        // themselves.
        progressDialog.setCancelable(false);
        // Message for the reservation request; AsyncTaskCheckCar replaces it with the cancel text
        // before showing the dialog.
        progressDialog.setMessage(getResources().getString(R.string.sidebar_details_reservation) + "...");

        // The order is sent when the screen is first created. A re-created screen restores the
        // saved state instead of sending it again.
        // Cancel and status requests use the id that this request returns.
        if (savedInstanceState == null) {
            new AsyncTaskOrderReservation().execute();
        } else {
            // Restores the order id so cancel still works after re-creation, along with the result
            // text and visibility values saved in onSaveInstanceState.
            idOrderReservation = savedInstanceState.getString("reservation_id_order");
            textViewReservationText.setText(savedInstanceState.getCharSequence("reservation_text"));
            linearLayoutButtons.setVisibility(savedInstanceState.getInt("reservation_buttons_visibility"));
            cardReservation.setVisibility(savedInstanceState.getInt("reservation_card_visibility"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The visibility values are saved as the raw View constants and passed back to
        // setVisibility on restore.
        outState.putString("reservation_id_order", idOrderReservation);
        outState.putCharSequence("reservation_text", textViewReservationText.getText());
        outState.putInt("reservation_buttons_visibility", linearLayoutButtons.getVisibility());
        outState.putInt("reservation_card_visibility", cardReservation.getVisibility());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paperButtonCancelOrder: //отмена заказа
                Log.d("OptimalTaxi", "paperButtonCancelOrder clicked");

                // Cancelling starts with a status check; the actual cancel request is sent only
                // from AsyncTaskCheckCar's result.
                new AsyncTaskCheckCar().execute();
                break;
            case R.id.paperButtonMainScreen:
                finish();
                break;
        }
    }

    private class AsyncTaskCancelOrder extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; uses the order id from the reservation reply together
            // with the city and user data.
            cancelStatus = JsonClient.setCancelOrder(idOrderReservation, city, userData);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Three outcomes: no reply shows the offline message, an exact match shows the success
            // toast and closes the screen, and any other reply shows the error toast.
            if (cancelStatus != null) {
                if (cancelStatus.equals(CANCEL_CAR_RESULT)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_result_text_apply), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_result_text_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
            // Closes the dialog shown by AsyncTaskCheckCar, which left it open while this request
            // ran.
            progressDialog.dismiss();
        }
    }

    private class AsyncTaskCheckCar extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here stays open through AsyncTaskCancelOrder when the order is
            // cancelled.
            progressDialog.setMessage(getResources().getString(R.string.message_dialog_button_cancel) + "...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            statusOrderModel = JsonClient.getOrderStatus(idOrderReservation, city, userData);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (statusOrderModel != null) {
                //заказ не закрыт и машина не назначена
                if (statusOrderModel.getOrderStatusCloseReason() <= -1 && statusOrderModel.getOrderStatusCarInfo().equals("null")) {
                    Log.d("OptimalTaxi", "Car not found, canceled");
                    //отменяем заказ на сервере
                    new AsyncTaskCancelOrder().execute();
                } else {
                    Log.d("OptimalTaxi", "Car is found, need call to support");
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.call_to_support_when_cancel_order), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }
    }

    private class AsyncTaskOrderReservation extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog with the reservation message set in onCreate.
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends every field read from the intent, plus the user id from preferences (empty
            // string when absent) and the application context.
            orderInfo = JsonClient.reservationOrder(
                    reservation,
                    startStreet,
                    startBuildingNumber,
                    columnId,
                    city,
                    friendName,
                    friendPhone,
                    requiredTime,
                    comment,
                    wagon,
                    premium,
                    salon,
                    beast,
                    conditioner,
                    courier,
                    onCity,
                    terminal,
                    check,
                    routeAddressEntranceFrom,
                    clientSubCard,
                    addCost,
                    optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    userData,
                    addAddressArrayList,
                    micro,
                    coordinateDialogStartLat,
                    coordinateDialogStartLng,
                    payType,
                    flexibleTariff,
                    babyChair,
                    meetingSign,
                    willSmoke,
                    nonsmokingDriver,
                    nameBabyCair,
                    nameMeeting,
                    nameSmoke,
                    nameNonSmoking,
                    getApplicationContext(),
                    isEditAddtitionalCost,
                    newAddCost,
                    newMultiplier
                    );
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // No reply shows the offline text, an error message shows the duplicate or error text,
            // and otherwise the order id is kept.
            if (orderInfo != null) {
                if (orderInfo.getErrorMessage() != null) {
                    if (orderInfo.getErrorMessage().equals(ORDER_ID_ERROR_MESSAGE_21)) {
                        textViewReservationText.setText(getResources().getString(R.string.search_car_when_dublicat));
                    } else {
                        textViewReservationText.setText(getResources().getString(R.string.search_car_order_error) + "\n" + orderInfo.getErrorMessageText());
                    }
                } else {
                    // Only on success are the buttons shown, so cancel can be pressed only once an
                    // order id exists.
                    idOrderReservation = orderInfo.getOrderId();
                    linearLayoutButtons.setVisibility(View.VISIBLE);
                }
            } else {
                textViewReservationText.setText(getResources().getString(R.string.error_service_offline));
            }

            // The card is shown in every outcome, so the result text is always visible after the
            // request.
            cardReservation.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }

}
