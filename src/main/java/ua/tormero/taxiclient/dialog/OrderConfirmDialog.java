/*
 * Shows a read-only summary of a taxi order in a dialog-styled Activity and returns whether the
 * user confirmed it. onCreate binds every view first, then getIntentData copies the launching
 * Intent's extras into fields and calls confirmData, which writes those fields into the views;
 * this order matters because confirmData touches every bound view. The start address, destination
 * or route list, time, car class, payment type, driver comment, selected services and price are
 * filled from those extras. Both buttons clear MainActivity.isHideApp and finish, but only the
 * confirm button sets RESULT_OK. The nested adapter renders the route points when there are more
 * than one.
 */
package ua.tormero.taxiclient.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;

import java.util.ArrayList;

import ua.tormero.taxiclient.MainActivity;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.model.AddAddress;

public class OrderConfirmDialog extends Activity implements View.OnClickListener {

    /**
     * Holds this Activity so it can be passed as the Context for the route adapter.
     */
    private Activity activity;
    private ImageView imageViewCloseConfirm;
    private TextView textViewConfirmOrderButton;
    private UniversalFontTextView textViewStartAddress;
    private UniversalFontTextView textViewOnCity;
    private LinearLayout linearLayoutEnd;
    private RecyclerView recycleViewAddress;
    private AddAddressAdapter addAddressAdapter;
    private TextView textViewOnTime;
    private TextView textViewCarTypeConfirm;
    private TextView textViewPayType;
    private RelativeLayout relativeLayoutCommentDriver;
    private TextView textViewDriverComment;
    private LinearLayout linearLayoutServices;
    private RelativeLayout relativeLayoutCheck;
    private RelativeLayout relativeLayoutSalon;
    private RelativeLayout relativeLayoutAnimal;
    private RelativeLayout relativeLayoutConditioner;
    private RelativeLayout relativeLayoutDelivery;
    private RelativeLayout relativeLayoutBaby;
    private RelativeLayout relativeLayoutMeeting;
    private RelativeLayout relativeLayoutSmoke;
    private RelativeLayout relativeLayoutNonSmoke;
    private TextView textViewPriceConfirm;

    /**
     * Order details copied once from the Intent extras in getIntentData; missing boolean extras
     * read as false and missing string extras as null.
     */
    private boolean reservation;
    private String startStreet;
    private String startBuildingNumber;
    private String startApartment;
    private String reservationDate;
    private String comment;
    private String addCost;
    private String cost;
    private boolean wagon;
    private boolean premium;
    private boolean micro;
    private boolean flexibleTariff;
    private boolean baggage;
    private boolean animal;
    private boolean conditioner;
    private boolean courier;
    private boolean terminal;
    private boolean check;
    private String userData;
    private boolean onCity;
    private String payType;
    private boolean babyChair;
    private boolean meetingSign;
    private boolean willSmoke;
    private boolean nonsmokingDriver;
    private String cityId;

    /**
     * Route points after the start address, read as a Parcelable list; stays null if the extra is
     * absent.
     */
    private ArrayList<AddAddress> addAddressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws,
        // so this line cannot move below the next two.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is drawn and the
        // Activity looks like a floating dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_order_confirm_new);
        activity = this;
        recycleViewAddress = findViewById(R.id.recycleViewAddress);
        // The route list neither takes focus nor handles nested scrolling itself, so scroll
        // gestures are left to its parent container.
        recycleViewAddress.setFocusable(false);
        recycleViewAddress.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManagerDeposits = new LinearLayoutManager(this);
        recycleViewAddress.setLayoutManager(layoutManagerDeposits);
        recycleViewAddress.setItemAnimator(new DefaultItemAnimator());

