/*
 * Tracks a live order once a car is assigned: a map with pickup and car markers and an animated
 * route, the car, cost and driver details, the driver's rating and reviews, and banners driven by
 * the driver's status. initViews reads the order from intent extras and shared preferences, signs
 * in to Firebase with a custom token, and subscribes mValueEventListener to the order's node. Each
 * snapshot then updates the texts, moves the car marker, starts a route task, and may close the
 * screen or hand over to another one. Network calls run in AsyncTasks whose onPostExecute updates
 * views and the map. Static flags in this class and in Constants carry state across screens and
 * instances.
 */
package ua.tormero.taxiclient.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.liuguangqiang.ripplelayout.Point;
import com.liuguangqiang.ripplelayout.RippleLayout;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.DriverReviewsDividerItemDecoration;
import ua.tormero.taxiclient.DriverReviewsReciclerAdapter;
import ua.tormero.taxiclient.MainActivity;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.CommentDriver;
import ua.tormero.taxiclient.model.CurrentOrderRoutes;
import ua.tormero.taxiclient.model.CurrentOrders;
import ua.tormero.taxiclient.service.OrderServices;
import ua.tormero.taxiclient.utils.DirectionsJSONParser;
import ua.tormero.taxiclient.utils.Utils;

/**
 * Acts as the map callback, so onMapReady receives the map from the fragment. It also acts as the
 * click listener handed to DriverReviewsReciclerAdapter; onClick handles the ids
 * linearLayoutDriverComment and textViewLoad.
 */
