/*
 * Shows an order that found no car and lets the user resend it with a higher additional cost.
 * onCreate copies the order into fields, either from the launching intent's extras or, when opened
 * from a notification, from the static copy in Constants. It also picks the stored authorization
 * that matches the pay type. onClick handles three views: the add-cost row opens a dialog that
 * puts a positive whole number into textViewAddCost, the back button closes the screen, and the
 * other button adds that displayed number to addCost, packs every field into an intent for
 * FindCarActivity and finishes. The resend reads the amount back from the text view, so the dialog
 * is the only path here that changes it.
 */
package ua.tormero.taxiclient.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liuguangqiang.ripplelayout.Point;
import com.material.widget.PaperButton;

import java.util.ArrayList;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.utils.Utils;

/**
 * Registered as the click listener of all three clickable views, so one onClick switch on the view
 * id routes every tap.
 */
public class CarNotFoundActivity extends BaseActivity implements View.OnClickListener {

    private PaperButton buttonRectangleCarNotFoundBack;
    private PaperButton paperButtonCancelOrder;
    private LinearLayout linearLayoutAddCost;
    private RelativeLayout RelativeLayoutAdditionalCost;
    private TextView textViewAddCost;

    private String startStreet;
    private String startBuildingNumber;
    private String city;
    private String columnId;
    private String requiredTime;
    private String comment;
    /**
     * cost is passed through unchanged, while addCost is a decimal string that the resend raises
     * by the entered amount, e.g. "0" plus 20 becomes "20.0".
     */
    private String cost, addCost;
    private boolean reservation;
    private boolean wagon;
    private boolean premium;
    private boolean micro;
    private boolean conditioner;
    private boolean beast;
    private boolean check;
    private boolean courier;
    private boolean salon;
    private boolean terminal;
    private boolean flexibleTariff;
    private String clientSubCard;
    /**
     * A string code: "1" and "2" select the card and bonus authorizations in onCreate, and any
     * other value, null included, selects the default one.
     */
    private String payType;
    private Point point;
    /**
     * Authorization string chosen in onCreate and sent as user_data; it is empty when the chosen
     * preference is absent.
     */
    private String userData;

    private String friendName;
    private String friendPhone;
    private boolean routeUndefined;
    private String routeAddressEntranceFrom;
    private ArrayList<AddAddress> addAddressArrayList;

    private Double coordinateDialogStartLat;
    private Double coordinateDialogStartLng;

    /**
     * False until the first resend, which sets it and also adds the entered amount to newAddCost;
     * both go to FindCarActivity.
     */
    private boolean isEditAddtitionalCost;

    /**
     * Total increase added on this screen, starting at 0.0 and sent alongside the raised addCost.
     */
    private double newAddCost;
    private double newMultiplier;

