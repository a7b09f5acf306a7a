/*
 * Places a taxi order, or follows one already placed, while showing a map and a pulsing ripple
 * until a car is found. In a fresh search it reads the order parameters from the launching intent
 * and submits them in AsyncCarFoundingTask. On success it shows the cost and, for non-reserved
 * orders, starts OrderServices in the foreground with trackCarSearch set. When the intent carries
 * trackCarSearch, the order is not submitted again and the order id comes from the "idOrder"
 * extra. Car updates arrive as "CarInfoUpdates" local broadcasts, and onResume reads static
 * Constants status fields; both either hand over to CarDetailActivity or show a car-not-found
 * sheet.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.android.ui.IconGenerator;
import com.liuguangqiang.ripplelayout.Point;
import com.liuguangqiang.ripplelayout.RippleLayout;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.dialog.AdditionalCostDialog;
import ua.tormero.taxiclient.dialog.FindCarCancelDialog;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.City;
import ua.tormero.taxiclient.model.OrderInfo;
import ua.tormero.taxiclient.model.OrderStatus;
import ua.tormero.taxiclient.service.OrderServices;
import ua.tormero.taxiclient.utils.Utils;
import ua.tormero.taxiclient.views.RippleBackground;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in initViews delivers the map to
 * onMapReady once it has loaded.
 */
public class FindCarActivity extends BaseActivity implements OnMapReadyCallback {

    private LinearLayout layoutBottom;
    private FindCarCancelDialog cancelDialog;
    /**
     * AsyncCancelOrderTask counts a cancel as accepted only when the server reply equals this
     * exact text; any other non-null reply is handled as a failure.
     */
    private static String CANCEL_CAR_RESULT = "order_client_cancel_result = 1";
    /**
     * Static handle to the current instance, set in initViews and returned by getInstance, so code
     * holding no reference can reach the public dialog callbacks below.
     */
    public static FindCarActivity findCarActivity;
    /**
     * Localized service labels, filled in initViews from string resources and sent to
     * JsonClient.reservationOrder next to the matching boolean flags.
     */
    private static String nameBabyCair;
    private static String nameMeeting;
    private static String nameSmoke;
    private static String nameNonSmoking;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Duration passed with every snack bar this screen shows through showSnackBar.
     */
    public static final short MED_SNACK = 3500;
    /**
     * Root view used both for snack bars and, when no START_LOCATION extra is given, for finding
     * the centre that the ripple grows from.
     */
    private static RelativeLayout activity_target;

    private RippleLayout rippleLayout;
    private RippleBackground rippleBackground;
    private UniversalFontTextView universalTextViewStartStreet;
    private ListView listViewAddress;
    private ArrayList<AddAddress> addAddressArrayList;
    private AddressAdapter addressAdapter;
    private TextView mTvSearchMessage;
    private TextView mTvOrderCost;
    /**
     * Written by AsyncTaskCheckCar on its worker thread and read in the same task's onPostExecute.
     */
    private OrderStatus statusOrderModel;
    /**
     * Reply of the cancel request, written in AsyncCancelOrderTask.doInBackground and compared
     * with CANCEL_CAR_RESULT in its onPostExecute.
     */
    private String cancelStatus;
    private RelativeLayout mOrderCancel;
    /**
     * Screen point the ripple opens from; it is also forwarded as START_LOCATION to
     * CarDetailActivity and OrderServices.
     */
    private Point point;
    private ImageView mAdditionalCost;
    private GoogleMap googleMap;
    /**
     * Pickup coordinates. Bundle.getDouble yields 0.0 when the key is absent, so onMapReady treats
     * zero as "not given" and getCityLocationAsyncTask may replace both values with the saved
     * city's centre.
     */
    private Double coordinateDialogStartLat;
    private Double coordinateDialogStartLng;
    /**
     * When true, AsyncCarFoundingTask does not call startService after the order is created.
     */
    private boolean reservation;
    private List<City> citiesList;
    private String startStreet;
    private String endStreet;
    private String startBuildingNumber;
    private String endBuildingNumber;
    private String columnId;
    private String city;
    private String requiredTime;
    private String comment;
    private boolean wagon;
    private boolean premium;
    private boolean micro;
    private boolean salon;
    private boolean beast;
    private boolean conditioner;
    private boolean courier;
    private boolean terminal;
    private boolean check;
    private String routeAddressEntranceFrom;
    private String clientSubCard;
    private String friendName;
    private String friendPhone;
    private boolean flexibleTariff;
    private boolean babyChair;
    private boolean meetingSign;
    private boolean willSmoke;
    private boolean nonsmokingDriver;
    private String addCost;
    private SharedPreferences optimalTaxiPreferences;
    private SharedPreferences.Editor editPreferences;
    private String userData;
    private Marker mSearchCarMarker;
    /**
     * True when the launching intent carries trackCarSearch; the order is then not submitted
     * again, and the status, cancel and extra-cost tasks take the order id from the "idOrder"
     * extra instead of orderInfo.
     */
    private boolean mTrackCarSearch;

    private String orderIsArchive;

    private FirebaseAnalytics mFirebaseAnalytics;
    private String orderCurrency;
    private String driverPhone;
    private Activity activity;
    private String carInfo;
    private String orderCost;
    private String closeReason;
    /**
     * Result of reservationOrder. It stays null until AsyncCarFoundingTask finishes, which is why
     * the cancel and extra-cost buttons check it before acting.
     */
    private OrderInfo orderInfo;
    private String cost;
    private String payType;
    private boolean onCity;
    /**
     * Extra-cost settings from the previous screen, passed unchanged to reservationOrder; tracking
     * mode fixes them in initViews.
     */
    private boolean isEditAddtitionalCost;
    private double newAddCost;
    private double newMultiplier;
    /**
     * Current total cost shown in mTvOrderCost. onActivityResult updates it by removing the old
     * extra cost and adding the new one.
     */
    private Double mCostService;
    /**
     * Marks that the cost chosen in AdditionalCostDialog equals the preset new additional cost; it
     * is passed back to the dialog on its next launch.
     */
    private boolean mIsNewCost;
    private RelativeLayout mPayType, mCommentDriver, mCarType;
    private TextView mTvCarTypeConfirm, mTvPayType, mTvDriverComment;
    ImageView mIvCarTypeConfirm, mIvPayType, mIvDriverComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before toolBarInitialize and initViews, because both look up
        // views by id.
        setContentView(R.layout.activity_find_new);
        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutFindScreen, R.id.navigationViewFindScreen, true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        // The launching intent must carry extras: getExtras() is dereferenced directly here and
        // for every read below.
        mTrackCarSearch = getIntent().getExtras().getBoolean("trackCarSearch", false);
        // Reset on entry. onClickPositiveButton and AsyncCancelOrderTask set it to true and set it
        // back to false when the cancel fails.
        Constants.SHOW_CAR_NOT_FOUND_ACTIVITY = false;
        findCarActivity = FindCarActivity.this;
        activity = FindCarActivity.this;
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
        rippleLayout = (RippleLayout) findViewById(R.id.ripple);
        activity_target = (RelativeLayout) findViewById(R.id.activity_target);
        rippleLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        universalTextViewStartStreet = (UniversalFontTextView) findViewById(R.id.universalTextViewStartStreet);
        universalTextViewStartStreet.setSelected(true);
        listViewAddress = (ListView) findViewById(R.id.listViewAddress);