        imageViewCloseConfirm = findViewById(R.id.imageViewCloseConfirm);
        imageViewCloseConfirm.setOnClickListener(this);
        textViewConfirmOrderButton = findViewById(R.id.textViewConfirmOrderButton);
        textViewConfirmOrderButton.setOnClickListener(this);
        textViewStartAddress = findViewById(R.id.textViewStartAddress);
        textViewOnCity = findViewById(R.id.textViewOnCity);
        linearLayoutEnd = findViewById(R.id.linearLayoutEnd);
        textViewOnTime = findViewById(R.id.textViewOnTime);
        textViewCarTypeConfirm = findViewById(R.id.textViewCarTypeConfirm);
        textViewPayType = findViewById(R.id.textViewPayType);
        relativeLayoutCommentDriver = findViewById(R.id.relativeLayoutCommentDriver);
        textViewDriverComment = findViewById(R.id.textViewDriverComment);
        linearLayoutServices = findViewById(R.id.linearLayoutServices);
        relativeLayoutCheck = findViewById(R.id.relativeLayoutCheck);
        relativeLayoutSalon = findViewById(R.id.relativeLayoutSalon);
        relativeLayoutAnimal = findViewById(R.id.relativeLayoutAnimal);
        relativeLayoutConditioner = findViewById(R.id.relativeLayoutConditioner);
        relativeLayoutDelivery = findViewById(R.id.relativeLayoutDelivery);
        relativeLayoutBaby = findViewById(R.id.relativeLayoutBaby);
        relativeLayoutMeeting = findViewById(R.id.relativeLayoutMeeting);
        relativeLayoutSmoke = findViewById(R.id.relativeLayoutSmoke);
        relativeLayoutNonSmoke = findViewById(R.id.relativeLayoutNonSmoke);
        textViewPriceConfirm = findViewById(R.id.textViewPriceConfirm);

        // Runs last because confirmData, called from it, writes into every view found above.
        getIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getIntentData() {
        try {
            // The catch covers a null extras Bundle for this first read and falls back to an
            // immediate (non-reserved) order.
            reservation = getIntent().getExtras().getBoolean("confirm_intent_is_reservation", false);
        } catch (NullPointerException e) {
            reservation = false;
            e.printStackTrace();
        }
        startStreet = getIntent().getExtras().getString("confirm_intent_start_street_name");
        startBuildingNumber = getIntent().getExtras().getString("confirm_intent_start_builder_number");
        cityId = getIntent().getExtras().getString("confirm_intent_city_id");
        reservationDate = getIntent().getExtras().getString("confirm_intent_reservation_date");
        comment = getIntent().getExtras().getString("confirm_intent_comment");
        wagon = getIntent().getExtras().getBoolean("confirm_intent_is_wagon");
        premium = getIntent().getExtras().getBoolean("confirm_intent_is_premium");
        micro = getIntent().getExtras().getBoolean("confirm_intent_is_micro");
        flexibleTariff = getIntent().getExtras().getBoolean("confirm_intent_is_flexible_tarif");
        baggage = getIntent().getExtras().getBoolean("confirm_intent_is_baggage");
        animal = getIntent().getExtras().getBoolean("confirm_intent_is_animal");
        conditioner = getIntent().getExtras().getBoolean("confirm_intent_is_conditioner");
        courier = getIntent().getExtras().getBoolean("confirm_intent_is_delivery");
        terminal = getIntent().getExtras().getBoolean("confirm_intent_is_terminal");
        check = getIntent().getExtras().getBoolean("confirm_intent_is_receipt");
        startApartment = getIntent().getExtras().getString("confirm_intent_start_apartament");
        addCost = getIntent().getExtras().getString("confirm_intent_add_cost");
        cost = getIntent().getExtras().getString("confirm_intent_cost");
        userData = getIntent().getExtras().getString("confirm_intent_user_data");
        onCity = getIntent().getExtras().getBoolean("confirm_intent_is_oncity");
        payType = getIntent().getExtras().getString("confirm_intent_pay_type");
        babyChair = getIntent().getExtras().getBoolean("confirm_intent_is_baby_chair");
        meetingSign = getIntent().getExtras().getBoolean("confirm_intent_is_meeting_sign");
        willSmoke = getIntent().getExtras().getBoolean("confirm_intent_will_smoke");
        nonsmokingDriver = getIntent().getExtras().getBoolean("confirm_intent_nonsmoking_driver");
        // Returns null when the extra is missing, which confirmData checks before using the list.
        addAddressList = getIntent().getParcelableArrayListExtra("confirm_intent_route_add");

        // Called only after all fields are read, since confirmData renders them all in one pass.
        confirmData();
    }


