package ua.tormero.taxiclient;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.github.captain_miao.optroundcardview.OptRoundCardView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.liuguangqiang.ripplelayout.Point;
import com.material.widget.CircularProgress;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;
import com.viewpagerindicator.CirclePageIndicator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import ua.tormero.taxiclient.activities.LoginActivity;
import ua.tormero.taxiclient.adapters.SlidingImageAdapter;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.GeoStreet;

/**
 * Main ordering screen. It holds the map, the car-type pager and the order panels, and receives
 * clicks, map camera events and Google API client connection results.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {
    /**
     * Order and count must match carTypeStrList built in onCreate: the pager page index is used to
     * look up both the picture and the caption.
     */
    private static final Integer[] IMAGES = {R.drawable.aveo, R.drawable.toyota, R.drawable.audi, R.drawable.traffic};
    /**
     * These static fields are shared by every instance. Each onCreate overwrites them, so they
     * always point at the views of the most recently created screen.
     */
    private static Context context;
    private static SharedPreferences optimalTaxiPreferences;
    private static boolean isFromOtherScreen;
    private static String nameBabyCair;
    private static String nameMeeting;
    private static String nameSmoke;
    private static String nameNonSmoking;
    private static LinearLayout linearLayoutTo;
    private static LinearLayout linearLayoutFrom;
    private static LinearLayout linearLayoutEnd;
    private static LinearLayout linearLayoutFloatTariff;
    private static RelativeLayout relativeLayoutOnTime;
    private static RelativeLayout relativeLayoutServices;
    private static RelativeLayout activity_target;
    private static RelativeLayout relativeLayoutCommentDriver;
    private static RelativeLayout relativeLayoutMarker;
    private static LinearLayout linearLayoutTime;
    private static TextView textViewDriverComment;
    private static TextView textViewOrderCostNew;
    private static TextView textViewPayType;
    private static UniversalFontTextView textViewReservationDate;
    private static TextView textViewTime;
    private static TextView textViewFloatTariff;
    private static ImageView imageViewMainMarker;

    private static View sLoadRouteBackground;
    private static float sRotePolineThickness;
    private static ImageView additionalCostImage;
    private static String additionalCost;
    private static UniversalFontTextView universalTextViewStartStreet, universalTextViewEndStreetMain, universalTextViewMarkerAddress;
    private static ArrayList<AddAddress> addAddressList;
    private static ListView listViewAddress;
    private static boolean standard;
    private static ViewPager mPager;
    private static Activity activity;
    private static CircularProgress circularProgressCost;
    private static ImageView imageViewAddNewAddress;

    private static boolean onCity;

    private ArrayList<Integer> imagesArray = new ArrayList<>();
    private RelativeLayout relativeLayoutCostNew, relativeLayoutOrderNew, relativeLayoutPayType, relativeLayoutBottom, relativeLayoutLocation,
            relativeLayoutMoreOption, relativeLayoutOption, relativeLayoutFont;
    private LinearLayout relativeLayoutGPSOff;
    private LinearLayout linearLayoutMoreOption;
    private ImageView imageViewMenu, imageViewSwipeMenu, imageViewHideMenu;
    private ImageView imageViewMyLocation;
    private OptRoundCardView cardViewCarType;
    private LinearLayout linearLayoutStartTrip;
    private TextView textViewDialogClose;
    private TextView textViewDialogEnableGPS;
    private TextView textViewDialogOpenSettings;

    private LinearLayout mBottomSheet;
    private Point point;
    private RelativeLayout layoutTop;

    private GoogleApiClient googleApiClient;

    private boolean isFirstStart;
    private TextView textViewCarType;
    private ValueAnimator searchLocAnim;
    private ValueAnimator moreOptionAnimDown;
    private Handler handlerCar;
    private ArrayList<String> carTypeStrList;
    private Handler handler;
    private ValueAnimator gpsDialogAnimDown;
    private List<GeoStreet> geoStreetListForDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstStart = true;
        setContentView(R.layout.activity_main_new);

        // Route line width is 4 dp in pixels; at density 2.0 this gives 8 px.
        sRotePolineThickness = 4 * getResources().getDisplayMetrics().density;
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);

        // Messages sent to this handler are processed by the hc callback. The pager posts message
        // 1 here.
        handler = new Handler(hc);
        // Closes a login screen that is still alive once the main screen has started.
        if (LoginActivity.loginActivity != null) {
            LoginActivity.loginActivity.finish();
        }
        toolBarInitialize(R.id.toolbar, true, R.id.drawerLayoutMainScreen, R.id.navigationViewMainScreen, false);

        imageViewMainMarker = (ImageView) findViewById(R.id.imageViewMainMarker);

        handlerCar = new Handler();
        activity = this;
        linearLayoutMoreOption = (LinearLayout) findViewById(R.id.linearLayoutMoreOption);
        mBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        imageViewSwipeMenu = (ImageView) findViewById(R.id.imageViewSwipeMenu);
        imageViewSwipeMenu.setOnClickListener(this);
        imageViewHideMenu = (ImageView) findViewById(R.id.imageViewHideMenu);
        imageViewHideMenu.setOnClickListener(this);
        imageViewMyLocation = (ImageView) findViewById(R.id.imageViewMyLocation);
        imageViewMyLocation.setOnClickListener(this);

        textViewCarType = (TextView) findViewById(R.id.textViewCarType);

        // Four captions, one per IMAGES entry in the same order. onPageScrolled indexes this list
        // by page position, so a shorter list would throw IndexOutOfBoundsException.
        carTypeStrList = new ArrayList<>();
        carTypeStrList.add(getResources().getString(R.string.welcome_screen_two_hint_one));
        carTypeStrList.add(getResources().getString(R.string.welcome_screen_two_hint_two));
        carTypeStrList.add(getResources().getString(R.string.tab_services_vehicle_class_universal));
        carTypeStrList.add(getResources().getString(R.string.tab_services_vehicle_class_micro));

        imagesArray.addAll(Arrays.asList(IMAGES));
        relativeLayoutFont = (RelativeLayout) findViewById(R.id.relativeLayoutFont);
        cardViewCarType = (OptRoundCardView) findViewById(R.id.cardViewCarType);
        cardViewCarType.showEdgeShadow(true, true, true, false);
        cardViewCarType.showCorner(false, false, false, false);
        relativeLayoutMarker = (RelativeLayout) findViewById(R.id.relativeLayoutMarker);
        textViewReservationDate = (UniversalFontTextView) findViewById(R.id.textViewReservationDate);
        textViewOrderCostNew = (TextView) findViewById(R.id.textViewOrderCostNew);
        textViewPayType = (TextView) findViewById(R.id.textViewPayType);
        textViewDriverComment = (TextView) findViewById(R.id.textViewDriverComment);
        relativeLayoutOrderNew = (RelativeLayout) findViewById(R.id.relativeLayoutOrderNew);
        relativeLayoutOrderNew.setOnClickListener(this);
        relativeLayoutCostNew = (RelativeLayout) findViewById(R.id.relativeLayoutCostNew);
        relativeLayoutCostNew.setOnClickListener(this);
        relativeLayoutPayType = (RelativeLayout) findViewById(R.id.relativeLayoutPayType);
        relativeLayoutPayType.setOnClickListener(this);
        relativeLayoutBottom = (RelativeLayout) findViewById(R.id.relativeLayoutBottom);
        relativeLayoutCommentDriver = (RelativeLayout) findViewById(R.id.relativeLayoutCommentDriver);
        relativeLayoutCommentDriver.setOnClickListener(this);
        relativeLayoutOnTime = (RelativeLayout) findViewById(R.id.relativeLayoutOnTime);
        relativeLayoutOnTime.setOnClickListener(this);
        relativeLayoutServices = (RelativeLayout) findViewById(R.id.relativeLayoutServices);
        relativeLayoutServices.setOnClickListener(this);
        linearLayoutFrom = (LinearLayout) findViewById(R.id.linearLayoutFrom);
        linearLayoutFrom.setOnClickListener(this);
        linearLayoutTo = (LinearLayout) findViewById(R.id.linearLayoutTo);
        linearLayoutTo.setOnClickListener(this);
        circularProgressCost = (CircularProgress) findViewById(R.id.circularProgressCost);
        relativeLayoutMoreOption = (RelativeLayout) findViewById(R.id.relativeLayoutMoreOption);
        relativeLayoutMoreOption.setOnClickListener(this);
        // Starts fully transparent so the option block is invisible until something changes its
        // alpha.
        relativeLayoutMoreOption.setAlpha(0F);
        relativeLayoutOption = (RelativeLayout) findViewById(R.id.relativeLayoutOption);
        relativeLayoutLocation = (RelativeLayout) findViewById(R.id.relativeLayoutLocation);
        linearLayoutFloatTariff = (LinearLayout) findViewById(R.id.linearLayoutFloatTariff);
        universalTextViewMarkerAddress = (UniversalFontTextView) findViewById(R.id.universalTextViewMarkerAddress);
        linearLayoutTime = (LinearLayout) findViewById(R.id.linearLayoutTime);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        additionalCostImage = (ImageView) findViewById(R.id.additionalCost);
        textViewFloatTariff = (TextView) findViewById(R.id.textViewFloatTariff);

        // Runs once, on the first draw pass, when the panel has been measured. The listener
        // removes itself, and the measured height is read before the panel is hidden, so the slide
        // animator spans the panel's full height.
        linearLayoutMoreOption.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                linearLayoutMoreOption.getViewTreeObserver().removeOnPreDrawListener(this);
                linearLayoutMoreOption.setVisibility(View.GONE);
                moreOptionAnimDown = slideAnimatorMoreOption(0, linearLayoutMoreOption.getMeasuredHeight());
                return true;
            }
        });

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new SlidingImageAdapter(MainActivity.this, imagesArray));
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);

        float density = getResources().getDisplayMetrics().density;

        // Dot radius of 4 dp, for example 8 px at density 2.0.
        indicator.setRadius(4 * density);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly while dragging, so the caption follows the page under the
                // finger rather than waiting for selection.
                textViewCarType.setText(carTypeStrList.get(position));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Debounce: any pending message 1 is dropped and a new one is posted 1000 ms
                // later. Only a page that stays selected for a full second triggers the handler.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
                // The cost spinner is shown only when the start field no longer holds the "from"
                // placeholder, that is, when a start address exists.
                if (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))
                        || !universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from)) && onCity) {
                    circularProgressCost.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initializeBottomSheet();

        initPayType(getApplicationContext());

        // A null, empty or "-1" order id all mean no order is in progress, so the current-order
        // request is skipped.
        if (Constants.userData != null && Constants.userData.getCurrentOrderId() != null && !Constants.userData.getCurrentOrderId().equals("") && !Constants.userData.getCurrentOrderId().equals("-1")) {
            new getCurrentOrdersAsyncTask().execute();
        } else {
            Log.d("OptimalTaxi", "No current orders");
        }

        isFromOtherScreen = true;
        context = getApplicationContext();
        standard = true;
        activity_target = (RelativeLayout) findViewById(R.id.activity_target);
        universalTextViewStartStreet = (UniversalFontTextView) findViewById(R.id.universalTextViewStartStreet);
        universalTextViewStartStreet.setSelected(true);
        universalTextViewEndStreetMain = (UniversalFontTextView) findViewById(R.id.universalTextViewEndStreetMain);
        universalTextViewEndStreetMain.setSelected(true);
        geoStreetListForDialog = new ArrayList<>();
        listViewAddress = (ListView) findViewById(R.id.listViewAddress);
        addAddressList = new ArrayList<>();
        linearLayoutEnd = (LinearLayout) findViewById(R.id.linearLayoutEnd);
        linearLayoutEnd.setOnClickListener(this);
        imageViewAddNewAddress = (ImageView) findViewById(R.id.imageViewAddNewAddress);
        imageViewAddNewAddress.setOnClickListener(this);

        imageViewMenu = (ImageView) findViewById(R.id.imageViewMenu);
        imageViewMenu.setOnClickListener(this);
        linearLayoutStartTrip = (LinearLayout) findViewById(R.id.linearLayoutStartTrip);
        linearLayoutStartTrip.setOnClickListener(this);
        textViewDialogClose = (TextView) findViewById(R.id.textViewDialogClose);
        textViewDialogClose.setOnClickListener(this);
        textViewDialogEnableGPS = (TextView) findViewById(R.id.textViewDialogEnableGPS);
        textViewDialogEnableGPS.setOnClickListener(this);
        textViewDialogOpenSettings = (TextView) findViewById(R.id.textViewDialogOpenSettings);
        textViewDialogOpenSettings.setOnClickListener(this);
        sLoadRouteBackground = findViewById(R.id.loadRouteBackground);
        nameBabyCair = getResources().getString(R.string.check_box_services_baby_chair);
        nameMeeting = getResources().getString(R.string.check_box_services_meeting_with_sign);
        nameSmoke = getResources().getString(R.string.radio_button_servvises_will_smoke);
        nameNonSmoking = getResources().getString(R.string.radio_button_servvises_nonsmoking_driver);

        relativeLayoutGPSOff = (LinearLayout) findViewById(R.id.relativeLayoutGPSOff);
        // Same one-shot measure-then-hide step as for the more-options panel. The GPS panel starts
        // gone, and its slide animator covers its measured height.
        relativeLayoutGPSOff.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                relativeLayoutGPSOff.getViewTreeObserver().removeOnPreDrawListener(this);
                relativeLayoutGPSOff.setVisibility(View.GONE);
                gpsDialogAnimDown = slideAnimator(0, relativeLayoutGPSOff.getMeasuredHeight());
                return true;
            }
        });

        // Start point of the reveal animation: passed in by the caller or the centre of the target view
        Bundle bundle = getIntent().getExtras();
        // A start point passed by the caller takes priority. The view-centre fallback is used only
        // when the extra is absent.
        if (bundle != null && bundle.getParcelable("START_LOCATION") != null) {
            point = (Point) bundle.getParcelable("START_LOCATION");
        } else {
            // Screen coordinates of the target view, shifted up by 25 dp, then moved to the view's
            // centre. At density 2.0, with the view at (0, 100) and size 400x200, the point
            // becomes (200, 150).
            int[] size = new int[2];
            activity_target.getLocationOnScreen(size);
            size[1] -= dip2px(this, 25);
            point = new Point(size[0] + activity_target.getWidth() / 2, size[1] + activity_target.getHeight() / 2);
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady, so no map calls can be made here.
        mapFragment.getMapAsync(this);

        // With GPS disabled the GPS panel is expanded right away. If the location service is
        // unavailable, the resulting NullPointerException is caught and the panel stays closed.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                expand();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        // The avatar is fetched only when the stored flag exists and is true.
        if (optimalTaxiPreferences != null && optimalTaxiPreferences.contains(Constants.PREFS_IS_HAVE_AVATAR) && optimalTaxiPreferences.getBoolean(Constants.PREFS_IS_HAVE_AVATAR, false)) {
            new AsyncTaskGetUserIcon().execute();
        }

        layoutTop = (RelativeLayout) findViewById(R.id.layout_top);

        // Once sizes are known, the top bar is moved up by its own height and the bottom panel
        // down by its own height, leaving both just off screen.
        layoutTop.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                layoutTop.getViewTreeObserver().removeOnPreDrawListener(this);

                layoutTop.setTranslationY(-layoutTop.getHeight());

                relativeLayoutBottom.setTranslationY(relativeLayoutBottom.getHeight());

                return true;
            }
        });

        // The location panel's animator is built from its measured height on the first draw, once.
        relativeLayoutLocation.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                relativeLayoutLocation.getViewTreeObserver().removeOnPreDrawListener(this);
                searchLocAnim = slideAnimatorLoc(0, relativeLayoutLocation.getMeasuredHeight());
                return true;
            }
        });

        expandLoc();
    }

    /**
     * Builds and connects the location-services client. enableAutoManage ties it to this
     * activity's lifecycle under client id 0. A second auto-managed client with the same id in
     * this activity would throw IllegalStateException, so this must run at most once per instance.
     */
    private void connectGoogleApi() {
        googleApiClient = new GoogleApiClient.Builder(activity).enableAutoManage(this, 0, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

}