        mTvOrderCost = (TextView) findViewById(R.id.tvOrderCost);
        mOrderCancel = (RelativeLayout) findViewById(R.id.orderCancel);
        mTvSearchMessage = (TextView) findViewById(R.id.textViewSearchMessage);
        mAdditionalCost = (ImageView) findViewById(R.id.additionalCost);
        rippleBackground = (RippleBackground) findViewById(R.id.contentRippleBackground);

        mTvCarTypeConfirm = (TextView) findViewById(R.id.textViewCarTypeConfirm);
        mTvPayType = (TextView) findViewById(R.id.textViewPayType);
        mTvDriverComment = (TextView) findViewById(R.id.textViewDriverComment);

        mIvCarTypeConfirm = (ImageView) findViewById(R.id.imageViewCarType);
        mIvPayType = (ImageView) findViewById(R.id.imageViewPayTypeIcon);
        mIvDriverComment = (ImageView) findViewById(R.id.imageViewDriverComment);

        mPayType = (RelativeLayout) findViewById(R.id.relativeLayoutPayType);
        mCommentDriver = (RelativeLayout) findViewById(R.id.relativeLayoutCommentDriver);
        mCarType = (RelativeLayout) findViewById(R.id.relativeLayoutCarType);

        // In a fresh search, cancelling needs a server order id. A null id, an empty id or the
        // text "null" all count as missing. Tracking mode skips this check because its id comes
        // from the "idOrder" extra.
        mOrderCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if ((orderInfo == null || orderInfo.getOrderId() == null || orderInfo.getOrderId().equals("") || orderInfo.getOrderId().equals("null")) && mTrackCarSearch == false) {
                    showSnackBar(getResources().getString(R.string.error_service_offline),activity_target,MED_SNACK);
                } else {
                    showCancelDialog();
                }
            }
        });
        // Uses the same guard as the cancel button: the extra-cost dialog opens only once an order
        // id exists or in tracking mode.
        mAdditionalCost.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if ((orderInfo == null || orderInfo.getOrderId() == null || orderInfo.getOrderId().equals("") || orderInfo.getOrderId().equals("null")) && mTrackCarSearch == false) {
                    showSnackBar(getResources().getString(R.string.error_service_offline),activity_target,MED_SNACK);
                } else {
                    showAdditionalCostDialog();
                }
            }
        });

        userData = getIntent().getExtras().getString("user_data", "");
        // The opened state starts the entry animation hook. The closed state is reached after
        // onBackPressed calls rippleLayout.back(); it finishes the activity with no window
        // transition, so the ripple itself serves as the exit animation.
        rippleLayout.setOnStateChangedListener(new RippleLayout.OnStateChangedListener() {
            @Override
            public void onOpened() {
                startIntoAnimation();
            }

            @Override
            public void onClosed() {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // The listener removes itself first so it runs only once, on the first frame after layout,
        // when activity_target has real size and screen position.
        rippleLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rippleLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                // START_LOCATION is the point the ripple grows from. Without it, the centre of
                // activity_target is used, moved up by 25dp; it is taken here, once layout has
                // sized activity_target.
                if (getIntent().getExtras().getParcelable("START_LOCATION") != null) {
                    point = getIntent().getExtras().getParcelable("START_LOCATION");
                } else {
                    //calculate center for start searching circle
                    int[] location = new int[] { 0, 0 };
                    activity_target.getLocationOnScreen(location);
                    // Example: at density 2.0, dip2px gives (int)(25*2+0.5) = 50, so the centre is
                    // raised by 50 px.
                    location[1] -= dip2px(FindCarActivity.this, 25);
                    // Example: a target at screen (0,100) with size 1080x1500 becomes y = 100-50 =
                    // 50, which gives the point (540, 800).
                    point = new Point(location[0] + activity_target.getWidth() / 2,
                            location[1] + activity_target.getHeight() / 2);
                }
                // A NullPointerException from start is logged to Crashlytics, together with the
                // point and the finishing state, instead of crashing the screen.
                try {
                    rippleLayout.start(point);
                }catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    Crashlytics.log("point = " + point + "; isFinishing = " + isFinishing() + ";");
                }
                // Returning true lets this first frame draw as normal.
                return true;
            }
        });

        layoutBottom = (LinearLayout) findViewById(R.id.bottom_sheet_find_car);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; camera moves and the pickup marker wait for onMapReady.
        mapFragment.getMapAsync(this);

        reservation = getIntent().getExtras().getBoolean("reservation");
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
        startStreet = getIntent().getExtras().getString("startStreet");
        startBuildingNumber = getIntent().getExtras().getString("startBuildingNumber");
        columnId = getIntent().getExtras().getString("columnId");
        city = getIntent().getExtras().getString("city");
        comment = getIntent().getExtras().getString("comment");
        routeAddressEntranceFrom = getIntent().getExtras().getString("routeAddressEntranceFrom");
        clientSubCard = getIntent().getExtras().getString("clientSubCard");
        payType = getIntent().getExtras().getString("order_pey_type");

        // Labels are resolved here, on the UI thread, so that AsyncCarFoundingTask can send them
        // without touching resources.
        nameBabyCair = getResources().getString(R.string.check_box_services_baby_chair);
        nameMeeting = getResources().getString(R.string.check_box_services_meeting_with_sign);
        nameSmoke = getResources().getString(R.string.radio_button_servvises_will_smoke);
        nameNonSmoking = getResources().getString(R.string.radio_button_servvises_nonsmoking_driver);

        // The Bundle reads give 0.0 for missing keys, and the result is autoboxed into the Double
        // fields. That zero is the "no pickup" value onMapReady checks for.
        coordinateDialogStartLat = getIntent().getExtras().getDouble("order_coordinate_start_lat");
        coordinateDialogStartLng = getIntent().getExtras().getDouble("order_coordinate_start_lng");

        requiredTime = getIntent().getExtras().getString("requiredTime");

        wagon = getIntent().getExtras().getBoolean("wagon");
        premium = getIntent().getExtras().getBoolean("premium");
        micro = getIntent().getExtras().getBoolean("micro");
        salon = getIntent().getExtras().getBoolean("baggage");
        beast = getIntent().getExtras().getBoolean("animal");
        conditioner = getIntent().getExtras().getBoolean("conditioner");
        courier = getIntent().getExtras().getBoolean("courierDelivery");
        terminal = getIntent().getExtras().getBoolean("terminal");
        check = getIntent().getExtras().getBoolean("receipt");
        friendName = getIntent().getExtras().getString("order_friend_name");
        friendPhone = getIntent().getExtras().getString("order_friend_phone");

        // Fresh search reads the cost and the extra cost as strings along with the service flags.
        // Tracking mode reads both costs as doubles and fixes the new-cost fields. The flexible
        // tariff and the chair, sign and smoking flags then keep their default false.
        if(!mTrackCarSearch){
            addCost = getIntent().getExtras().getString("addCost");
            flexibleTariff = getIntent().getExtras().getBoolean("flexible_tariff");
            babyChair = getIntent().getExtras().getBoolean("put_intent_order_baby_chair");
            meetingSign = getIntent().getExtras().getBoolean("put_intent_order_meeting_sign");
            willSmoke = getIntent().getExtras().getBoolean("put_intent_order_will_smoke");
            nonsmokingDriver = getIntent().getExtras().getBoolean("put_intent_order_nonsmoking_driver");
            onCity = getIntent().getExtras().getBoolean("order_friend_phone_to_city");
            cost = getIntent().getExtras().getString("cost");
            isEditAddtitionalCost = getIntent().getExtras().getBoolean("put_intent_order_is_edit_new_add_cost");
            newAddCost = getIntent().getExtras().getDouble("put_intent_order_new_order_cost_additional");
            mCostService = getIntent().getDoubleExtra("intent_additional_cost_price_dialog",0);
            mIsNewCost = getIntent().getBooleanExtra("intent_additional_cost_is_new_cost",false);
            newMultiplier = getIntent().getExtras().getDouble("put_intent_order_multiplier");
            if(getIntent().getExtras().getString("cost") != null){
                // Every "null" substring is removed from the displayed cost; for example,
                // "120null" becomes "120".
                mTvOrderCost.setText(getIntent().getExtras().getString("cost").replaceAll("null",""));
            }
        }else{
            // Tracking mode formats the doubles with String.valueOf. For example, cost 120.0 with
            // currency " X" shows "120.0 X". When no currency extra is present, the static
            // Constants.CURRENCY is used.
            addCost = String.valueOf(getIntent().getExtras().getDouble("addCost"));
            cost = String.valueOf(getIntent().getExtras().getDouble("cost"));
            mTvOrderCost.setText(cost + getIntent().getExtras().getString("currency", Constants.CURRENCY));
            newAddCost = 0.0;
            newMultiplier = 0.0;
            mIsNewCost = false;
            isEditAddtitionalCost = true;
            // The running total for extra-cost edits starts at the tracked order's cost, or at 0
            // when the extra is absent.
            mCostService= getIntent().getDoubleExtra("cost",0);
        }
        if (startStreet != null) {
            universalTextViewStartStreet.setText(startStreet + " " + startBuildingNumber);
        }

        // The list is only adapted when it is present and non-empty; otherwise listViewAddress
        // keeps no adapter.
        if (getIntent().getSerializableExtra("route_add") != null) {
            addAddressArrayList = getIntent().getParcelableArrayListExtra("route_add");

            if (addAddressArrayList != null && addAddressArrayList.size() > 0) {
                addressAdapter = new AddressAdapter(activity, R.layout.list_view_address_item, addAddressArrayList);
                listViewAddress.setAdapter(addressAdapter);
            }
        }

        // The three checks compare userData with three stored authorization strings. Each match
        // overwrites the previous text and icon, so if several match, the last (cash) wins. If
        // none match, the row keeps its layout visibility.
        if(userData.equals(optimalTaxiPreferences.getString("authorization_data_bonuses_prefs", ""))){
            mTvPayType.setText(getString(R.string.current_order_pay_bonuses));
            mIvPayType.setImageResource(R.drawable.bonuses_gray);
            mPayType.setVisibility(View.VISIBLE);
        }
        if(userData.equals(optimalTaxiPreferences.getString("authorization_data_pay_card", ""))){
            mTvPayType.setText(getString(R.string.tab_two_pay_type_card));
            mIvPayType.setImageResource(R.drawable.card_gray);
            mPayType.setVisibility(View.VISIBLE);
        }
        if(userData.equals(optimalTaxiPreferences.getString("authorization_data_prefs", ""))){
            mTvPayType.setText(getString(R.string.tab_two_pay_type_cash));
            mIvPayType.setImageResource(R.drawable.cash_gray);
            mPayType.setVisibility(View.VISIBLE);
        }

        // The class flags are tested in order premium, wagon, micro, so a later true flag
        // overwrites the label. The default label is used only when no class flag and no flexible
        // tariff is set.
        if(premium){
            mTvCarTypeConfirm.setText(getResources().getString(R.string.tab_services_vehicle_class_premium));
            mCarType.setVisibility(View.VISIBLE);
        }
        if(wagon){
            mTvCarTypeConfirm.setText(getResources().getString(R.string.tab_services_vehicle_class_universal));
            mCarType.setVisibility(View.VISIBLE);
        }
        if(micro){
            mTvCarTypeConfirm.setText(getResources().getString(R.string.tab_services_vehicle_class_micro));
            mCarType.setVisibility(View.VISIBLE);
        }
        if(!premium && !wagon && !micro && !flexibleTariff){
            mTvCarTypeConfirm.setText(getResources().getString(R.string.welcome_screen_two_hint_one));
            mCarType.setVisibility(View.VISIBLE);
        }

        // The comment row appears only for a real comment: null, empty and the text "null" are all
        // skipped.
        if(comment != null && !comment.equals("") && !comment.equals("null")){
            mTvDriverComment.setText(comment);
            mCommentDriver.setVisibility(View.VISIBLE);
        }

        // In a fresh search, the flexible tariff label overrides any class label set above, and
        // then the order is submitted. Tracking mode submits nothing.
        if(!mTrackCarSearch){
            if(flexibleTariff){
                mTvCarTypeConfirm.setText(getResources().getString(R.string.tab_services_vehicle_class_flexible_tariff));
                mCarType.setVisibility(View.VISIBLE);
            }
            new AsyncCarFoundingTask().execute();
        }

        // Registered here and unregistered in onDestroy, so updates arrive for the whole lifetime
        // of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(OrderInfoReceiver, new IntentFilter("CarInfoUpdates"));
    }

    /**
     * Handles "CarInfoUpdates". It hands over to CarDetailActivity when car info is real and the
     * close reason is "-1", or when car info is non-null, the close reason is "0" and the order is
     * archived. Every other update shows the car-not-found sheet. closeReason is dereferenced, so
     * each broadcast must carry it.
     */
    private BroadcastReceiver OrderInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("OptimalTaxi", "Start screen from FindCarActivity");

            String orderId = intent.getStringExtra("receiver_dispatching_order_uid");
            carInfo = intent.getStringExtra("receiver_order_car_info");
            orderCost = intent.getStringExtra("receiver_order_cost");
            driverPhone = intent.getStringExtra("receiver_driver_phone");
            closeReason = intent.getStringExtra("receiver_close_reason");
            orderIsArchive = intent.getStringExtra("receiver_order_is_archive");
            String time = intent.getStringExtra("receiver_required_time");

            // Example: car info "null" with close reason "-1" fails this test and also the next
            // one, so the car-not-found sheet is shown.
            if (carInfo != null && !carInfo.equals("") && !carInfo.equals("null") && closeReason.equals("-1")) {
                Intent activityIntent = new Intent(context, CarDetailActivity.class);
                activityIntent.putExtra("dispatching_order_uid", orderId);
                activityIntent.putExtra("order_car_info", carInfo);
                activityIntent.putExtra("driver_phone", driverPhone);
                activityIntent.putExtra("order_cost", orderCost);
                activityIntent.putExtra("currency", orderCurrency);
                activityIntent.putExtra("address_in_lat", coordinateDialogStartLat);
                activityIntent.putExtra("address_in_lng", coordinateDialogStartLng);
                activityIntent.putExtra("requiredTime", time);
                activityIntent.putExtra("fnd_car_activity_user_data", userData);
                activityIntent.putExtra("fnd_car_activity_start_street_name", startStreet + " " + startBuildingNumber);
                activityIntent.putParcelableArrayListExtra("route_add", addAddressArrayList);
                activityIntent.putExtra("START_LOCATION", point);
                activityIntent.putExtra("is_from_notification", false);
                // CLEAR_TOP removes activities above an existing CarDetailActivity; this screen
                // then finishes itself.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(activityIntent);
                FindCarActivity.this.finish();
            } else if (carInfo != null && closeReason.equals("0") && orderIsArchive.equals("true")) {
                Intent activityIntent = new Intent(context, CarDetailActivity.class);
                activityIntent.putExtra("dispatching_order_uid", orderId);
                activityIntent.putExtra("order_car_info", carInfo);
                activityIntent.putExtra("driver_phone", driverPhone);
                activityIntent.putExtra("order_cost", orderCost);
                activityIntent.putExtra("currency", orderCurrency);
                activityIntent.putExtra("address_in_lat", coordinateDialogStartLat);
                activityIntent.putExtra("address_in_lng", coordinateDialogStartLng);
                activityIntent.putExtra("requiredTime", time);
                activityIntent.putExtra("START_LOCATION", point);
                activityIntent.putExtra("fnd_car_activity_user_data", userData);
                activityIntent.putExtra("fnd_car_activity_start_street_name", startStreet + " " + startBuildingNumber);
                activityIntent.putParcelableArrayListExtra("route_add", addAddressArrayList);
                activityIntent.putExtra("is_from_notification", false);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(activityIntent);
                FindCarActivity.this.finish();
            } else {
                showCarNotFindDialog();
            }

            // Runs after every update, including after finish() has been requested, so Constants
            // always holds the latest order parameters.
            saveToConstant();
        }
    };

    @Override
    public void onBackPressed() {
        // While the ripple can go back, a press is acted on only once its opening animation has
        // ended; presses during the animation are ignored. After a 300 ms delay, back() closes the
        // ripple, and onClosed finishes the activity.
        if (rippleLayout.canBack()) {
            if (rippleLayout.isAnimationEnd()) {
                startOutAnimation();
                rippleLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rippleLayout.back();
                    }
                }, 300);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        FindCarActivity.this.googleMap = googleMap;
        // Scrolling is disabled so the map stays centred on the pickup point behind the pulse.
        googleMap.getUiSettings().setScrollGesturesEnabled(false);

        // Non-zero pickup coordinates centre the map at zoom 14 with a pickup marker anchored at
        // its middle. Zero or missing coordinates fall back to the saved city.
        if (coordinateDialogStartLat != null && coordinateDialogStartLng != null && coordinateDialogStartLat != 0 && coordinateDialogStartLng != 0) {
            LatLng coordinates = new LatLng(coordinateDialogStartLat, coordinateDialogStartLng);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 14f));

            // Any earlier marker is removed first, so only one search marker is ever on the map.
            if (mSearchCarMarker != null) {
                mSearchCarMarker.remove();
            }
            mSearchCarMarker = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address_new))
                    .position(coordinates).anchor(0.5f, 0.5f));

            if (rippleBackground != null && !rippleBackground.isRippleAnimationRunning()) {
                rippleBackground.startRippleAnimation();
            }

        } else {

            getCityLocationAsyncTask getCityLocationAsyncTask = new getCityLocationAsyncTask();
            getCityLocationAsyncTask.execute();
        }
    }

    /**
     * Loads the city list in the background and picks the city whose id equals the saved
     * USER_CITY. If that city has non-zero coordinates, it centres the map there, starts the pulse
     * and stores the coordinates as the pickup point used later by reservationOrder and
     * startService.
     */
    private class getCityLocationAsyncTask extends AsyncTask<Void, Void, Void> {

        private double latitude;
        private double longitude;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // citiesList is a field of the activity, written on the worker thread and read in
            // onPostExecute.
            citiesList = JsonClient.getCities("", activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            String lastCity;
            if(citiesList != null && citiesList.size() > 0) {
                lastCity = optimalTaxiPreferences.getString(Constants.USER_CITY, "");

                // The first city with a matching id wins. With no match, latitude and longitude
                // keep their default 0, and nothing below runs.
                for (City city : citiesList) {
                    if(city.getIdCity().equals(lastCity)) {
                        longitude = city.getLongitudeCity();
                        latitude = city.getLatitudeCity();
                        break;
                    }
                }

                // Zero again means "unknown"; a city with a zero coordinate is treated as not
                // found.
                if(longitude != 0 && latitude != 0) {
                    LatLng coordinates = new LatLng(latitude, longitude);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 14f));
                    if (rippleBackground != null && !rippleBackground.isRippleAnimationRunning()) {
                        rippleBackground.startRippleAnimation();
                    }

                    // Writing back here means the order request and the service start use the city
                    // centre when no pickup point was given.
                    coordinateDialogStartLat = latitude;
                    coordinateDialogStartLng = longitude;
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The pulse is stopped in onPause and onStop, so it is restarted on every return to the
        // foreground.
        if (rippleBackground != null && !rippleBackground.isRippleAnimationRunning()){
            rippleBackground.startRippleAnimation();
        }
        // Static order state decides what happens on return. Empty means no news. "-1" while
        // searching keeps the screen. "-1" with CarFound or Running opens car details. "0" or "8"
        // means success, "2" shows the car-not-found sheet, "1" means cancelled, and "3"–"7" or
        // "9" mean an error. Any other value does nothing.
        if (!Constants.CLOSE_REASON.equals("")) {
            if (Constants.CLOSE_REASON.equals("-1") && Constants.EXECUTION_STATUS.equals("SearchesForCar")) {
                // An order still searching leaves the screen as it is; none of the later checks
                // run.
                return;
            } else if (Constants.CLOSE_REASON.equals("-1") &&
                    (Constants.EXECUTION_STATUS.equals("CarFound") || Constants.EXECUTION_STATUS.equals("Running"))) {
                // Car details are rebuilt from the static Constants fields, because no broadcast
                // data is available at this point.
                Intent activityIntent = new Intent(this, CarDetailActivity.class);
                activityIntent.putExtra("dispatching_order_uid", Constants.ORDER_ID);
                activityIntent.putExtra("order_car_info", Constants.ORDER_CAR_INFO);
                activityIntent.putExtra("driver_phone", Constants.DRIVER_PHONE);
                activityIntent.putExtra("currency", Constants.CURRENCY);
                activityIntent.putExtra("requiredTime", Constants.REQUIRED_TIME);
                activityIntent.putExtra("fnd_car_activity_start_street_name", startStreet + " " + startBuildingNumber);
                activityIntent.putParcelableArrayListExtra("route_add", addAddressArrayList);
                activityIntent.putExtra("is_from_notification", false);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(activityIntent);
                finish();

            }
            // These checks run even after the hand-over above, but a close reason of "-1" matches
            // none of them, so only one branch ever acts.
            if (Constants.CLOSE_REASON.equals("0") || Constants.CLOSE_REASON.equals("8")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.order_is_succesfull_text), Toast.LENGTH_LONG).show();
                finish();
            }
            if (Constants.CLOSE_REASON.equals("2")) {
                showCarNotFindDialog();
            }
            if (Constants.CLOSE_REASON.equals("1")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_cancel_order_text), Toast.LENGTH_LONG).show();
                finish();
            }
            if (Constants.CLOSE_REASON.equals("3") || Constants.CLOSE_REASON.equals("4")
                    || Constants.CLOSE_REASON.equals("5") || Constants.CLOSE_REASON.equals("6")
                    || Constants.CLOSE_REASON.equals("7") || Constants.CLOSE_REASON.equals("9")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.order_error_text), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (rippleBackground != null && rippleBackground.isRippleAnimationRunning()){
            rippleBackground.stopRippleAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping in both onPause and onStop keeps the pulse off whenever the screen is not in
        // the foreground; onResume restarts it.
        if (rippleBackground != null && rippleBackground.isRippleAnimationRunning()){
            rippleBackground.stopRippleAnimation();
        }
    }

    /**
     * Non-cancellable error dialog. Its only button finishes the activity, so a failed order
     * submission always leaves this screen.
     */
    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder build = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        build.setCancelable(false);
        build.setTitle(getResources().getString(R.string.message_dialog_no_address_title));
        build.setMessage(getResources().getString(R.string.order_error_title) + " " + errorMessage);
        build.setPositiveButton(R.string.user_addresses_dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FindCarActivity.this.finish();
            }
        });
        build.show();
    }

    /**
     * The dialog is kept in cancelDialog so that onClickPositiveButton and onClickNegativeButton
     * can dismiss it. Both therefore need this method to have run first.
     */
    private void showCancelDialog() {
        FragmentManager fm = getSupportFragmentManager();
        cancelDialog = FindCarCancelDialog.newInstance();
        cancelDialog.show(fm, "fmCancelDialog");
    }

    /**
     * The flags are set before the status check starts. The screen stays open until the check
     * and any cancel request report back.
     */
    public void onClickPositiveButton() {
        Constants.SHOW_CAR_NOT_FOUND = false;
        Constants.SHOW_CAR_NOT_FOUND_ACTIVITY = true;
        cancelDialog.dismiss();
        // The order is not cancelled directly. AsyncTaskCheckCar first confirms that no car has
        // been assigned.
        new AsyncTaskCheckCar().execute();
    }

    public void onClickNegativeButton() {
        cancelDialog.dismiss();
    }

    /**
     * onShowDialog and onDismissDialog pause and resume the pulse while a dialog covers the
     * screen; each checks the running state first, so repeated calls do nothing.
     */
    public void onShowDialog() {
        if (rippleBackground != null && rippleBackground.isRippleAnimationRunning()){
            rippleBackground.stopRippleAnimation();
        }
    }

    public void onDismissDialog() {
        if (rippleBackground != null && !rippleBackground.isRippleAnimationRunning()){
            rippleBackground.startRippleAnimation();
        }
    }

    /**
     * Non-cancellable bottom sheet. Refresh submits the order again through AsyncCarFoundingTask,
     * while re-search and close finish the screen. While the sheet shows, the bottom panel and the
     * search message are hidden and the pulse stops. Dismissing it, including before a refresh,
     * restores all three.
     */
    private void showCarNotFindDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        view.findViewById(R.id.buttonRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                new AsyncCarFoundingTask().execute();
            }
        });
        view.findViewById(R.id.buttonReSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                FindCarActivity.this.finish();
            }
        });
        view.findViewById(R.id.textViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                FindCarActivity.this.finish();
            }
        });

        // The sheet is assigned here before show(), so mBottomSheetDialog is set before any of the
        // button listeners above can run.
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.CustomBottomSheetStyle);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.setCanceledOnTouchOutside(false);
        mBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                layoutBottom.setVisibility(View.GONE);
                mTvSearchMessage.setVisibility(View.GONE);
                if (rippleBackground != null && rippleBackground.isRippleAnimationRunning()) {
                    rippleBackground.stopRippleAnimation();
                }
            }
        });
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                layoutBottom.setVisibility(View.VISIBLE);
                mTvSearchMessage.setVisibility(View.VISIBLE);
                if (rippleBackground != null && !rippleBackground.isRippleAnimationRunning()) {
                    rippleBackground.startRippleAnimation();
                }
            }
        });
        mBottomSheetDialog.show();
    }

    /**
     * Looks up the order status and cancels only when the close reason is -1 or lower and car info
     * is the text "null". Otherwise a car is already involved and the user is told to call
     * support. A null status means the service could not be reached.
     */
    private class AsyncTaskCheckCar extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            statusOrderModel = JsonClient.getOrderStatus(mTrackCarSearch ? getIntent().getStringExtra("idOrder") : orderInfo.getOrderId(), city, userData);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (statusOrderModel != null) {
                // getOrderStatusCarInfo() is dereferenced, so the status model must carry car info
                // text whenever it is not null.
                if (statusOrderModel.getOrderStatusCloseReason() <= -1 && statusOrderModel.getOrderStatusCarInfo().equals("null")) {
                    Log.d("OptimalTaxi", "Car not found, canceled");
                    new AsyncCancelOrderTask().execute();
                } else {
                    Log.d("OptimalTaxi", "Car is found, need call to support");
                    showSnackBar(getResources().getString(R.string.call_to_support_when_cancel_order),activity_target,MED_SNACK);
                }
            } else {
                showSnackBar(getResources().getString(R.string.error_service_offline),activity_target,MED_SNACK);
            }
        }
    }

    /**
     * Sends the cancel request. The flags are set before the call so that "car not found" handling
     * stays off while it runs. An exact CANCEL_CAR_RESULT reply shows a toast and finishes. Any
     * other reply, or none, restores the flags and shows a snack bar.
     */
    private class AsyncCancelOrderTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Constants.SHOW_CAR_NOT_FOUND = false;
            Constants.SHOW_CAR_NOT_FOUND_ACTIVITY = true;
            cancelStatus = JsonClient.setCancelOrder(mTrackCarSearch ? getIntent().getStringExtra("idOrder") : orderInfo.getOrderId(), city, userData);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (cancelStatus != null) {
                if (cancelStatus.equals(CANCEL_CAR_RESULT)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.message_result_text_apply), Toast.LENGTH_LONG).show();
                    FindCarActivity.this.finish();
                } else {
                    Constants.SHOW_CAR_NOT_FOUND = true;
                    Constants.SHOW_CAR_NOT_FOUND_ACTIVITY = false;
                    showSnackBar(getResources().getString(R.string.message_result_text_error),activity_target,MED_SNACK);
                }
            } else {
                Constants.SHOW_CAR_NOT_FOUND = true;
                Constants.SHOW_CAR_NOT_FOUND_ACTIVITY = false;
                showSnackBar(getResources().getString(R.string.error_service_offline),activity_target,MED_SNACK);
            }
        }
    }

    /**
     * Submits the order with all intent fields. A null result, an error message or a missing order
     * id each show the error dialog, but only while the activity still exists. The weak reference
     * avoids keeping a destroyed activity alive just for that check.
     */
    private class AsyncCarFoundingTask extends AsyncTask<Void, Void, Void> {

        WeakReference<Context> weakActivity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The reference is taken on the UI thread before the request starts, so onPostExecute
            // can tell whether the activity has been destroyed since then.
            weakActivity = new WeakReference<Context>(FindCarActivity.this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            orderInfo = JsonClient.reservationOrder(reservation, startStreet, startBuildingNumber, columnId, city, friendName, friendPhone, requiredTime, comment,
                    wagon, premium, salon, beast, conditioner, courier, onCity, terminal, check, routeAddressEntranceFrom, clientSubCard, addCost, optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    userData, addAddressArrayList, micro, coordinateDialogStartLat, coordinateDialogStartLng, payType,flexibleTariff,babyChair,meetingSign,
                    willSmoke,nonsmokingDriver,nameBabyCair,nameMeeting,nameSmoke,nameNonSmoking, getApplicationContext(),isEditAddtitionalCost,newAddCost,newMultiplier);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (orderInfo != null) {
                if (orderInfo.getErrorMessage() != null) {
                    if (weakActivity.get() != null && !((FindCarActivity) weakActivity.get()).isActivityDestroyed()) {
                        showErrorDialog(orderInfo.getErrorMessageText());
                    }
                } else if (orderInfo.getOrderId() == null) {
                    if (weakActivity.get() != null && !((FindCarActivity) weakActivity.get()).isActivityDestroyed()) {
                        showErrorDialog(getResources().getString(R.string.error_service_offline));
                    }
                } else {
                    // The order currency is also stored in the static Constants.CURRENCY, which
                    // tracking mode and onResume read.
                    orderCurrency = orderInfo.getCurrency();
                    Constants.CURRENCY = orderCurrency;
                    cost=orderInfo.getOrderCost();
                    // The cost must be numeric text. For example, "120" is shown as "120.0 X" and
                    // becomes the running total for later extra-cost edits.
                    mTvOrderCost.setText(Double.valueOf(cost) + " " + orderCurrency);
                    mCostService=Double.valueOf(cost);

                    if (!reservation) {
                        // Reserved orders start no tracking service; immediate orders start
                        // OrderServices so tracking continues outside this screen.
                        startService(orderInfo);
                    }

                    LatLng coordinates = new LatLng(coordinateDialogStartLat, coordinateDialogStartLng);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 14f));

                    editPreferences = optimalTaxiPreferences.edit();
                    editPreferences.putString("start_trip_coordinate_lat", "" + orderInfo.getLatitudeIn());
                    editPreferences.putString("start_trip_coordinate_lng", "" + orderInfo.getLongitudeIn());
                    // commit() writes the server's pickup coordinates synchronously before the
                    // analytics event is sent.
                    editPreferences.commit();

                    sendEcomerceEventAddToCart();
                }
            } else {
                if (weakActivity.get() != null && !((FindCarActivity) weakActivity.get()).isActivityDestroyed()) {
                    showErrorDialog(getResources().getString(R.string.error_service_offline));
                }
            }
        }
    }

    /**
     * Opens AdditionalCostDialog as an activity for result with request code 17, passing the
     * current extra cost, the total and the new-cost flag. Minimum and maximum bounds are
     * forwarded only when the launching intent had the new-cost flag. The answer is handled in
     * onActivityResult.
     */
    private void showAdditionalCostDialog(){
        Intent intent = new Intent(getApplicationContext(), AdditionalCostDialog.class);
        intent.putExtra("intent_aditional_cost_count_dialog", String.valueOf(addCost));
        intent.putExtra("intent_additional_cost_price_dialog",mCostService);
        intent.putExtra("intent_additional_cost_is_new_cost",mIsNewCost);
        if(getIntent().getBooleanExtra("intent_additional_cost_is_new_cost",false)){
            intent.putExtra("intent_additional_cost_new_min_value",getIntent().getDoubleExtra("intent_additional_cost_new_min_value", 0.0));
            intent.putExtra("intent_additional_cost_new_max_value",getIntent().getDoubleExtra("intent_additional_cost_new_max_value", 0.0));
        }
        startActivityForResult(intent, 17);
    }

    /**
     * Replaces the current search marker with a bubble icon showing the given text, anchored where
     * IconGenerator places the bubble's tip.
     */
    private void addSearchCarMarker (CharSequence address, LatLng coordinates, Context context) {
        if (mSearchCarMarker != null) {
            mSearchCarMarker.remove();
        }

        IconGenerator iconFactory = new IconGenerator(context);
        iconFactory.setBackground(context.getResources().getDrawable(R.drawable.marker_green));
        iconFactory.setTextAppearance(R.style.iconGenText);

        MarkerOptions markerOptions =new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(address)))
                .position(coordinates).anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
        mSearchCarMarker = googleMap.addMarker(markerOptions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews; after this, no further broadcasts reach the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(OrderInfoReceiver);
    }

    public static FindCarActivity getInstance(){
        return findCarActivity;
    }

    /**
     * Lists the extra route stops from addAddressArrayList. getCount reads the field directly, so
     * the list must not be null once the adapter is set.
     */
    private class AddressAdapter extends ArrayAdapter<AddAddress> {

        private LayoutInflater inflater;
        private View view;
        private UniversalFontTextView universalTextViewEndStreet;
        private ImageView imageViewHorizontalDevoderEnd;
        private ImageView imageViewMenu;

        public AddressAdapter(Context context, int resource, List<AddAddress> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public int getCount() {
            return addAddressArrayList.size();
        }

        /**
         * Each call inflates list_view_address_main_item and fills it with the stop's street and
         * house number. The menu icon is always hidden.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_view_address_main_item, parent, false);
            universalTextViewEndStreet = (UniversalFontTextView) view.findViewById(R.id.universalTextViewEndStreet);
            universalTextViewEndStreet.setSelected(true);
            imageViewHorizontalDevoderEnd = (ImageView) view.findViewById(R.id.imageViewHorizontalDevoderEnd);
            imageViewMenu = (ImageView) view.findViewById(R.id.imageViewMenu);
            imageViewMenu.setVisibility(View.INVISIBLE);

            // The divider is hidden only under the last row; for example, with 3 stops, position 2
            // has no divider.
            if (position == addAddressArrayList.size() - 1) {
                imageViewHorizontalDevoderEnd.setVisibility(View.INVISIBLE);
            }

            universalTextViewEndStreet.setText(addAddressArrayList.get(position).getAddStreetName() + " " + addAddressArrayList.get(position).getAddHouseNumber());

            return view;
        }
    }

    private void startIntoAnimation() {
    }

    private void startOutAnimation() {
    }

    private void showSnackBar(String message, View root, short time) {
        Utils.showSnackBar(message,root,time);
    }

    /**
     * Copies the order parameters into static Constants fields, so they stay available to other
     * screens after this activity finishes.
     */
    private void saveToConstant(){
        Constants.PUT_INTENT_ORDER_COST_RESERVATION_CONST = reservation;
        Constants.START_TRIP_STREET_CONST = startStreet;
        Constants.START_TRIP_BUILDING_NUMBER_CONST = startBuildingNumber;
        Constants.END_TRIP_STREET_CONST = endStreet;
        Constants.END_TRIP_BUILDING_NUMBER_CONST = endBuildingNumber;
        Constants.PUT_INTENT_ORDER_COST_COLUMN_ID_CONST = columnId;
        Constants.PUT_INTENT_ORDER_COST_CITY_CONST = city;
        Constants.PUT_INTENT_ORDER_COST_TIME_CONST = requiredTime;
        Constants.PUT_INTENT_ORDER_COST_COMMENT_CONST = comment;
        Constants.PUT_INTENT_ORDER_COST_WAGON_CONST = wagon;
        Constants.PUT_INTENT_ORDER_COST_PREMIUM_CONST = premium;
        Constants.PUT_INTENT_ORDER_COST_MICRO_CONST = micro;
        Constants.PUT_INTENT_ORDER_COST_FLEXIBLE_TARIF_CONST = flexibleTariff;
        Constants.PUT_INTENT_ORDER_COST_BAGGAGE_CONST = salon;
        Constants.PUT_INTENT_ORDER_COST_ANIMAL_CONST = beast;
        Constants.PUT_INTENT_ORDER_COST_CONDITIONER_CONST = conditioner;
        Constants.PUT_INTENT_ORDER_COST_DELIVERY_CONST = courier;
        Constants.PUT_INTENT_ORDER_COST_ROUTE_UNDEFINED_CONST = onCity;
        Constants.PUT_INTENT_ORDER_COST_TERMINAL_CONST = terminal;
        Constants.PUT_INTENT_ORDER_COST_RECEIPT_CONST = check;
        Constants.PUT_INTENT_ORDER_COST_ENTRANCE_FROM_CONST = routeAddressEntranceFrom;
        Constants.PUT_INTENT_ORDER_COST_CLIENT_CARD_CONST = clientSubCard;
        Constants.PUT_INTENT_ORDER_COST_ADD_COST_CONST = addCost;
        Constants.PUT_INTENT_ORDER_COST_CONST = cost;
        Constants.PUT_INTENT_ORDER_ROUTE_ADD_CONST = addAddressArrayList;
        Constants.PUT_INTENT_ORDER_FRIEND_NAME_CONST = friendName;
        Constants.PUT_INTENT_ORDER_FRIEND_PHONE_CONST = friendPhone;
        Constants.PUT_INTENT_ORDER_COST_PAYMENT_TYPE_CONST = payType;

        Constants.PUT_INTENT_ORDER_BABY_CHAIR_CONST = babyChair;
        Constants.PUT_INTENT_ORDER_MEETING_SIGN_CONST = meetingSign;
        Constants.PUT_INTENT_ORDER_WILL_SMOKE_CONST = willSmoke;
        Constants.PUT_INTENT_ORDER_NONSMOKING_DRIVER_CONST = nonsmokingDriver;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 17 with RESULT_OK, and only when the dialog returned "OK". Results
        // from a new-cost dialog arrive as a double; otherwise the cost arrives as integer text.
        if (requestCode == 17) {
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("additional_cost_dialog_cancel") != null
                        && data.getStringExtra("additional_cost_dialog_cancel").equals("OK")) {
                    String lastCost;
                    if(data.getBooleanExtra("additional_cost_is_from_new_cost", false)) {
                        double lastCostNew = data.getDoubleExtra("additional_cost_dialog", 0.0);
                        // Choosing exactly the preset new additional cost only sets mIsNewCost;
                        // the total stays unchanged and no request is sent.
                        if(lastCostNew == newAddCost) {
                            mIsNewCost = true;
                        } else {
                            mIsNewCost = false;
                            if(lastCostNew > 0){
                                lastCost = addCost;

                                addCost = String.valueOf(lastCostNew);
                                // The old extra cost is replaced by the new one in the total. For
                                // example, a total of 130, an old addCost of "10.0" and a new
                                // value of 20.0 give 130 - 10 + 20 = 140.
                                mCostService=mCostService-Double.parseDouble(lastCost)+Double.parseDouble(addCost);
                                // The label is rebuilt keeping only its suffix. Digits are
                                // removed, then the regex "." drops the first remaining character
                                // (the decimal point), and the new total is prepended. For
                                // example, "130.0 X" becomes " X", then "140.0 X".
                                String number=mTvOrderCost.getText().toString().replaceAll("[0-9]","");
                                String lastSign=number.replaceFirst(".","");
                                StringBuilder builder = new StringBuilder (lastSign);
                                builder.insert(0,String.valueOf(mCostService));

                                mTvOrderCost.setText(builder);

                                new AsyncAdditionalCostTask().execute();
                            } else {
                                // A zero or negative choice clears the extra cost and resets the
                                // total to the minimum value from the launching intent, which is
                                // 0.0 when absent.
                                addCost="0";
                                mCostService = getIntent().getDoubleExtra("intent_additional_cost_new_min_value", 0.0);
                                String number=mTvOrderCost.getText().toString().replaceAll("[0-9]","");
                                String lastSign=number.replaceFirst(".","");
                                StringBuilder builder = new StringBuilder (lastSign);
                                builder.insert(0,String.valueOf(mCostService));

                                mTvOrderCost.setText(builder);

                                new AsyncAdditionalCostTask().execute();
                            }
                        }
                    } else {
                        mIsNewCost = false;
                        String lastCostNew = data.getStringExtra("additional_cost_dialog");

                        try {
                            // The text must be a whole number. "15.5" or null throws
                            // NumberFormatException, which is caught and logged, and then nothing
                            // changes.
                            if(Integer.parseInt(lastCostNew) > 0){
                                lastCost = addCost;
                                addCost = lastCostNew;

                                mCostService=mCostService-Double.parseDouble(lastCost)+Double.parseDouble(addCost);
                                String number=mTvOrderCost.getText().toString().replaceAll("[0-9]","");
                                String lastSign=number.replaceFirst(".","");
                                StringBuilder builder = new StringBuilder (lastSign);
                                builder.insert(0,String.valueOf(mCostService));

                                mTvOrderCost.setText(builder);

                                new AsyncAdditionalCostTask().execute();
                            } else {
                                lastCost = addCost;
                                addCost = "0";

                                // Removing the extra cost only subtracts the old value; for
                                // example, 140 - 20 = 120.
                                mCostService=mCostService-Double.parseDouble(lastCost);
                                String number=mTvOrderCost.getText().toString().replaceAll("[0-9]","");
                                String lastSign=number.replaceFirst(".","");
                                StringBuilder builder = new StringBuilder (lastSign);
                                builder.insert(0,String.valueOf(mCostService));

                                mTvOrderCost.setText(builder);

                                new AsyncAdditionalCostTask().execute();
                            }
                        } catch (NumberFormatException e) {
                            Log.d("OptimalTaxi", "Could not parse additional cost = " + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the current addCost, parsed as a double, for the order id (taken from "idOrder" in
     * tracking mode). A null reply shows an error toast; any other reply is only logged.
     */
    private class AsyncAdditionalCostTask extends AsyncTask<Void, Void, String> {

        String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            message = JsonClient.additionalCost(optimalTaxiPreferences.getString(Constants.USER_ID, ""), userData, city, mTrackCarSearch ? getIntent().getStringExtra("idOrder") : orderInfo.getOrderId(), Double.parseDouble(addCost));
            return message;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(message != null) {
                Log.i("OptimalTaxi", "AsyncAdditionalCostTask: " + message);
            } else {
                Toast.makeText(getApplicationContext(),"ERROR",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Passes the order to OrderServices with trackCarSearch set. The keys and types match those
     * initViews reads in tracking mode: addCost and cost as doubles, and currency with a leading
     * space so it can be appended to the cost. columnId, terminal and clientSubCard are fixed, and
     * the friend fields take the user's own name and phone.
     */
    private void startService(OrderInfo orderInfo) {

        Intent startService = new Intent(getApplicationContext(), OrderServices.class);
        startService.putExtra("id", orderInfo.getOrderId());
        startService.putExtra("idOrder", orderInfo.getOrderId());
        startService.putExtra("trackCarSearch", true);

        startService.putExtra("reservation", reservation);
        startService.putExtra("startStreet", orderInfo.getAddressNameIn());
        startService.putExtra("startBuildingNumber", orderInfo.getAddressNumberIn());
        startService.putExtra("columnId", "0");
        startService.putExtra("city", city);
        startService.putExtra("requiredTime", requiredTime);
        startService.putExtra("comment", comment);
        startService.putExtra("wagon", wagon);
        startService.putExtra("premium", premium);
        startService.putExtra("micro", micro);
        startService.putExtra("baggage", salon);
        startService.putExtra("animal", beast);
        startService.putExtra("conditioner", conditioner);
        startService.putExtra("courierDelivery", courier);
        startService.putExtra("terminal", false);
        startService.putExtra("receipt", check);
        startService.putExtra("routeAddressEntranceFrom", routeAddressEntranceFrom);
        startService.putExtra("clientSubCard", "");
        startService.putExtra("addCost", Double.valueOf(addCost));
        startService.putExtra("cost", Double.valueOf(orderInfo.getOrderCost()));
        startService.putExtra("currency", " " + orderInfo.getCurrency());
        startService.putExtra("order_friend_name", optimalTaxiPreferences.getString(Constants.USER_NAME, ""));
        startService.putExtra("order_friend_phone", optimalTaxiPreferences.getString(Constants.USER_PHONE, ""));
        startService.putParcelableArrayListExtra("route_add", addAddressArrayList);

        startService.putExtra("order_coordinate_start_lat", coordinateDialogStartLat);
        startService.putExtra("order_coordinate_start_lng", coordinateDialogStartLng);
        startService.putExtra("user_data", userData);
        startService.putExtra("order_pey_type", payType);

        startService.putExtra("START_LOCATION", point);

        // ContextCompat.startForegroundService starts the service in the foreground on newer
        // platforms and falls back to startService on older ones.
        ContextCompat.startForegroundService(getApplicationContext(), startService);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding by adding 0.5 before truncation; for example, 25 dp at
        // density 3.0 gives (int)75.5 = 75.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Logs an ADD_TO_CART analytics event for the new order. The currency prefers the saved city
     * currency and falls back to the order's own. The category is "econom" when no class flag is
     * set, otherwise premium, then micro, then wagon. A flexible tariff alone adds no category.
     */
    private void sendEcomerceEventAddToCart() {
        Bundle data = new Bundle();
        data.putString(FirebaseAnalytics.Param.ITEM_ID, orderInfo.getOrderId());
        data.putString(FirebaseAnalytics.Param.START_DATE, orderInfo.getRequiredTime());
        data.putString(FirebaseAnalytics.Param.ITEM_NAME, "order");
        data.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        data.putString(FirebaseAnalytics.Param.ORIGIN, orderInfo.getAddressNameOut() + " " +orderInfo.getAddressNumberOut());
        data.putString(FirebaseAnalytics.Param.DESTINATION, orderInfo.getAddressNameIn() + " " + orderInfo.getAddressNumberIn());
        data.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, optimalTaxiPreferences.getString(Constants.USER_CITY, ""));

        String sentCurrency = optimalTaxiPreferences.getString(Constants.CITY_CURRENCY, "");
        // The order cost must be numeric text here, as it is in AsyncCarFoundingTask, which calls
        // this method.
        double sentCost = Double.parseDouble(orderInfo.getOrderCost());
        String sentOrderCurrency = sentCurrency.isEmpty() ? orderInfo.getCurrency() : sentCurrency;
        data.putDouble(FirebaseAnalytics.Param.PRICE, sentCost);
        data.putDouble(FirebaseAnalytics.Param.VALUE, sentCost);
        data.putString(FirebaseAnalytics.Param.CURRENCY, sentOrderCurrency);

        if (!premium && !wagon && !micro && !flexibleTariff) {
            data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "econom");
        } else if (premium) {
            data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "comfort");
        } else if (micro) {
            data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "microbus");
        } else if (wagon) {
            data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "universal");
        }

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, data);
    }
}