    private void confirmData() {
        // String concatenation turns a null street or building number into the text "null" rather
        // than throwing.
        textViewStartAddress.setText(startStreet + " " + startBuildingNumber);

        // Destination display has three cases: a city-wide trip hides the list and shows a fixed
        // label; two or more route points fill the list and hide the single-destination row;
        // exactly one point is written into that row. A null list leaves the views as the layout
        // defines them.
        if (!onCity) {
            if (addAddressList != null) {
                // For example, three route points give a list of three rows, while one point is
                // shown as "street house" in textViewOnCity.
                if (addAddressList.size() > 1) {
                    addAddressAdapter = new AddAddressAdapter(addAddressList, activity);
                    recycleViewAddress.setAdapter(addAddressAdapter);
                    recycleViewAddress.setVisibility(View.VISIBLE);
                    linearLayoutEnd.setVisibility(View.GONE);
                } else {
                    textViewOnCity.setText(addAddressList.get(0).getAddStreetName() + " " + addAddressList.get(0).getAddHouseNumber());
                    recycleViewAddress.setVisibility(View.GONE);
                }
            }
        } else {
            recycleViewAddress.setVisibility(View.GONE);
            textViewOnCity.setText(getResources().getString(R.string.end_trip_chech_box_city));
        }

        if (reservation) {
            // Every "T" in the reservation string is replaced by a space, so a value shaped like
            // "DATEThh:mm" is shown as "DATE hh:mm".
            textViewOnTime.setText(reservationDate.replaceAll("T", " "));
        } else {
            textViewOnTime.setText(getResources().getString(R.string.tab_services_when_faster));
        }

        // These checks do not exclude each other, so a later true flag overwrites an earlier one:
        // flexible tariff beats micro, micro beats wagon, wagon beats premium. For example,
        // premium and micro both true shows the micro label.
        if (premium) {
            textViewCarTypeConfirm.setText(getResources().getString(R.string.tab_services_vehicle_class_premium));
        }
        if (wagon) {
            textViewCarTypeConfirm.setText(getResources().getString(R.string.tab_services_vehicle_class_universal));
        }
        if (micro) {
            textViewCarTypeConfirm.setText(getResources().getString(R.string.tab_services_vehicle_class_micro));
        }
        if (flexibleTariff) {
            textViewCarTypeConfirm.setText(getResources().getString(R.string.tab_services_vehicle_class_flexible_tariff));
        }

        // The default label is used only when none of the four class flags is set.
        if (!premium && !wagon && !micro && !flexibleTariff) {
            textViewCarTypeConfirm.setText(getResources().getString(R.string.welcome_screen_two_hint_one));
        }

        // Payment codes map as "0" cash, "1" card, "2" bonuses; any other string leaves the text
        // the layout already has.
        if (payType.equals("0")) {
            textViewPayType.setText(getResources().getString(R.string.tab_two_pay_type_cash));
        }
        if (payType.equals("1")) {
            textViewPayType.setText(getResources().getString(R.string.tab_two_pay_type_card));
        }
        if (payType.equals("2")) {
            textViewPayType.setText(getResources().getString(R.string.current_order_pay_bonuses));
        }

        // Null, empty and the literal text "null" all count as no comment, and in that case the
        // comment row is hidden and its text cleared.
        if (comment != null && !comment.equals("") && !comment.equals("null")) {
            textViewDriverComment.setText(comment);
            relativeLayoutCommentDriver.setVisibility(View.VISIBLE);
        } else {
            textViewDriverComment.setText("");
            relativeLayoutCommentDriver.setVisibility(View.GONE);
        }

        // Each service flag shows or hides its own row, so the visible rows match exactly the
        // options chosen for the order.
        if (check) {
            relativeLayoutCheck.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutCheck.setVisibility(View.GONE);
        }
        if (baggage) {
            relativeLayoutSalon.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutSalon.setVisibility(View.GONE);
        }
        if (animal) {
            relativeLayoutAnimal.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutAnimal.setVisibility(View.GONE);
        }
        if (conditioner) {
            relativeLayoutConditioner.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutConditioner.setVisibility(View.GONE);
        }
        if (courier) {
            relativeLayoutDelivery.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutDelivery.setVisibility(View.GONE);
        }
        if (babyChair) {
            relativeLayoutBaby.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutBaby.setVisibility(View.GONE);
        }
        if (meetingSign) {
            relativeLayoutMeeting.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutMeeting.setVisibility(View.GONE);
        }
        if (willSmoke) {
            relativeLayoutSmoke.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutSmoke.setVisibility(View.GONE);
        }
        if (nonsmokingDriver) {
            relativeLayoutNonSmoke.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutNonSmoke.setVisibility(View.GONE);
        }
        // The whole services block is hidden only when all nine flags are false; it is never set
        // visible here, so otherwise its visibility comes from the layout.
        if (!check && !baggage && !animal && !conditioner && !courier && !babyChair && !meetingSign && !willSmoke && !nonsmokingDriver) {
            linearLayoutServices.setVisibility(View.GONE);
        }
        // The cost string is displayed as received, with no formatting or currency added.
        textViewPriceConfirm.setText(cost);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon and the confirm button are registered with this listener in
        // onCreate.
        switch (v.getId()) {
            case R.id.imageViewCloseConfirm:
                // Closing resets the shared static flag in MainActivity and finishes without
                // setting a result, so the caller receives the Activity default, RESULT_CANCELED.
                MainActivity.isHideApp = false;
                finish();
                break;
            case R.id.textViewConfirmOrderButton:
                // Only this path reports RESULT_OK, which is how the caller tells a confirmed
                // order from a dismissed one; the empty Intent carries no data.
                setResult(RESULT_OK, new Intent());
                MainActivity.isHideApp = false;
                finish();
                break;
        }
    }