public class CarDetailActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Prefix put before a phone number to build the URI that getCall dials.
     */
    private static final String TEL = "tel:";
    /**
     * Request code for the CALL_PHONE request made in checkPermissions.
     */
    private static final int REQUEST_ID_PERMISSIONS = 2;
    /**
     * Exact reply text that AsyncTaskCancelOrder treats as an accepted cancel. Any other non-null
     * reply shows the error snackbar, and a null reply shows the offline snackbar.
     */
    private static final String CANCEL_CAR_RESULT = "order_client_cancel_result = 1";
    private static final String TAG = "RideApp";
    /**
     * Colour of the line that grows during each route animation; ParserTask also uses it.
     */
    private static final int MAIN_POLILYNE_COLOR = Color.parseColor("#444444");
    /**
     * Colour of the background line, which holds the full route after the first animation pass.
     */
    private static final int BACKGROUND_POLILYNE_COLOR = Color.GRAY;
    /**
     * The drivercar_position status must equal this value before the snapshot's car coordinates
     * are used; any other status is only logged.
     */
    private static final String CAR_GPS_STATUS_ACTUAL = "gpsOk";
    /**
     * Snackbar duration passed on to Utils.showSnackBar by every snackbar on this screen.
     */
    private static final short MED_SNACK = 3500;
    /**
     * Delay in milliseconds between the end of one route animation and its replay by
     * sRunRouteAnimation.
     */
    private final int ROUTE_POLYLINE_ANIMATION_INTERVAL = 5000;
    /**
     * Pixel width of both route lines, set in initViews to 4 dp times the screen density, for
     * example 12 px at density 3.0.
     */
    private static float sRotePolineThickness;
    /**
     * These static flags outlive this activity, so a screen opened again for the same order keeps
     * them. A screen for another order clears them, with sDriverPlainWarningIsShow.
     */
    private static boolean sDriverLatteMessageIsShow;
    /**
     * Set the first time status 2 shows the arrival banner and starts the timer. After that,
     * repeated status 2 changes for the same order do nothing.
     */
    private static boolean sDriverArrivedIsShow;
    /**
     * Order id the static flags belong to. initViews compares it with the current orderId to
     * decide whether to clear the flags.
     */
    private static String sFlagsOrderId;
    /**
     * Points at users/<USER_ID>/<ORDER_ID>. It is assigned once sign-in succeeds, and onDestroy
     * removes the listener from it.
     */
    private DatabaseReference database;
    /**
     * Receives every change of the order node; all per-snapshot logic lives in the listener built
     * in initViews.
     */
    private ValueEventListener mValueEventListener;
    /**
     * Order values shown on screen or sent with requests. Several start null and are filled either
     * from intent extras or later from snapshots.
     */
    private String orderCost, carInfo, driverPhone, startTripStreet, startTripBuildingNumber,
            routeFrom, routeTo, orderId, payTypeText, userDataAuthorization, cancelStatus, addCost, requiredTime,
            stringPhone;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Kept so that cancelTask can cancel a pending hand-over to the car search screen.
     */
    private StartTrackSearchAsyncTask startTrackSearchAsyncTask;
    private Marker mCarMarker, mCustomerMarker;
    /**
     * Set only by trackCarSearch, so that finish leaves OrderServices running for the screen it
     * hands over to.
     */
    private boolean dontStopService;
    /**
     * Five-minute wait timer. It is started by the first status 2 and cancelled by status 5 or by
     * onDestroy.
     */
    private CountDownTimer mCountDownTimer;
    private Intent intent;
    /**
     * Pickup coordinates read from preferences; they are 0 when the stored value is blank or
     * "null". onMapReady skips the pickup marker when either is 0.
     */
    private double startTripLat, startTripLng;
    /**
     * This flag is set the first time the plain warning appears and is cleared only for another
     * order, so the warning shows at most once per order.
     */
    private static boolean sDriverPlainWarningIsShow;
    @BindView(R.id.bottom_sheet_car_detail_wait_new)
    View mBottomSheet;
    @BindView(R.id.bottom_sheet_on_the_way)
    View mBottomSheetOnTheWay;
    @BindView(R.id.textViewCarInfo)
    TextView mTextViewCarInfo;
    @BindView(R.id.textViewCarInfoOnTheWay)
    TextView mTextViewCarInfoOnTheWay;
    @BindView(R.id.textViewWaitTime)
    TextView mTextViewWaitTime;
    @BindView(R.id.textViewCost)
    TextView mTextViewCost;
    @BindView(R.id.textViewCostOnTheWay)
    TextView mTextViewCostOnTheWay;
    @BindView(R.id.activity_target)
    RelativeLayout activity_target;
    @BindView(R.id.ripple)
    RippleLayout rippleLayout;
    /**
     * Screen point the ripple opening animation grows from. It is also passed on as START_LOCATION
     * when handing over to FindCarActivity.
     */
    private Point point;
    private GoogleMap googleMap;
    private Activity activity;
    @BindView(R.id.ratingBarDriver)
    RatingBar mRatingBarDriver;
    /**
     * Rating from the last AsyncTaskGetDriverRating run, shown by the indicator-only rating bar.
     */
    private int driverRating;
    @BindView(R.id.recyclerViewDrivaerReviews)
    RecyclerView mDriverReviewsRecyclerView;
    private DriverReviewsReciclerAdapter mDriverReviewsReciclerAdapter;
    @BindView(R.id.relativeLayoutDriverIsLate)
    RelativeLayout mRelativeLayoutViewMessage;
    @BindView(R.id.imageViewCanlel1)
    ImageView mImageViewCanlel1;
    @BindView(R.id.relativeLayoutDriverPlainWarning)
    RelativeLayout mRelativeLayoutDriverPlainWarning;
    @BindView(R.id.imageViewCanlel2)
    ImageView mImageViewCanlel2;
    @BindView(R.id.relativeLayoutDriverArrived)
    RelativeLayout mRelativeLayoutDriverArrived;
    @BindView(R.id.buttonCallDriver)
    RelativeLayout mButtonCallDriver;
    @BindView(R.id.constraintLayoutWait)
    ConstraintLayout mConstraintLayoutWait;
    @BindView(R.id.circularProgressWaitTime)
    ProgressBar mCircularProgressWaitTime;
    @BindView(R.id.textViewTimerIdle)
    TextView mTextViewTimerIdle;
    @BindView(R.id.textViewWaitStatus)
    TextView mTextViewWaitStatus;
    @BindView(R.id.buttonCallDispatcher)
    RelativeLayout mButtonCallDispatcher;
    @BindView(R.id.imageViewCanlel3)
    ImageView mImageViewCanlel3;
    @BindView(R.id.relativeLayoutPayType)
    RelativeLayout mRelativeLayoutPayType;
    @BindView(R.id.textViewPayType)
    TextView mTextViewPayType;
    @BindView(R.id.imageViewMyLocation)
    ImageView mImageViewMyLocation;
    @BindView(R.id.imageViewMenu)
    ImageView mImageViewMenu;
    @BindView(R.id.imageViewPayTypeIcon)
    ImageView mImageViewPayType;
    @BindView(R.id.universalTextViewStartStreet)
    UniversalFontTextView universalTextViewStartStreet;
    @BindView(R.id.universalTextViewEndStreet)
    UniversalFontTextView universalTextViewEndStreet;
    /**
     * Line that grows point by point during the route animation. sRunRouteAnimation empties it
     * before each replay.
     */
    private Polyline sBlackPolyLine;
    /**
     * Line holding the complete route copied from the black line, drawn beneath it.
     */
    private Polyline sGreyPolyLine;
    /**
     * Animates 0 to 100 over 1.5 s to reveal the route. When null, no replay is scheduled or
     * started.
     */
    private ValueAnimator sRouteAnimator;
    /**
     * Runs the delayed replay. onPause may set it to null, and onResume creates it again.
     */
    private Handler sRouteAnimationHandler = new Handler();
    /**
     * Destination markers added by DrawRouteFromToTask; clearRouteOnMap removes and empties them.
     */
    private ArrayList<Marker> sRouteMarkerList = new ArrayList<>();
    /**
     * Full decoded route that the animator copies from into sBlackPolyLine.
     */
    private List<LatLng> listLatLng = new ArrayList<>();
    /**
     * Full review list from the server. commentDriverList holds the visible slice, plus a trailing
     * null row when more remain.
     */
    private List<CommentDriver> commentDriverListBase = new ArrayList<>();
    private List<CommentDriver> commentDriverList = new ArrayList<>();
    /**
     * Size of the next visible review window, growing by 3 on each load: 3, then 6, then 9.
     */
    private int countShowComment = 3;
    /**
     * Last driver status acted on. Starting at 0, the first snapshot with a non-zero status runs
     * the switch in checkDriverESandUpdateNotification.
     */
    private int LOCAL_DRIVER_EXECUTION_STATUS = 0;
    private SharedPreferences optimalTaxiPreferences;
    /**
     * Extra route stops from the intent; only the last one is used, to build routeTo.
     */
    private ArrayList<AddAddress> addAddressArrayList;
    /**
     * While true, car positions still move the marker but start no new route. Statuses 2 and 3 set
     * it and status 5 clears it.
     */
    private boolean cancelShowRoute;
    private RelativeLayout layoutBottom;

    /**
     * Views are bound before initViews runs, because initViews reads and configures the bound
     * fields straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail_new);
        ButterKnife.bind(this);
        Log.wtf(TAG, "CarDetailActivity onCreate");
        initViews(savedInstanceState);
    }

    /**
     * Builds the screen state in a fixed order. It sets up the timer and views, fills the order
     * values from extras and preferences, resets the per-order flags, fills the texts and payment
     * row, builds the snapshot listener, and then starts sign-in. The listener must exist before
     * auth() runs, because a successful sign-in attaches it at once.
     */
    private void initViews(Bundle savedInstanceState) {
        Log.wtf(TAG, "CarDetailActivity initViews");
        toolBarInitialize(R.id.toolbar, true, R.id.drawerLayoutCarDetailScreen, R.id.navigationViewCarDetailScreen, false);
        sRotePolineThickness = 4 * getResources().getDisplayMetrics().density;
        // Counts up 300000 ms in 1 s ticks; the elapsed time feeds both the label and the circular
        // progress, whose max is set to 300000 when status 2 starts the timer.
        mCountDownTimer = new CountDownTimer(300000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time is shown rather than remaining time. With 234000 ms left,
                // progressValue is 66000, which gives 1 minute and 6 seconds and the label "1:06".
                int progressValue = 300000 - (int) millisUntilFinished;
                int minToSec = (progressValue / 1000) / 60;
                int sec = (progressValue / 1000) % 60;
                // Seconds under 10 get a leading zero, so 125 s shows as "2:05" rather than "2:5".
                if (sec < 10) {
                    mTextViewTimerIdle.setText(minToSec + ":0" + sec);
                } else mTextViewTimerIdle.setText(minToSec + ":" + sec);
                mCircularProgressWaitTime.setProgress(progressValue);
            }
            @Override
            public void onFinish() {
                // When the five minutes run out, the arrival banner is hidden. Only while no
                // passenger is aboard, the late message is also hidden and the plain warning is
                // shown, once per order.
                mRelativeLayoutDriverArrived.setVisibility(View.GONE);
                if (!Constants.WITH_PASSENGER_STATUS) {
                    if (!sDriverPlainWarningIsShow) {
                        mRelativeLayoutDriverPlainWarning.setVisibility(View.VISIBLE);
                        sDriverPlainWarningIsShow = true;
                    }
                    mRelativeLayoutViewMessage.setVisibility(View.GONE);
                }
            }
        };
        // Global flag set on entry to this screen; other code reads it.
        Constants.SHOW_CAR_NOT_FOUND_ACTIVITY = true;
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
        activity = this;
        mRatingBarDriver.setIsIndicator(true);
        mBottomSheetOnTheWay.setVisibility(View.GONE);
        // Only sliding matters here. The three banners shrink as the sheet opens: at slideOffset
        // 0.25 they are scaled to 0.75, and at 1 they vanish. A duration of 0 applies each step at
        // once.
        BottomSheetBehavior.from(mBottomSheet).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                ViewPropertyAnimator a = mRelativeLayoutViewMessage.animate();
                a.scaleX(1 - slideOffset).scaleY(1 - slideOffset).setDuration(0).start();
                mRelativeLayoutDriverArrived.animate().scaleX(1 - slideOffset).scaleY(1 - slideOffset).setDuration(0).start();
                mRelativeLayoutDriverPlainWarning.animate().scaleX(1 - slideOffset).scaleY(1 - slideOffset).setDuration(0).start();
            }
        });
        // Starts empty; the rating task later loads reviews into it through setData.
        mDriverReviewsReciclerAdapter = new DriverReviewsReciclerAdapter(this, new ArrayList<>(), this);
        mDriverReviewsRecyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager staggeredGridLayoutManagerNotify = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mDriverReviewsRecyclerView.setLayoutManager(staggeredGridLayoutManagerNotify);
        mDriverReviewsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mDriverReviewsRecyclerView.addItemDecoration(new DriverReviewsDividerItemDecoration(this));
        mDriverReviewsRecyclerView.setAdapter(mDriverReviewsReciclerAdapter);
        rippleLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        Bundle bundle = getIntent().getExtras();
        // Uses the caller's START_LOCATION when given. Otherwise the origin is the centre of
        // activity_target, moved up by 25 dp, for example 75 px at density 3.0.
        if (bundle != null && bundle.getParcelable("START_LOCATION") != null) {
            this.point = bundle.getParcelable("START_LOCATION");
        } else {
            int[] location = new int[]{0, 0};
            this.activity_target.getLocationOnScreen(location);
            location[1] -= dip2px(this, 25.0f);
            this.point = new Point(location[0] + (activity_target.getWidth() / 2),
                    location[1] + (activity_target.getHeight() / 2));
        }
        // Opening the ripple slides the bottom layout in and closes any open FindCarActivity.
        // Closing the ripple ends this screen with no transition.
        rippleLayout.setOnStateChangedListener(new RippleLayout.OnStateChangedListener() {
            @Override
            public void onOpened() {
                startIntoAnimation();
                if (FindCarActivity.getInstance() != null) {
                    FindCarActivity.getInstance().finish();
                }
            }

            @Override
            public void onClosed() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // The listener removes itself on the first pre-draw, so the ripple starts once, from
        // point, after layout.
        rippleLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rippleLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                rippleLayout.start(point);
                return true;
            }
        });
        layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Asynchronous: googleMap stays null until onMapReady, so snapshots that arrive earlier
        // must not draw.
        mapFragment.getMapAsync(this);
        // Both branches read the same order extras. This branch, used when the screen is opened
        // from a notification, also takes route texts straight from the extras and keeps 17
        // characters of the time.
        if (getIntent().getExtras().getBoolean("is_from_notification")) {
            this.orderId = getIntent().getStringExtra("dispatching_order_uid");
            if (getIntent().getStringExtra("order_car_info") != null) {
                // A literal "null" text in the extra is shown as the search_no_data text instead
                // of the word itself.
                if (getIntent().getExtras().getString("order_car_info").equals("null")) {
                    this.carInfo = getResources().getString(R.string.search_no_data);
                } else {
                    this.carInfo = getIntent().getStringExtra("order_car_info");
                }
            }
            if (getIntent().getStringExtra("order_cost") != null) {
                if (getIntent().getExtras().getString("order_cost").equals("null")) {
                    this.orderCost = getResources().getString(R.string.search_no_data);
                } else {
                    this.orderCost = getIntent().getStringExtra("order_cost");
                }
            }
            if (getIntent().getStringExtra("currency") != null) {
                // A currency extra is appended with no space; without it, a space and
                // Constants.CURRENCY are appended.
                this.orderCost = this.orderCost + getIntent().getStringExtra("currency");
            } else {
                this.orderCost = this.orderCost + " " + Constants.CURRENCY;
            }
            if (getIntent().getStringExtra("driver_phone") != null) {
                if (getIntent().getExtras().getString("driver_phone").equals("null")) {
                    this.driverPhone = null;
                } else {
                    this.driverPhone = getIntent().getStringExtra("driver_phone");
                }
            }
            if (getIntent().getStringExtra("intent_gcm_order_required_time") != null
                    && !getIntent().getExtras().getString("intent_gcm_order_required_time").equals("null")) {
                // The "T" separator becomes ", " and the first 17 characters are kept. substring
                // needs at least 17 characters after the replacement.
                this.requiredTime = getIntent().getExtras().getString("intent_gcm_order_required_time")
                        .replace("T", ", ").substring(0, 17);
            }
            Log.d(TAG, "FROM NOTIFY from = " + getIntent().getStringExtra("route_address_from") +
                    ", to = " + getIntent().getStringExtra("route_address_to") +
                    ", time = " + getIntent().getStringExtra("intent_gcm_order_required_time"));
            this.routeFrom = getIntent().getStringExtra("route_address_from");
            this.routeTo = getIntent().getStringExtra("route_address_to");
        } else {
            // Launch path from inside the app. Here the route may come from FindCarActivity
            // extras, with FCM-style extras as fallback.
            this.orderId = getIntent().getStringExtra("dispatching_order_uid");
            if (getIntent().getStringExtra("order_car_info") != null) {
                if (getIntent().getExtras().getString("order_car_info").equals("null")) {
                    this.carInfo = getResources().getString(R.string.search_no_data);
                } else {
                    this.carInfo = getIntent().getStringExtra("order_car_info");
                }
            }
            if (getIntent().getStringExtra("driver_phone") != null) {
                if (getIntent().getExtras().getString("driver_phone").equals("null")) {
                    this.driverPhone = null;
                } else {
                    this.driverPhone = getIntent().getStringExtra("driver_phone");
                }
            }
            if (getIntent().getStringExtra("order_cost") != null) {
                if (getIntent().getExtras().getString("order_cost").equals("null")) {
                    this.orderCost = getResources().getString(R.string.search_no_data);
                } else {
                    this.orderCost = getIntent().getStringExtra("order_cost");
                }
            }
            if (getIntent().getStringExtra("currency") != null) {
                this.orderCost = this.orderCost + getIntent().getStringExtra("currency");
            } else {
                this.orderCost = this.orderCost + " " + Constants.CURRENCY;
            }
            // This key is kept to 16 characters, one fewer than the notification path and the
            // snapshot listener keep.
            if (getIntent().getStringExtra("requiredTime") != null
                    && !getIntent().getExtras().getString("requiredTime").equals("null")
                    && !getIntent().getExtras().getString("requiredTime").equals("")
                    && getIntent().getExtras().getString("requiredTime").length() > 0) {
                this.requiredTime = getIntent().getExtras().getString("requiredTime")
                        .replace("T", ", ").substring(0, 16);
            }
            // Payment authorization chosen on the previous screen. It later decides the payment
            // row and is sent with route and cancel requests.
            if (getIntent().getStringExtra("fnd_car_activity_user_data") != null) {
                if (!getIntent().getStringExtra("fnd_car_activity_user_data").equals("")
                        && !getIntent().getStringExtra("fnd_car_activity_user_data").equals("null")) {
                    this.userDataAuthorization = getIntent().getStringExtra("fnd_car_activity_user_data");
                }
            }
            this.routeFrom = getIntent().getStringExtra("fnd_car_activity_start_street_name");
            Log.d(TAG, "Intent Route from = " + routeFrom);
            // A blank or "null" start street falls back to the route_address_from extra.
            if (routeFrom == null || routeFrom.equals("") || routeFrom.equals("null")) {
                this.routeFrom = getIntent().getStringExtra("route_address_from");
                Log.d(TAG, "Intent Route from with FCM intent = " + routeFrom);
            }
            if (getIntent().getSerializableExtra("route_add") != null) {
                addAddressArrayList = getIntent().getParcelableArrayListExtra("route_add");
                if (addAddressArrayList != null && addAddressArrayList.size() > 0) {
                    // Only the last stop builds routeTo, as street plus a space plus house number;
                    // earlier stops are skipped.
                    for (int i = 0; i < addAddressArrayList.size(); i++) {
                        if (i == addAddressArrayList.size() - 1) {
                            routeTo = addAddressArrayList.get(i).getAddStreetName() + " "
                                    + addAddressArrayList.get(i).getAddHouseNumber();
                        }
                    }
                } else {
                    Log.d(TAG, "Route list size is 0");
                }
            } else {
                Log.d(TAG, "Intent Route list to is null");
            }
            if (routeTo == null || routeTo.equals("") || routeTo.equals("null")) {
                this.routeTo = getIntent().getStringExtra("route_address_to");
                Log.d(TAG, "Intent Route to with FCM intent = " + routeTo);
            }
        }
        // Flags are cleared only when the order changes, so reopening the screen for the same
        // order does not show the dismissed or one-time banners again.
        if (!TextUtils.equals(orderId, sFlagsOrderId)) {
            sFlagsOrderId = orderId;
            sDriverLatteMessageIsShow = false;
            sDriverArrivedIsShow = false;
            sDriverPlainWarningIsShow = false;
        }
        this.mTextViewCarInfo.setText(carInfo);
        this.mTextViewCarInfoOnTheWay.setText(carInfo);
        this.mTextViewWaitTime.setText(requiredTime);
        this.mTextViewCost.setText(orderCost);
        this.mTextViewCostOnTheWay.setText(orderCost);
        if (routeFrom != null) {
            universalTextViewStartStreet.setText(routeFrom);
        }
        if (routeTo != null) {
            universalTextViewEndStreet.setText(routeTo);
        }
        // Reads the pickup as text from preferences. A blank or "null" value gives 0, and a
        // missing key leaves the field at its default 0.
        if (optimalTaxiPreferences.contains("start_trip_coordinate_lat")) {
            if (!optimalTaxiPreferences.getString("start_trip_coordinate_lat", "").equals("")
                    && !optimalTaxiPreferences.getString("start_trip_coordinate_lat", "").equals("null")) {
                 this.startTripLat = Double.parseDouble(optimalTaxiPreferences.getString("start_trip_coordinate_lat", ""));
            } else this.startTripLat = 0;
        }
        if (optimalTaxiPreferences.contains("start_trip_coordinate_lng")) {
            if (!optimalTaxiPreferences.getString("start_trip_coordinate_lng", "").equals("")
                    && !optimalTaxiPreferences.getString("start_trip_coordinate_lng", "").equals("null")) {
                this.startTripLng = Double.parseDouble(optimalTaxiPreferences.getString("start_trip_coordinate_lng", ""));
            } else this.startTripLng = 0;
        }
        // Without user data from the intent, the cash authorization from preferences is used, and
        // the paymentType extra or the default card text becomes the payment text. The payment row
        // is not touched on this path.
        if (userDataAuthorization == null ||
                userDataAuthorization.equals("") || userDataAuthorization.equals("null")) {
            userDataAuthorization = optimalTaxiPreferences.getString("authorization_data_prefs", "");
            if (getIntent().getStringExtra("paymentType") != null) {
                payTypeText = getIntent().getStringExtra("paymentType");
            } else {
                payTypeText = getResources()
                        .getString(R.string.tab_services_card_view_payment);
            }
        } else {
            // Compares the user data with the three stored authorizations in turn. A later match
            // overrides an earlier one, so cash wins over card and card wins over bonuses when
            // stored values coincide.
            if (userDataAuthorization.equals(optimalTaxiPreferences
                    .getString("authorization_data_bonuses_prefs", ""))) {
                payTypeText = getResources()
                        .getString(R.string.current_order_pay_bonuses);
                mTextViewPayType.setText(payTypeText);
                mImageViewPayType.setImageResource(R.drawable.bonuses_gray);
                mRelativeLayoutPayType.setVisibility(View.VISIBLE);
            }
            if (userDataAuthorization.equals(optimalTaxiPreferences
                    .getString("authorization_data_pay_card", ""))) {
                payTypeText = getResources()
                        .getString(R.string.tab_two_pay_type_card);
                mTextViewPayType.setText(payTypeText);
                mImageViewPayType.setImageResource(R.drawable.card_gray);
                mRelativeLayoutPayType.setVisibility(View.VISIBLE);
            }
            if (userDataAuthorization.equals(optimalTaxiPreferences
                    .getString("authorization_data_prefs", ""))) {
                payTypeText = getResources()
                        .getString(R.string.tab_two_pay_type_cash);
                mTextViewPayType.setText(payTypeText);
                mImageViewPayType.setImageResource(R.drawable.cash_gray);
                mRelativeLayoutPayType.setVisibility(View.VISIBLE);
            }
        }
        mAuth = FirebaseAuth.getInstance();
        // Handles every snapshot of the order node in a fixed order: hand-over check, texts,
        // driver phone, status effects, car position and route, close reason, archive toast, and
        // finally the status banners.
        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Order went back to car search: hand over to the search screen
                if (dataSnapshot.child("execution_status").exists()
                        && dataSnapshot.child("execution_status").getValue() != null
                        && String.valueOf(dataSnapshot.child("execution_status").getValue()).equals("SearchesForCar")) {
                    // When the order is back in car search, any pending hand-over is cancelled. A
                    // new task fetches the order and trackCarSearch opens the search screen.
                    if (dataSnapshot.child("dispatching_order_uid").exists()
                            && dataSnapshot.child("dispatching_order_uid").getValue() != null) {
                        cancelTask();
                        startTrackSearchAsyncTask = new StartTrackSearchAsyncTask();
                        startTrackSearchAsyncTask.execute(String.valueOf(dataSnapshot.child("dispatching_order_uid").getValue()));
                    }
                }
                // Start street and house number are stored only when non-blank and not "null".
                if (dataSnapshot.child("route_address_from").child("name").getValue() != null
                        && !String.valueOf(dataSnapshot.child("route_address_from").child("name").getValue()).equals("")
                        && !String.valueOf(dataSnapshot.child("route_address_from").child("name").getValue()).equals("null")) {
                    startTripStreet = String.valueOf(dataSnapshot.child("route_address_from").child("name").getValue());
                }
                if (dataSnapshot.child("route_address_from").child("number").getValue() != null
                        && !String.valueOf(dataSnapshot.child("route_address_from").child("number").getValue()).equals("")
                        && !String.valueOf(dataSnapshot.child("route_address_from").child("number").getValue()).equals("null")) {
                    startTripBuildingNumber = String.valueOf(dataSnapshot.child("route_address_from").child("number").getValue());
                }
                if (dataSnapshot.child("order_car_info").getValue() != null
                        && !String.valueOf(dataSnapshot.child("order_car_info").getValue()).equals("")
                        && !String.valueOf(dataSnapshot.child("order_car_info").getValue()).equals("null")) {
                    String carInfoString = (String) dataSnapshot.child("order_car_info").getValue();
                    if (carInfoString != null && !carInfoString.equals("") && !carInfoString.equals("null")) {
                        // Views are rewritten only when the car info actually changes.
                        if (!carInfoString.equals(carInfo)) {
                            carInfo = carInfoString;
                            mTextViewCarInfo.setText(carInfo);
                            mTextViewCarInfoOnTheWay.setText(carInfo);
                        }
                        Log.d("TAG", "car info2 = " + carInfo);
                    }
                }
                // The snapshot cost replaces the intent cost. Here currency is appended after a
                // space, unlike the intent path.
                if (dataSnapshot.child("order_cost").exists() && dataSnapshot.child("order_cost").getValue() != null) {
                    orderCost = (String) dataSnapshot.child("order_cost").getValue();
                    if (dataSnapshot.child("currency").exists() && dataSnapshot.child("currency").getValue() != null) {
                        orderCost = orderCost + " " + dataSnapshot.child("currency").getValue();
                    }
                    mTextViewCost.setText(orderCost);
                    mTextViewCostOnTheWay.setText(orderCost);
                }
                if (dataSnapshot.child("add_cost").exists() && dataSnapshot.child("add_cost").getValue() != null) {
                    addCost = (String) dataSnapshot.child("add_cost").getValue();
                }
                if (dataSnapshot.child("required_time").getValue() != null
                        && !String.valueOf(dataSnapshot.child("required_time").getValue()).equals("")
                        && !String.valueOf(dataSnapshot.child("required_time").getValue()).equals("null")) {
                    String requiredTimeSnapshot = (String) dataSnapshot.child("required_time").getValue();
                    if (requiredTimeSnapshot != null && !requiredTimeSnapshot.equals("") && !requiredTimeSnapshot.equals("null")) {
                        String tmpTimeRequired = requiredTimeSnapshot.replace("T", ", ").substring(0, 17);
                        if (tmpTimeRequired != null && !tmpTimeRequired.equals("") && !tmpTimeRequired.equals("null")) {
                            requiredTime = tmpTimeRequired;
                            mTextViewWaitTime.setText(requiredTime);
                        }
                    }
                }
                // A new driver phone reloads the rating, which in turn reloads the reviews,
                // because both requests are keyed on driverPhone.
                if (dataSnapshot.child("driver_phone").getValue() != null
                        && !String.valueOf(dataSnapshot.child("driver_phone").getValue()).equals("")
                        && !String.valueOf(dataSnapshot.child("driver_phone").getValue()).equals("null")) {
                    if (!((String) dataSnapshot.child("driver_phone").getValue()).equals(driverPhone)) {
                        driverPhone = (String) dataSnapshot.child("driver_phone").getValue();
                        new AsyncTaskGetDriverRating().execute();
                    }
                }
                if (dataSnapshot.child("driver_execution_status").exists()
                        && dataSnapshot.child("driver_execution_status").getValue() != null) {
                    // Any driver status other than "1" hides the late banner, even one the user
                    // never dismissed.
                    if (!String.valueOf(dataSnapshot.child("driver_execution_status").getValue()).equals("1")) {
                        mRelativeLayoutViewMessage.setVisibility(View.GONE);
                    }
                    // Status 5 sets the global WITH_PASSENGER_STATUS, which switches later routes
                    // to the destination and makes the timer's finish step skip the warning. It
                    // re-enables route drawing, stops the wait timer and swaps to the on-the-way
                    // sheet.
                    if (String.valueOf(dataSnapshot.child("driver_execution_status").getValue()).equals("5")) {
                        Constants.WITH_PASSENGER_STATUS = true;
                        cancelShowRoute = false;
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                        }
                        mRelativeLayoutDriverArrived.setVisibility(View.GONE);
                        mBottomSheetOnTheWay.setVisibility(View.VISIBLE);
                        mBottomSheet.setVisibility(View.GONE);
                    } else if (String.valueOf(dataSnapshot.child("driver_execution_status").getValue()).equals("2")
                            ||String.valueOf(dataSnapshot.child("driver_execution_status").getValue()).equals("3")) {
                        // Statuses 2 and 3 remove the route to the pickup and, when route drawing
                        // was still on, centre the map on the pickup at zoom 14. They stop route
                        // drawing until status 5 arrives.
                        clearRouteOnMap();
                        // Checking cancelShowRoute before setting it means the camera moves only
                        // on the first of a run of status 2 or 3 snapshots.
                        if (googleMap != null && !cancelShowRoute) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startTripLat, startTripLng), 14f));
                        }
                        cancelShowRoute = true;
                        mTextViewWaitTime.setVisibility(View.GONE);
                        mTextViewWaitStatus.setText(getString(R.string.order_running_car_in_place));
                    }
                }
                // The car position is used only when present, marked with CAR_GPS_STATUS_ACTUAL,
                // and given both coordinates. The bearing is optional and defaults to 0.
                if (dataSnapshot.child("drivercar_position").getValue() != null) {
                    if (String.valueOf(dataSnapshot.child("drivercar_position").child("status").getValue()).equals(CAR_GPS_STATUS_ACTUAL)) {
                        if (dataSnapshot.child("drivercar_position").child("lat").getValue() != null
                                && dataSnapshot.child("drivercar_position").child("lng").getValue() != null) {
                            Log.d(TAG, "drivercar_position lat = " + dataSnapshot.child("drivercar_position").child("lat").getValue()
                            + ", lng = " + dataSnapshot.child("drivercar_position").child("lng").getValue());
                            LatLng latLng = new LatLng((Double) dataSnapshot.child("drivercar_position").child("lat").getValue(),
                                    (Double) dataSnapshot.child("drivercar_position").child("lng").getValue());
                            if (dataSnapshot.child("drivercar_position").child("bearing").getValue() != null) {
                                addCarMarker(latLng, (Long) dataSnapshot.child("drivercar_position").child("bearing").getValue());
                            } else addCarMarker(latLng, 0);
                            // Every usable car position starts a new route request unless route
                            // drawing is paused. Each finished task clears the previous route
                            // before drawing its own.
                            if (!cancelShowRoute) {
                                if (Constants.WITH_PASSENGER_STATUS) {
                                    // With a passenger aboard, the route runs from the car to
                                    // route_address_to_coord and the pickup marker is removed. The
                                    // pickup marker is not put back.
                                    if (dataSnapshot.child("route_address_to_coord").child("lat").getValue() != null
                                            && dataSnapshot.child("route_address_to_coord").child("lng").getValue() != null) {
                                        LatLng latLng2 = new LatLng((Double) dataSnapshot.child("route_address_to_coord").child("lat").getValue(),
                                                (Double) dataSnapshot.child("route_address_to_coord").child("lng").getValue());
                                        if (mCustomerMarker != null) {
                                            mCustomerMarker.remove();
                                        }
                                        List<LatLng> latLngList = new ArrayList<>();
                                        latLngList.add(latLng);
                                        latLngList.add(latLng2);
                                        new DrawRouteFromToTask().execute(latLngList);
                                    }
                                } else {
                                    // Before pickup, the route runs from the car to the stored
                                    // pickup coordinates, which may be 0,0 when none were saved.
                                    List<LatLng> latLngList2 = new ArrayList<>();
                                    latLngList2.add(latLng);
                                    latLngList2.add(new LatLng(startTripLat, startTripLng));
                                    new DrawRouteCarToCustomerTask().execute(latLngList2);
                                }
                            }
                        } else {
                            Log.d(TAG, "drivercar_position(lat and lng) is null");
                        }
                    }  else Log.d(TAG, "drivercar_position(status) is disable");
                } else Log.d(TAG, "drivercar_position(getValue) is null");
                // Close reasons 0 and 8 show a success toast, refresh MainActivity for the pickup
                // point and finish. Reason 2 opens CarNotFoundActivity, reason 1 shows the cancel
                // toast, and 3 to 7 and 9 show the error toast. Any other value is only logged.
                if (dataSnapshot.child("close_reason").getValue() != null) {
                    if (String.valueOf(dataSnapshot.child("close_reason").getValue()).equals("0")
                            || String.valueOf(dataSnapshot.child("close_reason").getValue()).equals("8")) {
                        try {
                            Toast.makeText(getApplicationContext(), getResources()
                                    .getString(R.string.order_is_succesfull_text), Toast.LENGTH_LONG).show();
                            try {
                                MainActivity.updateDataWhenChangeCity(startTripLat, startTripLng);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    if (String.valueOf(dataSnapshot.child("close_reason").getValue()).equals("2")) {
                        try {
                            // Copies the order parameters held in Constants into the extras, so
                            // the next screen can rebuild the same order; CLEAR_TOP removes
                            // screens above an existing instance of it.
                            Intent intent = new Intent(getApplicationContext(), CarNotFoundActivity.class);
                            intent.putExtra("reservation", Constants.PUT_INTENT_ORDER_COST_RESERVATION_CONST);
                            intent.putExtra("startStreet", Constants.START_TRIP_STREET_CONST);
                            intent.putExtra("startBuildingNumber", Constants.START_TRIP_BUILDING_NUMBER_CONST);
                            intent.putExtra("endStreet", Constants.END_TRIP_STREET_CONST);
                            intent.putExtra("endBuildingNumber", Constants.END_TRIP_BUILDING_NUMBER_CONST);
                            intent.putExtra("columnId", Constants.PUT_INTENT_ORDER_COST_COLUMN_ID_CONST);
                            intent.putExtra("city", Constants.PUT_INTENT_ORDER_COST_CITY_CONST);
                            intent.putExtra("requiredTime", Constants.PUT_INTENT_ORDER_COST_TIME_CONST);
                            intent.putExtra("comment", Constants.PUT_INTENT_ORDER_COST_COMMENT_CONST);
                            intent.putExtra("wagon", Constants.PUT_INTENT_ORDER_COST_WAGON_CONST);
                            intent.putExtra("premium", Constants.PUT_INTENT_ORDER_COST_PREMIUM_CONST);
                            intent.putExtra("micro", Constants.PUT_INTENT_ORDER_COST_MICRO_CONST);
                            intent.putExtra("flexible_tariff", Constants.PUT_INTENT_ORDER_COST_FLEXIBLE_TARIF_CONST);
                            intent.putExtra("baggage", Constants.PUT_INTENT_ORDER_COST_BAGGAGE_CONST);
                            intent.putExtra("animal", Constants.PUT_INTENT_ORDER_COST_ANIMAL_CONST);
                            intent.putExtra("conditioner", Constants.PUT_INTENT_ORDER_COST_CONDITIONER_CONST);
                            intent.putExtra("courierDelivery", Constants.PUT_INTENT_ORDER_COST_DELIVERY_CONST);
                            intent.putExtra("routeUndefined", Constants.PUT_INTENT_ORDER_COST_ROUTE_UNDEFINED_CONST);
                            intent.putExtra("terminal", Constants.PUT_INTENT_ORDER_COST_TERMINAL_CONST);
                            intent.putExtra("receipt", Constants.PUT_INTENT_ORDER_COST_RECEIPT_CONST);
                            intent.putExtra("routeAddressEntranceFrom", Constants.PUT_INTENT_ORDER_COST_ENTRANCE_FROM_CONST);
                            intent.putExtra("clientSubCard", Constants.PUT_INTENT_ORDER_COST_CLIENT_CARD_CONST);
                            intent.putExtra("addCost", Constants.PUT_INTENT_ORDER_COST_ADD_COST_CONST);
                            intent.putExtra("paymentType", Constants.PUT_INTENT_ORDER_COST_PAYMENT_TYPE_CONST);
                            intent.putExtra("payBonuses", Constants.PUT_INTENT_ORDER_COST_PAY_BONUSES_CONST);
                            intent.putExtra("cost", Constants.PUT_INTENT_ORDER_COST_CONST);
                            intent.putParcelableArrayListExtra("route_add", Constants.PUT_INTENT_ORDER_ROUTE_ADD_CONST);
                            intent.putExtra("order_friend_name", Constants.PUT_INTENT_ORDER_FRIEND_NAME_CONST);
                            intent.putExtra("order_friend_phone", Constants.PUT_INTENT_ORDER_FRIEND_PHONE_CONST);
                            intent.putExtra("order_user_lat", Constants.PUT_INTENT_ORDER_USER_LAT_CONST);
                            intent.putExtra("order_user_lng", Constants.PUT_INTENT_ORDER_USER_LNG_CONST);
                            intent.putExtra("order_coordinate_start_lat", Constants.PUT_INTENT_ORDER_COORDINATE_START_LAT_CONST);
                            intent.putExtra("order_coordinate_start_lng", Constants.PUT_INTENT_ORDER_COORDINATE_START_LNG_CONST);
                            intent.putExtra("order_coordinate_end_lat", Constants.PUT_INTENT_ORDER_COORDINATE_END_LAT_CONST);
                            intent.putExtra("order_coordinate_end_lng", Constants.PUT_INTENT_ORDER_COORDINATE_END_LNG_CONST);
                            intent.putExtra("order_coordinate_street_start", Constants.PUT_INTENT_ORDER_STREET_START_CONST);
                            intent.putExtra("order_coordinate_street_end", Constants.PUT_INTENT_ORDER_STREET_END_CONST);
                            intent.putExtra("put_intent_order_baby_chair", Constants.PUT_INTENT_ORDER_BABY_CHAIR_CONST);
                            intent.putExtra("put_intent_order_meeting_sign", Constants.PUT_INTENT_ORDER_MEETING_SIGN_CONST);
                            intent.putExtra("put_intent_order_will_smoke", Constants.PUT_INTENT_ORDER_WILL_SMOKE_CONST);
                            intent.putExtra("put_intent_order_nonsmoking_driver", Constants.PUT_INTENT_ORDER_NONSMOKING_DRIVER_CONST);
                            intent.putExtra("put_intent_order_start_house_lat", Constants.PUT_INTENT_ORDER_START_HOUSE_LAT_CONST);
                            intent.putExtra("put_intent_order_start_house_lng", Constants.PUT_INTENT_ORDER_START_HOUSE_LNG_CONST);
                            intent.putExtra("put_intent_order_end_house_lat", Constants.PUT_INTENT_ORDER_END_HOUSE_LAT_CONST);
                            intent.putExtra("put_intent_order_end_house_lng", Constants.PUT_INTENT_ORDER_END_HOUSE_LNG_CONST);
                            intent.putExtra("is_from_notification", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    if (String.valueOf(dataSnapshot.child("close_reason").getValue()).equals("1")) {
                        Toast.makeText(getApplicationContext(), getResources()
                                .getString(R.string.user_cancel_order_text), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    if (String.valueOf(dataSnapshot.child("close_reason").getValue()).equals("3")
                            || String.valueOf(dataSnapshot.child("close_reason").getValue()).equals("4")
                            || String.valueOf(dataSnapshot.child("close_reason").getValue()).equals("5")
                            || String.valueOf(dataSnapshot.child("close_reason").getValue()).equals("6")
                            || String.valueOf(dataSnapshot.child("close_reason").getValue()).equals("7")
                            || String.valueOf(dataSnapshot.child("close_reason").getValue()).equals("9")) {
                        Toast.makeText(getApplicationContext(), getResources()
                                .getString(R.string.order_error_text), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    Log.d(TAG, "close_reason is = " + String.valueOf(dataSnapshot.child("close_reason").getValue()));
                } else {
                    Log.d(TAG, "onDataChange, close_reason is NULL");
                }
                // Separate from the finish above: an archived order with close reason 0 also shows
                // the archive toast.
                if (dataSnapshot.child("close_reason").getValue() != null
                        && dataSnapshot.child("order_is_archive").getValue() != null) {
                    if (String.valueOf(dataSnapshot.child("order_is_archive").getValue()).equals("true")
                            && String.valueOf(dataSnapshot.child("close_reason").getValue()).equals("0")) {
                        Toast.makeText(getApplicationContext(), getResources()
                                .getString(R.string.car_info_if_order_in_archive), Toast.LENGTH_LONG).show();
                    }
                }
                // Runs last, so the status banners react after the texts and route have been
                // updated from the same snapshot.
                checkDriverESandUpdateNotification(dataSnapshot);
            }
            @Override
            public void onCancelled(DatabaseError error) {
                // Any read error, including one caused by lost access, ends the screen.
                finish();
                // Failed to read value
                Log.w("TAG", "Failed to read value.", error.toException());
            }
        };
        // Without a cached token, one is fetched first and auth() runs after it arrives; otherwise
        // sign-in starts at once.
        if (Constants.USER_FIREBASE_TOKEN == null || Constants.USER_FIREBASE_TOKEN.equals("")) {
            new GetUserTokenFirebase().execute();
        } else {
            auth();
        }
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.d("SERVICE", "onAuthStateChanged:signed_in:" + user.getUid());
                    database = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/"
                            + optimalTaxiPreferences.getString(Constants.USER_ID, "") + "/" + Constants.ORDER_ID);
                    database.addValueEventListener(mValueEventListener);
                } else {
                    Log.d("SERVICE", "onAuthStateChanged:signed_out");
                    new GetUserTokenFirebase().execute();
                }
            }
        };
        // An order id already held globally is kept. The intent's orderId is used only when the
        // global id is empty, and the database path is built from the global id.
        if (!Constants.ORDER_ID.equals("")) {
            Log.d("DETAILS", "id = " + Constants.ORDER_ID);
        } else {
            Constants.ORDER_ID = orderId;
        }
        // The foreground service is started only when the screen was not opened from a
        // notification, and it receives the order id.
        if (!(getIntent().getExtras().getBoolean("is_from_service_notification", false)
                || getIntent().getExtras().getBoolean("is_from_notification", false))) {
            Intent serviceIntent = new Intent(getApplicationContext(), OrderServices.class);
            serviceIntent.putExtra("id", Constants.ORDER_ID);
            ContextCompat.startForegroundService(CarDetailActivity.this, serviceIntent);
        }
        Log.d("DETAILS", "https://YOUR_PROJECT_ID.firebaseio.com/users/" + optimalTaxiPreferences.getString(Constants.USER_ID, "") + "/" + Constants.ORDER_ID);
    }

    /**
     * A pending force-close ends the screen and clears the global close reason. If an animator
     * exists but is idle, a replay is scheduled, because onPause removed the pending one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.FORCE_CLOSE) {
            Constants.CLOSE_REASON = "";
            finish();
        }
        Log.wtf(TAG, "CarDetailActivity onResume");
        // onPause may have cleared the handler, so it is created again before use.
        if (sRouteAnimationHandler == null) {
            sRouteAnimationHandler = new Handler();
        }
        if (sRouteAnimator != null) {
            if (!sRouteAnimator.isRunning() && !sRouteAnimator.isStarted()) {
                sRouteAnimationHandler.postDelayed(sRunRouteAnimation, ROUTE_POLYLINE_ANIMATION_INTERVAL);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending replay. When an animator exists, the handler is dropped, so an
        // animation that ends while paused cannot post another replay.
        if (sRouteAnimationHandler != null) {
            if (sRunRouteAnimation != null) {
                sRouteAnimationHandler.removeCallbacks(sRunRouteAnimation);
                if (sRouteAnimator != null) {
                    sRouteAnimationHandler = null;
                }
            }
        }
    }

    /**
     * Back does not leave at once: a dialog asks first, and only the positive button finishes.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        myAlertDialog.setTitle(R.string.warning_exit_car_detail_dialog_title);
        myAlertDialog.setMessage(R.string.warning_exit_car_detail_dialog_message);
        myAlertDialog.setPositiveButton(R.string.warning_exit_car_detail_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        myAlertDialog.setNegativeButton(R.string.warning_exit_car_detail_dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myAlertDialog.show();
    }

    /**
     * Slides the bottom layout to its resting position over 400 ms; the animation runs without an
     * explicit start().
     */
    private void startIntoAnimation() {
        layoutBottom.animate()
                .translationY(0)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator());
    }

    private void startOutAnimation() {
        layoutBottom.animate()
                .translationY(layoutBottom.getHeight())
                .alpha(0)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Padding keeps the camera clear of the bottom sheet. With a peek height of 300 px, the
        // top padding is 50 px and the bottom 270 px, that is 90% of the peek; the sides get 14
        // dp.
        this.googleMap.setPadding((int) (getResources().getDisplayMetrics().density * 14),
                getResources().getDimensionPixelSize(R.dimen.BottomSheetCarWaitPeekHeight) / 6,
                (int) (getResources().getDisplayMetrics().density * 14),
                getResources().getDimensionPixelSize(R.dimen.BottomSheetCarWaitPeekHeight) -
                        (getResources().getDimensionPixelSize(R.dimen.BottomSheetCarWaitPeekHeight)/10));
        // The pickup marker and first camera move need both coordinates non-zero; either one at 0
        // skips them.
        if (startTripLng != 0 && startTripLat != 0) {
            LatLng latLng = new LatLng(startTripLat, startTripLng);
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
            addCustomerMarker(latLng);
        }
        // Loads the rating once the map is ready. A successful rating load chains into the review
        // load.
        new AsyncTaskGetDriverRating().execute();
    }

    /**
     * Loads all reviews for the driver and car, then shows the first window; the textViewLoad
     * click in onClick widens it later.
     */
    private class AsyncTaskGetDriverComments extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The window is reset to 3 and the visible list cleared, so each reload starts again
            // from the first three reviews.
            countShowComment = 3;
            commentDriverList.clear();
            commentDriverListBase = JsonClient.getCommentAboutDriver(optimalTaxiPreferences
                            .getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    driverPhone, carInfo);
            return null;
        }

        @Override
        protected void onPostExecute(Void hashMapList) {
            super.onPostExecute(hashMapList);
            // With 7 reviews, the list shows 3 plus a null load row and the window becomes 6. An
            // empty or null result leaves the adapter unchanged.
            if (commentDriverListBase != null && commentDriverListBase.size() != 0) {
                for (int i = 0; i < countShowComment && i < commentDriverListBase.size(); i++) {
                    commentDriverList.add(commentDriverListBase.get(i));
                }
                countShowComment = countShowComment + 3;
                if (commentDriverListBase.size() > commentDriverList.size()) {
                    // null item marks the "load more" row
                    commentDriverList.add(null);
                } else {
                    Log.i("load review text", "load review text");
                }
                mDriverReviewsReciclerAdapter.setData(commentDriverList);

            }
        }
    }

    /**
     * Dispatches the clicks of the review rows that the adapter sends back to this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayoutDriverComment:
                // Opens the full review screen for the same driver phone and car info used to
                // fetch the reviews.
                this.intent = new Intent(this, CommentAboutDriver.class);
                this.intent.putExtra("intent_about_driver_phone", driverPhone);
                this.intent.putExtra("intent_about_driver_car_info", carInfo);
                startActivity(this.intent);
                break;
            case R.id.textViewLoad:
                // Rebuilds the visible list with the wider window. With 7 reviews and a window of
                // 6, it shows 6 plus a load row; the next click shows all 7 and no row.
                if (commentDriverListBase == null || commentDriverListBase.size() == 0) {
                    return;
                }
                commentDriverList.clear();
                for (int i = 0; i < countShowComment && i < commentDriverListBase.size(); i++) {
                    commentDriverList.add(commentDriverListBase.get(i));
                }
                countShowComment += 3;
                if (commentDriverListBase.size() > commentDriverList.size()) {
                    commentDriverList.add(null);
                } else {
                    Log.i("load review text", "load review text");
                }
                this.mDriverReviewsReciclerAdapter.setData(commentDriverList);
                break;
        }
    }

    /**
     * Fetches the driver's rating with the user's credentials on a background thread.
     */
    private class AsyncTaskGetDriverRating extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            driverRating = JsonClient.getDriverRating(driverPhone, optimalTaxiPreferences
                            .getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""));
            return null;
        }
        @Override
        protected void onPostExecute(Void hashMapList) {
            super.onPostExecute(hashMapList);
            // A non-null GET_DRIVER_RATING_MESSAGE_TEXT hides the rating bar and loads no reviews;
            // otherwise the rating is shown and reviews are loaded.
            if (Constants.GET_DRIVER_RATING_MESSAGE_TEXT !=  null) {
                mRatingBarDriver.setVisibility(View.GONE);
            } else {
                mRatingBarDriver.setRating(driverRating);
                new AsyncTaskGetDriverComments().execute();
            }
        }
    }

    /**
     * Thin wrapper so every snackbar here goes through Utils with the view and duration given.
     */
    private void showSnackBar(String message, View view, short duration) {
        Utils.showSnackBar(message, view, duration);
    }

    /**
     * Places the pickup marker, replacing the previous one.
     */
    private void addCustomerMarker(LatLng position) {
        if (mCustomerMarker != null) {
            mCustomerMarker.remove();
        }
        // A centre anchor puts the middle of the icon on the pickup point.
        mCustomerMarker = googleMap.addMarker(new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address_new))
                .anchor(0.5f, 0.5f));
    }

    /**
     * Places the car marker rotated by its bearing, replacing the previous one.
     */
    private void addCarMarker(LatLng position, long rotation) {
        if (mCarMarker != null) {
            mCarMarker.remove();
        }
        mCarMarker = googleMap.addMarker(new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_car_gray_bottom_128))
                .rotation(rotation + 180)
                .anchor(0.5f, 0.5f));
    }

    /**
     * Converts dp to px and rounds to the nearest pixel: 25 dp at density 3.0 gives 75.5,
     * truncated to 75.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Dials stringPhone directly with ACTION_CALL, which needs CALL_PHONE. Callers set stringPhone
     * first and reach here only through checkPermissions or its result.
     */
    private void getCall() {
        this.intent = new Intent("android.intent.action.CALL");
        intent.setData(Uri.parse(this.stringPhone));
        startActivity(this.intent);
    }

    /**
     * Cancels a pending hand-over, detaches the order listener so no snapshots reach a destroyed
     * screen, and stops the wait timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTask();
        if (database != null && mValueEventListener != null) {
            database.removeEventListener(mValueEventListener);
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Signs in with the cached custom token. Failure fetches a new token, which calls back into
     * auth(); success attaches the listener to the order node.
     */
    private void auth() {
         if (Constants.USER_FIREBASE_TOKEN == null || Constants.USER_FIREBASE_TOKEN.equals("")) {
             new GetUserTokenFirebase().execute();
         } else {
             mAuth.signInWithCustomToken(Constants.USER_FIREBASE_TOKEN).addOnCompleteListener(CarDetailActivity.this, new OnCompleteListener<AuthResult>() {
                 @Override
                 public void onComplete(@NonNull Task<AuthResult> task) {
                     Log.d(TAG, "signInWithCustomToken:onComplete:" + task.isSuccessful());

                     // On failure request a new token, on success subscribe to the order node
                     if (!task.isSuccessful()) {
                         Log.w(TAG, "signInWithCustomToken", task.getException());
                         new GetUserTokenFirebase().execute();
                     } else {
                         database = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/"
                                 + optimalTaxiPreferences.getString(Constants.USER_ID, "") + "/" + Constants.ORDER_ID);
                         database.addValueEventListener(mValueEventListener);
                     }
                 }
             });
         }
    }

    /**
     * Builds a Directions request for driving from origin to destination; origin 1.5,2.5 becomes
     * "origin=1.5,2.5" in the query string.
     */
    private String getRouteUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude + "&mode=car";
        // Sensor parameter
        String sensor = "sensor=false";
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Reads the whole response body into one string; line breaks are dropped because each line
        // is appended without one. Errors inside the try are logged, and an empty string is
        // returned.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            Log.d("TAG", "url = " + strUrl);
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting to url
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception while url", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Parses Directions API JSON and draws the resulting route.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            if (result != null && result.size() > 0) {
                // Each route builds its own options object, but only the one from the last route
                // is added to the map.
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<>();
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);
                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    lineOptions.width(7);
                    lineOptions.color(MAIN_POLILYNE_COLOR);
                }
                // Drawing polyline in the Google Map for the last route
                try {
                    googleMap.addPolyline(lineOptions);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {
        // Downloading data in non-ui thread

        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            new ParserTask().execute(result);
        }
    }

    /**
     * Hides the late banner and records the dismissal in the static flag.
     */
    @OnClick(R.id.imageViewCanlel1)
    void messageCancel1() {
        mRelativeLayoutViewMessage.setVisibility(View.GONE);
        sDriverLatteMessageIsShow = true;
    }
    /**
     * Hides the plain warning. No flag is needed, because the timer shows it only while
     * sDriverPlainWarningIsShow is still false.
     */
    @OnClick(R.id.imageViewCanlel2)
    void messageCancel2() {
        mRelativeLayoutDriverPlainWarning.setVisibility(View.GONE);
    }
    /**
     * Hides the arrival banner; sDriverArrivedIsShow already stops status 2 from showing it again.
     */
    @OnClick(R.id.imageViewCanlel3)
    void messageCancel3() {
        mRelativeLayoutDriverArrived.setVisibility(View.GONE);
    }

    /**
     * An empty or "null" phone shows the error snackbar; a valid one is dialled through the
     * permission check.
     */
    @OnClick(R.id.buttonCallDriver)
    void callDriver() {
        if (driverPhone == null || driverPhone.equals("") || driverPhone.equals("null")) {
            showSnackBar(getResources().getString(R.string.error_driver_phone), activity_target, MED_SNACK);
        } else {
            this.stringPhone = TEL + driverPhone;
            checkPermissions();
        }
    }

    /**
     * Dials the city support number from preferences; when it is missing, blank or "null", the tap
     * does nothing.
     */
    @OnClick(R.id.buttonCallDispatcher)
    void callDispatcher() {
        if (optimalTaxiPreferences != null) {
            if (optimalTaxiPreferences.contains(Constants.CITY_SUPPORT_NUMBER)) {
                if (!optimalTaxiPreferences.getString(Constants.CITY_SUPPORT_NUMBER, "").equals("")
                        && !optimalTaxiPreferences.getString(Constants.CITY_SUPPORT_NUMBER, "").equals("null")) {
                    this.stringPhone = TEL + optimalTaxiPreferences.getString(Constants.CITY_SUPPORT_NUMBER, "");
                    checkPermissions();
                }
            }
        }
    }

    /**
     * Calls straight away when CALL_PHONE is granted; otherwise it asks for it, and the result
     * handler makes the call.
     */
    private void checkPermissions() {
        int callPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        List<String> permissions = new ArrayList<>();
        if (callPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CALL_PHONE);
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), REQUEST_ID_PERMISSIONS);
            }
        } else {
            getCall();
        }
    }

    /**
     * Ignores the request code and grant array and checks the live permission state; a denial
     * leaves the call unmade.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            getCall();
        }
    }

    /**
     * With a passenger aboard, it centres on the car marker if one exists; otherwise it centres on
     * the pickup at zoom 14, which is 0,0 when none was stored.
     */
    @OnClick(R.id.imageViewMyLocation)
    void showMyLocation() {
        if (Constants.WITH_PASSENGER_STATUS) {
            if (mCarMarker != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCarMarker.getPosition(), 14));
            }
        } else {
            LatLng latLng = new LatLng(startTripLat, startTripLng);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }
    }

    @OnClick(R.id.imageViewMenu)
    void callOpenOrCloseDrawer() {
        openOrCloseDrawer();
    }

    /**
     * Hands the order back to the car search screen. It copies the order's options into extras,
     * starts OrderServices with the same extras and the order id, and finishes. dontStopService
     * keeps finish from stopping that service.
     */
    private void trackCarSearch(CurrentOrders currentOrders) {
        Intent intent = new Intent(getApplicationContext(), FindCarActivity.class);
        Constants.ORDER_ID = currentOrders.getOrderId();
        intent.putExtra("idOrder", currentOrders.getOrderId());
        intent.putExtra("trackCarSearch", true);
        intent.putExtra("reservation", currentOrders.getReservation() == 1);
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
        ArrayList<AddAddress> addAddresses = new ArrayList<>();
        // Starts at index 1, so the first route point is not added as a stop; each stop is sent
        // with coordinates of 0.
        for (int i = 1; i < currentOrders.getRouteList().size(); i++) {
            AddAddress addAddress = new AddAddress();
            addAddress.setAddStreetName(((CurrentOrderRoutes) currentOrders.getRouteList().get(i)).getCurrentOrderRouteName());
            addAddress.setAddHouseNumber(((CurrentOrderRoutes) currentOrders.getRouteList().get(i)).getCurrentOrderRouteNumber());
            addAddress.setAddHouseLatitude(0.0);
            addAddress.setAddHouseLongitude(0.0);
            addAddresses.add(addAddress);
        }
        intent.putParcelableArrayListExtra("route_add", addAddresses);
        intent.putExtra("order_coordinate_start_lat", currentOrders.getStartLat());
        intent.putExtra("order_coordinate_start_lng", currentOrders.getStartLng());
        // Payment defaults to "0" with the cash authorization. A card payment makes it "1", and a
        // bonus payment "2"; bonus wins when both are set because it is checked last.
        String payType = "0";
        String userData = optimalTaxiPreferences.getString("authorization_data_prefs", "");
        if (currentOrders.getPayCard() == 1) {
            payType = "1";
            userData = optimalTaxiPreferences.getString("authorization_data_pay_card", "");
        }
        if (currentOrders.getPayBonus() == 1) {
            payType = "2";
            userData = optimalTaxiPreferences.getString("authorization_data_bonuses_prefs", "");
        }
        intent.putExtra("user_data", userData);
        intent.putExtra("order_pey_type", payType);
        intent.putExtra("START_LOCATION", this.point);
        dontStopService = true;
        startActivity(intent);
        Intent serviceIntent = new Intent(getApplicationContext(), OrderServices.class);
        serviceIntent.putExtras(intent.getExtras());
        serviceIntent.putExtra("id", currentOrders.getOrderId());
        ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
        finish();
    }

    /**
     * Every exit path goes through here. It cancels the hand-over task and stops OrderServices,
     * unless trackCarSearch has just restarted it for the next screen.
     */
    @Override
    public void finish() {
        super.finish();
        cancelTask();
        if (!dontStopService) {
            Intent serviceIntent = new Intent(getApplicationContext(), OrderServices.class);
            stopService(serviceIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a pending hand-over is cancelled; the new intent's extras are not read.
        super.onNewIntent(intent);
        cancelTask();
    }

    /**
     * Fetches the current order by id and, unless cancelled, hands over through trackCarSearch.
     * Both steps check isCancelled because cancel(false) does not interrupt a running request.
     */
    private class StartTrackSearchAsyncTask extends AsyncTask<String, Void, CurrentOrders> {

        @Override
        protected CurrentOrders doInBackground(String... strings) {

            if (!isCancelled()) {
                return JsonClient.getCurrentOrder(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                        optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), strings[0]);
            }

            return null;
        }

        @Override
        protected void onPostExecute(CurrentOrders currentOrders) {
            super.onPostExecute(currentOrders);
            if (!isCancelled()) {
                if (currentOrders != null) {
                    trackCarSearch(currentOrders);
                }
            }
        }
    }

    /**
     * Cancels without interrupting. The task's own isCancelled checks then stop it from fetching
     * or handing over.
     */
    private void cancelTask() {
        if (startTrackSearchAsyncTask != null) {
            startTrackSearchAsyncTask.cancel(false);
        }
    }

    /**
     * Sends a cancel for orderId with the city and payment authorization, then reports the reply
     * in a snackbar; only the exact CANCEL_CAR_RESULT reply closes the screen.
     */
    private class AsyncTaskCancelOrder extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            cancelStatus = JsonClient.setCancelOrder(orderId, optimalTaxiPreferences
                    .getString(Constants.USER_CITY, ""), userDataAuthorization);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (cancelStatus != null) {
                if (cancelStatus.equals(CANCEL_CAR_RESULT)) {
                    showSnackBar(activity.getResources().getString(R.string.message_result_text_apply), activity_target, MED_SNACK);
                    finish();
                } else {
                    showSnackBar(activity.getResources().getString(R.string.message_result_text_error)
                            + activity.getResources().getString(R.string.call_to_support_when_cancel_order), activity_target, MED_SNACK);
                }
            } else {
                showSnackBar(activity.getResources().getString(R.string.error_service_offline), activity_target, MED_SNACK);
            }
        }
    }

    /**
     * Requests the car-to-destination route through JsonClient, then redraws it. Old lines and
     * markers are cleared, and all paths are flattened into listLatLng. Empty black and grey lines
     * are added for the animator to fill, and the camera is fitted with 50 px padding.
     */
    private class DrawRouteFromToTask extends AsyncTask<List<LatLng>, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(List<LatLng>... params) {
            JSONObject jO;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jO = JsonClient.getRoute(userDataAuthorization,
                        optimalTaxiPreferences.getString(Constants.USER_CITY, ""), params[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parseRoute(jO);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // A null or empty result leaves the route already on the map in place.
            if (result != null && !result.isEmpty()) {
                clearRouteOnMap();
                ArrayList<LatLng> points = null;
                ArrayList<MarkerOptions> markerOptionsList = new ArrayList<>();
                try {
                    points = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        // Fetching i-th route
                        List<HashMap<String, String>> path = result.get(i);
                        // Fetching all the points in i-th route
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);
                            points.add(position);
                        }
                        if (points != null && points.size() > 0) {
                            // A marker goes at the last point gathered so far, once the flattened
                            // list holds more than one point; with several paths this gives one
                            // marker per path end.
                            if (points.size() > 1) {
                                markerOptionsList.add(new MarkerOptions()
                                        .position(points.get(points.size() - 1))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.where_address_new)));
                            }
                        }
                    }
                    listLatLng.clear();
                    listLatLng.addAll(points);
                    PolylineOptions blackOptions = new PolylineOptions();
                    blackOptions.width(sRotePolineThickness);
                    blackOptions.color(MAIN_POLILYNE_COLOR);
                    blackOptions.startCap(new RoundCap());
                    blackOptions.endCap(new RoundCap());
                    blackOptions.jointType(JointType.ROUND);
                    sBlackPolyLine = googleMap.addPolyline(blackOptions);
                    PolylineOptions greyOptions = new PolylineOptions();
                    greyOptions.width(sRotePolineThickness);
                    greyOptions.color(BACKGROUND_POLILYNE_COLOR);
                    greyOptions.startCap(new RoundCap());
                    greyOptions.endCap(new RoundCap());
                    greyOptions.jointType(JointType.ROUND);
                    sGreyPolyLine = googleMap.addPolyline(greyOptions);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < points.size(); i++) {
                        builder.include(points.get(i));
                    }
                    LatLngBounds bounds = builder.build();
                    // A single-point route zooms to 18 instead of fitting bounds.
                    if (points.size() == 1) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 18));
                    } else {
                        Display display = getWindowManager().getDefaultDisplay();
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                                display.getWidth(), display.getHeight(), 50));
                    }
                    if (!markerOptionsList.isEmpty()) {
                        for (MarkerOptions markerOptions : markerOptionsList) {
                            sRouteMarkerList.add(googleMap.addMarker(markerOptions));
                        }
                    }
                    // Markers are added before the animation starts, so they appear as the line
                    // begins to grow.
                    animatePolyLine();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as DrawRouteFromToTask, for the car-to-pickup route, but it adds no markers, zooms
     * a single point to 14 and fits bounds with 10 px padding.
     */
    private class DrawRouteCarToCustomerTask extends AsyncTask<List<LatLng>, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(List<LatLng>... params) {
            JSONObject jO;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jO = JsonClient.getRoute(userDataAuthorization,
                        optimalTaxiPreferences.getString(Constants.USER_CITY, ""), params[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parseRoute(jO);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            if (result != null && !result.isEmpty()) {
                clearRouteOnMap();
                ArrayList<LatLng> points = null;
                ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
                try {
                    points = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        // Fetching i-th route
                        List<HashMap<String, String>> path = result.get(i);
                        // Fetching all the points in i-th route
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);
                            points.add(position);
                        }
                    }
                    listLatLng.clear();
                    listLatLng.addAll(points);
                    PolylineOptions blackOptions = new PolylineOptions();
                    blackOptions.width(sRotePolineThickness);
                    blackOptions.color(MAIN_POLILYNE_COLOR);
                    blackOptions.startCap(new RoundCap());
                    blackOptions.endCap(new RoundCap());
                    blackOptions.jointType(JointType.ROUND);
                    sBlackPolyLine = googleMap.addPolyline(blackOptions);
                    PolylineOptions greyOptions = new PolylineOptions();
                    greyOptions.width(sRotePolineThickness);
                    greyOptions.color(BACKGROUND_POLILYNE_COLOR);
                    greyOptions.startCap(new RoundCap());
                    greyOptions.endCap(new RoundCap());
                    greyOptions.jointType(JointType.ROUND);
                    sGreyPolyLine = googleMap.addPolyline(greyOptions);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < points.size(); i++) {
                        builder.include(points.get(i));
                    }
                    LatLngBounds bounds = builder.build();
                    if (points.size() == 1) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 14));
                    } else {
                        Display display = getWindowManager().getDefaultDisplay();
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, display.getWidth(), display.getHeight(), 10));
                    }
                    if (!markerOptionsList.isEmpty()) {
                        for (MarkerOptions markerOptions : markerOptionsList) {
                            sRouteMarkerList.add(googleMap.addMarker(markerOptions));
                        }
                    }
                    animatePolyLine();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Grows the black line in proportion to the animated value. With 40 route points at value 50,
     * the target is 20 points; if the line holds 12, points 12 to 19 are appended. Ending the
     * animation schedules the replay.
     */
    private void animatePolyLine() {
        sRouteAnimator = ValueAnimator.ofInt(0, 100);
        sRouteAnimator.setDuration(1500);
        sRouteAnimator.setInterpolator(new LinearInterpolator());
        sRouteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Starts from the current vertex count, so repeated updates append only the
                // missing points and never duplicate any.
                List<LatLng> latLng = sBlackPolyLine.getPoints();
                int initialPointSize = latLng.size();
                int animatedIntValue = (int) valueAnimator.getAnimatedValue();
                int animatedPathPointSize = listLatLng.size() * animatedIntValue / 100;
                if (initialPointSize < animatedPathPointSize) {
                    List<LatLng> subList = listLatLng.subList(initialPointSize, animatedPathPointSize);
                    latLng.addAll(subList);
                    sBlackPolyLine.setPoints(latLng);
                }
            }
        });
        sRouteAnimator.addListener(polyLineAnimationListener);
        sRouteAnimator.start();
    }

    /**
     * This is used to clear routes on map.
     */
    private void clearRouteOnMap() {
        // The listener is removed before the animator is dropped, so an animation still running
        // cannot schedule a replay for a cleared route.
        if (sRouteAnimator != null) {
            sRouteAnimator.removeListener(polyLineAnimationListener);
            sRouteAnimator = null;
            if (sRouteAnimationHandler != null) {
                sRouteAnimationHandler.removeCallbacks(sRunRouteAnimation);
            }
        }
        if (sBlackPolyLine != null) {
            sBlackPolyLine.remove();
        }
        if (sGreyPolyLine != null) {
            sGreyPolyLine.remove();
        }
        // Route markers are removed from the map as well as from the list, so a redraw never
        // leaves stale markers behind.
        if (!sRouteMarkerList.isEmpty()) {
            for (Marker marker : sRouteMarkerList) {
                marker.remove();
            }
            sRouteMarkerList.clear();
            sRouteMarkerList.trimToSize();
        }
    }

    /**
     * Polyline animation listener.
     */
    private Animator.AnimatorListener polyLineAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // Do nothing.
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Schedules the replay 5 s after each pass; a null handler, as set while paused, skips
            // it.
            if (sRouteAnimationHandler != null) {
                sRouteAnimationHandler.postDelayed(sRunRouteAnimation, ROUTE_POLYLINE_ANIMATION_INTERVAL);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Do nothing.
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // Do nothing.
        }
    };

    // Moves the drawn route to the grey line and restarts the black line animation
    private Runnable sRunRouteAnimation = new Runnable() {
        @Override
        public void run() {

            // Moves the drawn route onto the grey line and empties the black one, so the restarted
            // animation draws the black line over the full grey route. The cycle is a 1.5 s draw
            // followed by a 5 s pause.
            List<LatLng> blackLatLng = sBlackPolyLine.getPoints();
            List<LatLng> greyLatLng = sGreyPolyLine.getPoints();
            greyLatLng.clear();
            greyLatLng.addAll(blackLatLng);
            blackLatLng.clear();
            sBlackPolyLine.setPoints(blackLatLng);
            sGreyPolyLine.setPoints(greyLatLng);
            // A z-index of 2 keeps the growing black line above the grey copy.
            sBlackPolyLine.setZIndex(2f);
            if (sRouteAnimator != null) {
                sRouteAnimator.start();
            }

        }
    };

    /**
     * Requests a new Firebase token with the stored credentials. Afterwards, an empty
     * Constants.USER_FIREBASE_TOKEN shows a toast and stops, while a present one signs in through
     * auth().
     */
    private class GetUserTokenFirebase extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... aVoid) {
            JsonClient.getUserFireBaseToken(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""));
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            Log.d("TAG", "token received = " + (Constants.USER_FIREBASE_TOKEN != null && !Constants.USER_FIREBASE_TOKEN.equals("")));
            if (Constants.USER_FIREBASE_TOKEN == null || Constants.USER_FIREBASE_TOKEN.equals("")) {
                Toast.makeText(getApplicationContext(), "Token is null", Toast.LENGTH_SHORT).show();
            } else {
                auth();
            }

        }
    }

    /**
     * Acts only when the driver status changes, so each status shows its banner once per change.
     * Status 1 shows the late banner unless dismissed; the first status 2 shows the arrival banner
     * and starts the five-minute timer.
     */
    private void checkDriverESandUpdateNotification(DataSnapshot dataSnapshot) {
        if (dataSnapshot.child("driver_execution_status").exists()
                && dataSnapshot.child("driver_execution_status").getValue() != null) {
            if (LOCAL_DRIVER_EXECUTION_STATUS !=
                    ((Long) dataSnapshot.child("driver_execution_status").getValue()).intValue()) {
                LOCAL_DRIVER_EXECUTION_STATUS = ((Long) dataSnapshot.child("driver_execution_status").getValue()).intValue();
                switch (LOCAL_DRIVER_EXECUTION_STATUS) {
                    case 1:
                        // Once dismissed with imageViewCanlel1, the late message stays hidden for
                        // the rest of the order.
                        if (!sDriverLatteMessageIsShow) {
                            mRelativeLayoutViewMessage.setVisibility(View.VISIBLE);
                            mRelativeLayoutDriverArrived.setVisibility(View.GONE);
                            mRelativeLayoutDriverPlainWarning.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        // This happens once per order: the arrival banner and timer start only
                        // the first time status 2 is seen.
                        if (!sDriverArrivedIsShow) {
                            mRelativeLayoutDriverArrived.setVisibility(View.VISIBLE);
                            sDriverArrivedIsShow = true;
                            mRelativeLayoutViewMessage.setVisibility(View.GONE);
                            mRelativeLayoutDriverPlainWarning.setVisibility(View.GONE);
                            // Max and secondary progress match the timer's 300000 ms, so the ring
                            // fills as the elapsed time reaches five minutes.
                            mCircularProgressWaitTime.setMax(300000);
                            mCircularProgressWaitTime.setSecondaryProgress(300000);
                            if (mCountDownTimer != null) {
                                mCountDownTimer.start();
                            }
                        }
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                }
            }
        }
    }
}