    private boolean babyChair; // Детское кресло
    private boolean meetingSign; // Встреча с табличкой
    private boolean willSmoke; // В салоне собираюсь курить
    private boolean nonsmokingDriver; // В салоне не курят

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_not_found);


        toolbarBackNewSettings(R.id.toolbar);

        textViewAddCost = (TextView) findViewById(R.id.textViewAddCost);
        linearLayoutAddCost = (LinearLayout) findViewById(R.id.linearLayoutAddCost);
        linearLayoutAddCost.setOnClickListener(this);
        buttonRectangleCarNotFoundBack = (PaperButton) findViewById(R.id.buttonRectangleCarNotFoundBack);
        buttonRectangleCarNotFoundBack.setOnClickListener(this);
        paperButtonCancelOrder = (PaperButton) findViewById(R.id.paperButtonCancelOrder);
        paperButtonCancelOrder.setOnClickListener(this);

        RelativeLayoutAdditionalCost = (RelativeLayout) findViewById(R.id.RelativeLayoutAdditionalCost);

        // The order as CarDetailActivity sends it (its keys, which differ from FindCarActivity's
        // for routeUndefined and paymentType), so that the resend repeats it.
        Bundle extras = getIntent().getExtras();
        // A missing boolean key reads as false and a missing string key as null, so a partial
        // intent yields default options rather than an error.
        reservation = extras.getBoolean("reservation");
        startStreet = extras.getString("startStreet");
        startBuildingNumber = extras.getString("startBuildingNumber");
        columnId = extras.getString("columnId");
        city = extras.getString("city");
        requiredTime = extras.getString("requiredTime");
        comment = extras.getString("comment");
        wagon = extras.getBoolean("wagon");
        premium = extras.getBoolean("premium");
        micro = extras.getBoolean("micro");
        flexibleTariff = extras.getBoolean("flexible_tariff");
        // Several fields differ from their keys (salon from baggage, beast from animal, courier
        // from courierDelivery, check from receipt); the resend writes them back under the same
        // keys.
        salon = extras.getBoolean("baggage");
        beast = extras.getBoolean("animal");
        conditioner = extras.getBoolean("conditioner");
        courier = extras.getBoolean("courierDelivery");
        routeUndefined = extras.getBoolean("routeUndefined");
        terminal = extras.getBoolean("terminal");
        check = extras.getBoolean("receipt");
        routeAddressEntranceFrom = extras.getString("routeAddressEntranceFrom");
        clientSubCard = extras.getString("clientSubCard");
        // Defaults to "0" when the key is missing, so the resend's Double.parseDouble starts from
        // zero instead of failing.
        addCost = extras.getString("addCost", "0");
        payType = extras.getString("paymentType");
        cost = extras.getString("cost");
        addAddressArrayList = getIntent().getParcelableArrayListExtra("route_add");
        friendName = extras.getString("order_friend_name");
        friendPhone = extras.getString("order_friend_phone");
        babyChair = extras.getBoolean("put_intent_order_baby_chair");
        meetingSign = extras.getBoolean("put_intent_order_meeting_sign");
        willSmoke = extras.getBoolean("put_intent_order_will_smoke");
        nonsmokingDriver = extras.getBoolean("put_intent_order_nonsmoking_driver");
        // A push carries no order: it is the one the order screens keep in Constants.
        if (extras.getBoolean("is_from_notification")) {
            // Every order field read from the extras above is overwritten here, so in this case
            // the extras only decide which source is used.
            reservation = Constants.PUT_INTENT_ORDER_COST_RESERVATION_CONST;
            startStreet = Constants.START_TRIP_STREET_CONST;
            startBuildingNumber = Constants.START_TRIP_BUILDING_NUMBER_CONST;
            columnId = Constants.PUT_INTENT_ORDER_COST_COLUMN_ID_CONST;
            city = Constants.PUT_INTENT_ORDER_COST_CITY_CONST;
            requiredTime = Constants.PUT_INTENT_ORDER_COST_TIME_CONST;
            comment = Constants.PUT_INTENT_ORDER_COST_COMMENT_CONST;
            wagon = Constants.PUT_INTENT_ORDER_COST_WAGON_CONST;
            premium = Constants.PUT_INTENT_ORDER_COST_PREMIUM_CONST;
            micro = Constants.PUT_INTENT_ORDER_COST_MICRO_CONST;
            flexibleTariff = Constants.PUT_INTENT_ORDER_COST_FLEXIBLE_TARIF_CONST;
            salon = Constants.PUT_INTENT_ORDER_COST_BAGGAGE_CONST;
            beast = Constants.PUT_INTENT_ORDER_COST_ANIMAL_CONST;
            conditioner = Constants.PUT_INTENT_ORDER_COST_CONDITIONER_CONST;
            courier = Constants.PUT_INTENT_ORDER_COST_DELIVERY_CONST;
            routeUndefined = Constants.PUT_INTENT_ORDER_COST_ROUTE_UNDEFINED_CONST;
            terminal = Constants.PUT_INTENT_ORDER_COST_TERMINAL_CONST;
            check = Constants.PUT_INTENT_ORDER_COST_RECEIPT_CONST;
            routeAddressEntranceFrom = Constants.PUT_INTENT_ORDER_COST_ENTRANCE_FROM_CONST;
            clientSubCard = Constants.PUT_INTENT_ORDER_COST_CLIENT_CARD_CONST;
            addCost = Constants.PUT_INTENT_ORDER_COST_ADD_COST_CONST;
            payType = Constants.PUT_INTENT_ORDER_COST_PAYMENT_TYPE_CONST;
            cost = Constants.PUT_INTENT_ORDER_COST_CONST;
            addAddressArrayList = Constants.PUT_INTENT_ORDER_ROUTE_ADD_CONST;
            friendName = Constants.PUT_INTENT_ORDER_FRIEND_NAME_CONST;
            friendPhone = Constants.PUT_INTENT_ORDER_FRIEND_PHONE_CONST;
            babyChair = Constants.PUT_INTENT_ORDER_BABY_CHAIR_CONST;
            meetingSign = Constants.PUT_INTENT_ORDER_MEETING_SIGN_CONST;
            willSmoke = Constants.PUT_INTENT_ORDER_WILL_SMOKE_CONST;
            nonsmokingDriver = Constants.PUT_INTENT_ORDER_NONSMOKING_DRIVER_CONST;
        }
        // The resend goes out under the stored authorization of the order's pay type (1 card, 2 bonuses).
        userData = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE).getString("1".equals(payType) ? Constants.AUTHORIZATION_DATA_PAY_CARD
                : "2".equals(payType) ? Constants.AUTHORIZATION_DATA_BONUSES_PREFS : Constants.AUTHORIZATION_DATA_PREFS, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayoutAddCost:

                // Built fresh on every tap, so the dialog opens empty and the previously applied
                // amount is not offered for editing.
                final EditText editTextAddCost = new EditText(getApplicationContext());
                editTextAddCost.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editTextAddCost.setInputType(InputType.TYPE_CLASS_PHONE);
                AlertDialog.Builder addCostBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                addCostBuilder.setTitle(R.string.add_cost_dialog_title);
                addCostBuilder.setView(editTextAddCost);
                addCostBuilder.setPositiveButton(R.string.message_dialog_button_apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field closes the dialog silently and keeps the previous amount.
                        if (!editTextAddCost.getText().toString().equals("")) {
                            int enteredCost;
                            try {
                                // Text that is not an int, including numbers past
                                // Integer.MAX_VALUE such as 99999999999, lands in the catch and
                                // counts as 0.
                                enteredCost = Integer.parseInt(editTextAddCost.getText().toString());
                            } catch (NumberFormatException ex) {
                                // Phone keyboard also allows symbols like '*' or '#'
                                enteredCost = 0;
                            }
                            // Only amounts of 1 or more are shown, e.g. "20" replaces the text,
                            // while "0" or "-5" keeps the old text and shows the invalid-cost
                            // toast.
                            if (enteredCost > 0) {
                                textViewAddCost.setText(editTextAddCost.getText().toString());
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.additional_cost_dialog_invalid_cost), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                // The cancel button only closes the dialog; the AlertDialog dismisses itself after
                // either button.
                addCostBuilder.setNegativeButton(R.string.message_dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                addCostBuilder.show();

                break;
            case R.id.buttonRectangleCarNotFoundBack:
                // Leaves the order unchanged and returns to whatever screen lies below.
                finish();
                break;
            case R.id.paperButtonCancelOrder:
                // Without a connection nothing is changed or sent, and the screen stays open.
                if (!Utils.checkConnectionOnClickButton(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.show_message_when_internet_off), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Both branches raise addCost by the displayed amount, and only the first
                        // resend also adds it to newAddCost. Example: addCost "0" and text "20"
                        // give addCost "20.0" and newAddCost 20.0.
                        if (isEditAddtitionalCost) {
                            addCost = String.valueOf(Double.parseDouble(addCost) + Integer.parseInt(textViewAddCost.getText().toString()));
                        } else {
                            // The flag is set before any parsing, so it is already true if the
                            // parse below throws and newAddCost stays unchanged.
                            isEditAddtitionalCost = true;
                            // If the text is not an int, this line throws and the next one is
                            // skipped, so addCost keeps its previous value.
                            newAddCost = newAddCost + (double) Integer.parseInt(textViewAddCost.getText().toString());
                            addCost = String.valueOf(Double.parseDouble(addCost) + Integer.parseInt(textViewAddCost.getText().toString()));
                        }
                    } catch (NumberFormatException ex) {
                        // A parse failure is only printed; the order is still resent with the
                        // unchanged addCost.
                        System.out.println("Could not parse " + ex);
                    }

                    // These extras mirror the ones read in onCreate, so FindCarActivity receives
                    // the same order with the new addCost.
                    Intent intent = new Intent(getApplicationContext(), FindCarActivity.class);
                    intent.putExtra("reservation", reservation);
                    intent.putExtra("startStreet", startStreet);
                    intent.putExtra("startBuildingNumber", startBuildingNumber);
                    intent.putExtra("columnId", columnId);
                    intent.putExtra("city", city);
                    intent.putExtra("requiredTime", requiredTime);
                    intent.putExtra("comment", comment);
                    intent.putExtra("wagon", wagon);
                    intent.putExtra("premium", premium);
                    intent.putExtra("micro", micro);
                    intent.putExtra("flexible_tariff", flexibleTariff);
                    intent.putExtra("baggage", salon);
                    intent.putExtra("animal", beast);
                    intent.putExtra("conditioner", conditioner);
                    intent.putExtra("courierDelivery", courier);
                    intent.putExtra("terminal", terminal);
                    intent.putExtra("receipt", check);
                    intent.putExtra("routeAddressEntranceFrom", routeAddressEntranceFrom);
                    intent.putExtra("clientSubCard", clientSubCard);
                    intent.putExtra("addCost", addCost);
                    intent.putExtra("cost", cost);
                    intent.putExtra("user_data", userData);
                    intent.putExtra("order_friend_name", friendName);
                    intent.putExtra("order_friend_phone", friendPhone);
                    intent.putParcelableArrayListExtra("route_add", addAddressArrayList);
                    // routeUndefined, and payType below, go out under FindCarActivity's key names
                    // rather than the ones read in onCreate.
                    intent.putExtra("order_friend_phone_to_city", routeUndefined);
                    intent.putExtra("order_coordinate_start_lat", coordinateDialogStartLat);
                    intent.putExtra("order_coordinate_start_lng", coordinateDialogStartLng);
                    intent.putExtra("order_pey_type", payType);
                    // Body Option
                    intent.putExtra("put_intent_order_baby_chair", babyChair);
                    intent.putExtra("put_intent_order_meeting_sign", meetingSign);
                    intent.putExtra("put_intent_order_will_smoke", willSmoke);
                    intent.putExtra("put_intent_order_nonsmoking_driver", nonsmokingDriver);

                    intent.putExtra("START_LOCATION", point);


                    // These three values report whether the additional cost was raised here and by
                    // how much.
                    intent.putExtra("put_intent_order_is_edit_new_add_cost", isEditAddtitionalCost);
                    intent.putExtra("put_intent_order_new_order_cost_additional", newAddCost);
                    intent.putExtra("put_intent_order_multiplier", newMultiplier);
                    startActivity(intent);
                    // Finishing removes this screen, so back navigation from the new search does
                    // not return here.
                    finish();
                }
                break;
        }
    }
}