    /**
     * Static so it holds no reference to the enclosing Activity; it renders one row per route
     * point with its street and house number.
     */
    public static class AddAddressAdapter extends RecyclerView.Adapter<AddAddressAdapter.WalletViewHolder> {

        /**
         * The list is stored by reference, so it is the same list object the Activity passed in.
         */
        private ArrayList<AddAddress> walletsList;
        /**
         * Stored, but rows are inflated with the parent's context in onCreateViewHolder.
         */
        private Context mainContext;

        /**
         * Caches the row's street text, divider and menu icon so onBindViewHolder avoids repeated
         * view lookups.
         */
        public class WalletViewHolder extends RecyclerView.ViewHolder {
            private UniversalFontTextView universalTextViewEndStreet;
            private ImageView imageViewHorizontalDevoderEnd;
            private ImageView imageViewMenu;


            private WalletViewHolder(View view) {
                super(view);
                universalTextViewEndStreet = view.findViewById(R.id.universalTextViewEndStreet);
                imageViewHorizontalDevoderEnd = view.findViewById(R.id.imageViewHorizontalDevoderEnd);
                imageViewMenu = view.findViewById(R.id.imageViewMenu);
            }
        }


        public AddAddressAdapter(ArrayList<AddAddress> walletsList, Context mainContext) {
            this.walletsList = walletsList;
            this.mainContext = mainContext;
        }

        @Override
        public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; passing parent
            // still applies its layout params.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_address_main_item, parent, false);
            return new WalletViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(WalletViewHolder holder, int position) {
            // The local name shadows the list field; it is the single route point at this
            // position.
            final AddAddress walletsList = this.walletsList.get(position);
            holder.universalTextViewEndStreet.setText(walletsList.getAddStreetName() + " " + walletsList.getAddHouseNumber());
            // The per-row menu icon is hidden because this list is only for review and offers no
            // actions.
            holder.imageViewMenu.setVisibility(View.GONE);
            // The last item hides its bottom divider
            if (position == this.walletsList.size() - 1) {
                holder.imageViewHorizontalDevoderEnd.setVisibility(View.INVISIBLE);
            } else {
                holder.imageViewHorizontalDevoderEnd.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the stored list, so the list cannot be null once this adapter is
            // attached.
            return walletsList.size();
        }
    }
}
