/*
 * Provides the shared base for the app's screens: a navigation drawer whose rows open the other
 * screens, a toolbar with a back arrow, a support dialog for mail or a phone call, and a listener
 * for local "CarInfoUpdates" broadcasts that opens a car-detail or car-not-found screen. A
 * subclass must call toolBarInitialize, or toolbarBackNewSettings for the settings variant, after
 * its layout is set, because the drawer fields are filled there and later handlers read them. The
 * drawer header views and the preferences object are static, so the instance that initialized last
 * owns them, and the static getData can refresh the avatar from any context. Preferences loaded in
 * toolBarInitialize feed the header text, the avatar, the support call and the exit reset.
 */
package ua.tormero.taxiclient;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.material.widget.PaperButton;

import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.activities.ArchivesOrdersActivity;
import ua.tormero.taxiclient.activities.CarDetailActivity;
import ua.tormero.taxiclient.activities.CarNotFoundActivity;
import ua.tormero.taxiclient.activities.CurrentOrderActivity;
import ua.tormero.taxiclient.activities.FindCarActivity;
import ua.tormero.taxiclient.activities.ListCardActivity;
import ua.tormero.taxiclient.activities.LoginActivity;
import ua.tormero.taxiclient.activities.MessageActivity;
import ua.tormero.taxiclient.activities.PersonalUserInformationActivity;
import ua.tormero.taxiclient.activities.ReferralProgramActivity;
import ua.tormero.taxiclient.activities.SettingsActivity;
import ua.tormero.taxiclient.activities.UserAddressActivity;
import ua.tormero.taxiclient.utils.Utils;

/**
 * Subclasses get the broadcast receiver registered in onCreate and released in onDestroy, provided
 * they call through to super; the drawer exists only after toolBarInitialize runs.
 */
public class BaseActivity extends AppCompatActivity{

    private PaperButton paperButtonToBeDriver;

    /**
     * Shared by every click handler and getCall; each one overwrites it with a new Intent right
     * before starting it, so it carries no state between clicks.
     */
    private Intent intent;
    /**
     * Set only by the exit handler, which fills it and applies it in one pass.
     */
    private SharedPreferences.Editor editorPreferences;
    /**
     * Static so that the static getData can build it without an instance; it holds the last
     * decoded avatar or the default image.
     */
    private static Drawable userIcon;

    /**
     * Null until toolBarInitialize runs; onBackPressed checks for that, while openOrCloseDrawer
     * expects it to be set already.
     */
    private DrawerLayout drawerLayout;
    /**
     * Drawer rows; each gets a click listener in toolBarInitialize that closes the drawer before
     * acting.
     */
    private RelativeLayout relativeLayoutMenuHome,
                           relativeLayoutMenuUserMessage,
                           relativeLayoutMenuUserCard,
                           relativeLayoutMenuFavorite,
                           relativeLayoutMenuCurrent,
                           relativeLayoutMenuArchive,
                           relativeLayoutMenuPartnerSystem,
                           relativeLayoutMenuSettings,
                           relativeLayoutMenuExitApp,
                           relativeLayoutMenuSupport;
    private NavigationView  navigationView;
    /**
     * Public static, so these header views outlive a single instance and are replaced by each call
     * to toolBarInitialize; onDestroy clears them only when the destroyed activity's drawer still
     * holds these exact views.
     */
    public static RelativeLayout  relativeLayoutDrawerHeader;
    public static TextView textViewUserNameDrawerHeader,
                            textViewUserPhoneDrawerHeader;
    public static ImageView imageViewUserPhotoDrawerHeader;
    /**
     * Assigned in toolBarInitialize; getData and the exit handler test it for null because a
     * static call can arrive before any activity has loaded it.
     */
    private static SharedPreferences optimalTaxiPreferences;

    /**
     * Read once in toolBarInitialize; a value of "" or the literal "null" counts as missing.
     */
    private String userName,
                   userPhone;

    // Permissions
    private static final int REQUEST_ID_PERMISSIONS = 3;

    /**
     * Receives local "CarInfoUpdates" broadcasts for as long as this activity lives and picks a
     * screen from the extras. Car info that is present, not "" and not "null", with close reason
     * "-1", opens CarDetailActivity; car info with close reason "0" and archive flag "true" opens
     * it as well; anything else is left to the SHOW_CAR_NOT_FOUND flags.
     */
    private BroadcastReceiver OrderInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("OptimalTaxi", "Start screen from BaseActivity");

            // Every extra is read as a string, so the close reason and the archive marker are
            // compared as text, for example "-1", "0" and "true".
            String dispatchingOrderUID = intent.getStringExtra("receiver_dispatching_order_uid"),
                   orderCarInfo = intent.getStringExtra("receiver_order_car_info"),
                   orderCost = intent.getStringExtra("receiver_order_cost"),
                   driverPhone = intent.getStringExtra("receiver_driver_phone"),
                   closeReason = intent.getStringExtra("receiver_close_reason"),
                   orderIsArchive = intent.getStringExtra("receiver_order_is_archive"),
                   requiredTime = intent.getStringExtra("receiver_required_time"),
                   routeAddressFrom = intent.getStringExtra("route_address_from"),
                   routeAddressTo = intent.getStringExtra("route_address_to");

            // Example: car info "X" with close reason "-1" takes this branch whatever
            // orderIsArchive holds; close reason "0" with archive "true" falls through to the next
            // branch instead.
            if (orderCarInfo != null && !orderCarInfo.equals("") && !orderCarInfo.equals("null") && closeReason.equals("-1")) {

                Intent carDetailIntent = new Intent(context, CarDetailActivity.class);
                carDetailIntent.putExtra("dispatching_order_uid", dispatchingOrderUID);
                carDetailIntent.putExtra("order_car_info", orderCarInfo);
                carDetailIntent.putExtra("order_cost", orderCost);
                carDetailIntent.putExtra("driver_phone", driverPhone);
                carDetailIntent.putExtra("route_address_from", routeAddressFrom);
                carDetailIntent.putExtra("route_address_to", routeAddressTo);
                carDetailIntent.putExtra("intent_gcm_order_required_time", requiredTime);
                // Marks the launch as coming from this receiver; the same extra is set on every
                // screen the receiver opens.
                carDetailIntent.putExtra("is_from_notification", true);
                // CLEAR_TOP removes any screens above an existing CarDetailActivity in the task,
                // so repeated updates do not stack a second copy above it.
                carDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(carDetailIntent);

            } else if(orderCarInfo != null && closeReason.equals("0") && orderIsArchive.equals("true")) {

                // Carries the same extras as the branch above; on a fresh Intent, addFlags and
                // setFlags give the same flag set.
                Intent carDetailIntent = new Intent(context, CarDetailActivity.class);
                carDetailIntent.putExtra("dispatching_order_uid", dispatchingOrderUID);
                carDetailIntent.putExtra("order_car_info", orderCarInfo);
                carDetailIntent.putExtra("order_cost", orderCost);
                carDetailIntent.putExtra("driver_phone", driverPhone);
                carDetailIntent.putExtra("route_address_from", routeAddressFrom);
                carDetailIntent.putExtra("route_address_to", routeAddressTo);
                carDetailIntent.putExtra("intent_gcm_order_required_time", requiredTime);
                carDetailIntent.putExtra("is_from_notification", true);
                carDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(carDetailIntent);

            } else if (Constants.SHOW_CAR_NOT_FOUND) {

                // With SHOW_CAR_NOT_FOUND true, this second constant chooses between the not-found
                // screen and the car search screen.
                if (Constants.SHOW_CAR_NOT_FOUND_ACTIVITY) {
                    Intent i = new Intent(context, CarNotFoundActivity.class);
                    i.putExtra("is_from_notification", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                } else {
                    Intent i = new Intent(context, FindCarActivity.class);
                    i.putExtra("is_from_notification", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            } else {
                // While the flag is false, an unmatched update only re-arms it, so that update
                // shows no screen and the next unmatched one does.
                Constants.SHOW_CAR_NOT_FOUND = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered through the local manager, so only broadcasts sent inside this app reach the
        // receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(OrderInfoReceiver,
                new IntentFilter("CarInfoUpdates"));
    }

    /**
     * Wires the toolbar, the drawer rows and the header from the given view ids, so it must run
     * after the layout is set because every lookup uses findViewById. With isNewSettings or
     * isSettingsActivity true, the toolbar is left to the caller, for instance via
     * toolbarBackNewSettings.
     */
    public void toolBarInitialize(int toolBarID, boolean isNewSettings, int drawerLayoutID, int navigationViewID, boolean isSettingsActivity) {

        if(!isNewSettings && !isSettingsActivity) {

            final Toolbar toolBar = (Toolbar) findViewById(toolBarID);
            toolBar.setTitleTextColor(getResources().getColor(android.R.color.white));
            toolBar.setSubtitleTextColor(getResources().getColor(android.R.color.white));

            setSupportActionBar(toolBar);

            // getSupportActionBar is non-null here because setSupportActionBar has just received
            // the toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            final Drawable icon = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setHomeAsUpIndicator(icon);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MainActivity.isHideApp = false;
                    drawerLayout.openDrawer(Gravity.START);
                    onBackPressed();
                }
            });
        }

        // Loads the preferences into the static field that getData, the exit handler and the
        // support call all read.
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        userName = optimalTaxiPreferences.getString(Constants.USER_NAME, "");
        userPhone = optimalTaxiPreferences.getString(Constants.USER_PHONE, "");

        // Taken from the caller's ids, so each subclass layout can supply its own drawer and
        // navigation view.
        drawerLayout = (DrawerLayout) findViewById(drawerLayoutID);
        navigationView = (NavigationView) findViewById(navigationViewID);

        // Rows are looked up inside the navigation view, while the header name, phone and photo
        // views below are looked up on the whole activity layout.
        relativeLayoutMenuHome = (RelativeLayout) navigationView.findViewById(R.id.relativeLayoutMenuHome);
        relativeLayoutMenuFavorite = (RelativeLayout) navigationView.findViewById(R.id.relativeLayoutMenuFavorite);
        relativeLayoutMenuCurrent = (RelativeLayout) navigationView.findViewById(R.id.relativeLayoutMenuCurrent);
        relativeLayoutMenuArchive = (RelativeLayout) navigationView.findViewById(R.id.relativeLayoutMenuArchive);
        relativeLayoutMenuUserMessage = (RelativeLayout) navigationView.findViewById(R.id.relativeLayoutMenuUserMessage);
        relativeLayoutMenuUserCard = (RelativeLayout) navigationView.findViewById(R.id.relativeLayoutMenuUserCard);
        relativeLayoutMenuSettings = (RelativeLayout) navigationView.findViewById(R.id.relativeLayoutMenuSettings);
        relativeLayoutMenuPartnerSystem = (RelativeLayout) navigationView.findViewById(R.id.relativeLayoutMenuPartnerSystem);
        relativeLayoutMenuExitApp = (RelativeLayout) navigationView.findViewById(R.id.relativeLayoutMenuExitApp);
        relativeLayoutMenuSupport = (RelativeLayout) navigationView.findViewById(R.id.relativeLayoutMenuSupport);
        // Overwrites the static header reference, so the most recently initialized activity owns
        // it; onDestroy compares against this same lookup.
        relativeLayoutDrawerHeader = (RelativeLayout) navigationView.findViewById(R.id.relativeHeaderClickable);

        textViewUserNameDrawerHeader = (TextView) findViewById(R.id.textViewUserNameDrawerHeader);
        textViewUserPhoneDrawerHeader = (TextView) findViewById(R.id.textViewUserPhoneDrawerHeader);
        imageViewUserPhotoDrawerHeader = (ImageView) findViewById(R.id.imageViewUserPhotoDrawerHeader);

        paperButtonToBeDriver = (PaperButton) navigationView.findViewById(R.id.paperButtonToBeDriver);

        relativeLayoutMenuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawerLayout.closeDrawer(Gravity.START);

                intent = new Intent(getApplication(), MainActivity.class);
                // SINGLE_TOP reuses MainActivity when it is already on top instead of creating
                // another copy; it is the only drawer row that sets a launch flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
            }
        });

        relativeLayoutMenuFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                intent = new Intent(getApplication(), UserAddressActivity.class);
                intent.putExtra("intent_trip", "0");
                startActivity(intent);
                // Every row or button that opens another screen resets MainActivity.isHideApp to
                // false, except Home, Support, Exit and the driver-form button.
                MainActivity.isHideApp = false;
            }
        });

        relativeLayoutMenuCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                intent = new Intent(getApplication(), CurrentOrderActivity.class);
                startActivity(intent);
                MainActivity.isHideApp = false;
            }
        });

        relativeLayoutMenuArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                intent = new Intent(getApplication(), ArchivesOrdersActivity.class);
                startActivity(intent);
                MainActivity.isHideApp = false;
            }
        });

        relativeLayoutMenuUserMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                intent = new Intent(getApplication(), MessageActivity.class);
                startActivity(intent);
                MainActivity.isHideApp = false;
            }
        });

        relativeLayoutMenuUserCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                intent = new Intent(getApplication(), ListCardActivity.class);
                startActivity(intent);
                MainActivity.isHideApp = false;
            }
        });

        relativeLayoutMenuSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                intent = new Intent(getApplication(), SettingsActivity.class);
                startActivity(intent);
                MainActivity.isHideApp = false;
            }
        });

        relativeLayoutMenuPartnerSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                intent = new Intent(getApplication(), ReferralProgramActivity.class);
                startActivity(intent);
                MainActivity.isHideApp = false;
            }
        });

        relativeLayoutMenuSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                showSupportDialog();
            }
        });

        relativeLayoutMenuExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                // Overwrites login and profile values rather than removing the keys, so contains()
                // checks still see them; getData and the call handler therefore also test for "".
                // City and language go back to "1", points go to 0, and the avatar and
                // welcome-screen flags go to false.
                if(optimalTaxiPreferences != null) {
                    editorPreferences = optimalTaxiPreferences.edit();
                    editorPreferences.putString(Constants.USER_PHONE, "");
                    editorPreferences.putString(Constants.USER_PASSWORD, "");
                    editorPreferences.putString(Constants.USER_ID, "");
                    editorPreferences.putString(Constants.USER_CITY, "1");
                    editorPreferences.putString(Constants.USER_LANG, "1");
                    editorPreferences.putString(Constants.USER_NAME, "");
                    editorPreferences.putString(Constants.USER_ADVERT, "");
                    editorPreferences.putFloat(Constants.USER_POINTS, 0);
                    editorPreferences.putString(Constants.SETTINGS_USER_CITY_NAME, "");
                    editorPreferences.putString(Constants.CITY_SUPPORT_NUMBER, "");
                    editorPreferences.putString(Constants.USER_ICON, "");
                    editorPreferences.putString(Constants.USER_QRCODE, "");
                    editorPreferences.putBoolean(Constants.PREFS_IS_HAVE_AVATAR, false);
                    editorPreferences.putBoolean("is_showed_welcome_screen_show_v5", false);
                    // apply writes to storage asynchronously, but reads through the same
                    // SharedPreferences object see the new values at once, so LoginActivity starts
                    // with the cleared data.
                    editorPreferences.apply();
                }

                intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                // finish removes this screen, so pressing back on the login screen does not return
                // to it.
                finish();
            }
        });

        // Tapping the header opens the profile screen.
        relativeLayoutDrawerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                intent = new Intent(getApplicationContext(), PersonalUserInformationActivity.class);
                startActivity(intent);
                MainActivity.isHideApp = false;
            }
        });

        // The avatar is loaded only on the plain drawer path; the settings variant skips getData.
        if(!isNewSettings) {
            getData(getApplicationContext());
        }

        // Opens the URL stored under "prefs_to_be_driver_url", or the built-in form address when
        // that key is absent, in whatever app handles ACTION_VIEW; a missing handler is only
        // logged.
        paperButtonToBeDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(optimalTaxiPreferences.getString("prefs_to_be_driver_url",
                            "https://driver-form.example/viewform?embedded=true")));
                    startActivity(i);
                } catch (NoSuchMethodError | ActivityNotFoundException e) {
                    Log.d("OptimalTaxi", "User have not open URL from About app screen");
                }
            }
        });

        // A stored "" or "null" shows as an empty header line rather than the word "null".
        if(userName == null || userName.equals("") || userName.equals("null")) {
            textViewUserNameDrawerHeader.setText("");
        } else {
            textViewUserNameDrawerHeader.setText(userName);
        }

        if(userPhone == null || userPhone.equals("") || userPhone.equals("null")) {
            textViewUserPhoneDrawerHeader.setText("");
        } else {
            textViewUserPhoneDrawerHeader.setText(userPhone);
        }
    }

    /**
     * Back first closes an open drawer, and only a second press leaves the screen; the null check
     * covers screens that never called toolBarInitialize.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Decodes the avatar from the Base64 string stored under USER_ICON and shows it in the header
     * image if that view exists. An absent, empty or marker value ("null", "EMPTY", "BAD REQUEST",
     * "BAD AUTH"), a false PREFS_IS_HAVE_AVATAR, or preferences not yet loaded all give the
     * default user_image drawable.
     */
    public static void getData(Context context) {

        if(optimalTaxiPreferences != null &&
                optimalTaxiPreferences.contains(Constants.USER_ICON) &&
                !optimalTaxiPreferences.getString(Constants.USER_ICON, "").equals("") &&
                !optimalTaxiPreferences.getString(Constants.USER_ICON, "").equals("null") &&
                !optimalTaxiPreferences.getString(Constants.USER_ICON, "").equals("EMPTY") &&
                !optimalTaxiPreferences.getString(Constants.USER_ICON, "").equals("BAD REQUEST") &&
                !optimalTaxiPreferences.getString(Constants.USER_ICON, "").equals("BAD AUTH") &&
                optimalTaxiPreferences.getBoolean(Constants.PREFS_IS_HAVE_AVATAR, false)) {

            try {
                // Base64.decode throws IllegalArgumentException for malformed input, and the catch
                // turns that into the default image.
                byte[] decodedString = Base64.decode(optimalTaxiPreferences.getString(Constants.USER_ICON, ""), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                userIcon = new BitmapDrawable(context.getResources(), decodedByte);
            }catch (IllegalArgumentException ex) {
                userIcon = context.getResources().getDrawable(R.drawable.user_image);
            }
        } else {

            userIcon = context.getResources().getDrawable(R.drawable.user_image);
        }

        // The header view is null before any drawer is built and after its owner is destroyed; the
        // icon is then kept in userIcon but not shown.
        if(imageViewUserPhotoDrawerHeader != null) {
            imageViewUserPhotoDrawerHeader.setImageDrawable(userIcon);
        }
    }

    /**
     * Toggles the start-side drawer, so it depends on toolBarInitialize having set drawerLayout.
     */
    public void openOrCloseDrawer() {

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }

    }

    /**
     * Sets up the toolbar for the settings variant: the back arrow calls onBackPressed, which
     * closes an open drawer before it leaves the screen.
     */
    public void toolbarBackNewSettings(int toolBarID) {

        Toolbar toolBar = (Toolbar) findViewById(toolBarID);
        toolBar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolBar.setSubtitleTextColor(getResources().getColor(android.R.color.white));

        setSupportActionBar(toolBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable icon = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeAsUpIndicator(icon);

        if(toolBar != null) {
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.isHideApp = false;
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed instance no longer launches
        // screens from updates.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(OrderInfoReceiver);
        // Drop the shared header views only if this activity still owns them.
        if (navigationView != null && relativeLayoutDrawerHeader != null
                && relativeLayoutDrawerHeader == navigationView.findViewById(R.id.relativeHeaderClickable)) {
            // Clearing releases views tied to a destroyed activity; if another instance has since
            // called toolBarInitialize, its views stay in place.
            relativeLayoutDrawerHeader = null;
            textViewUserNameDrawerHeader = null;
            textViewUserPhoneDrawerHeader = null;
            imageViewUserPhotoDrawerHeader = null;
        }
    }

    /**
     * Builds a two-row dialog from menu_support_dialog: one row writes a support mail and the
     * other places a call to the city support number, and each row dismisses the dialog after
     * acting.
     */
    public void showSupportDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View rowSearch = getLayoutInflater().inflate(R.layout.menu_support_dialog, null);
        builder.setView(rowSearch);
        final AlertDialog alertDialog = builder.create();

        RelativeLayout relativeLayoutMenuSupportMail =
                (RelativeLayout) rowSearch.findViewById(R.id.relativeLayoutMenuSupportMail);
        RelativeLayout relativeLayoutMenuCallSupport =
                (RelativeLayout) rowSearch.findViewById(R.id.relativeLayoutMenuCallSupport);

        relativeLayoutMenuSupportMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The version stays "" if the package lookup fails, so the mail still goes out,
                // only without a version.
                String versionName = "";
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // A mailto SENDTO intent is handled only by apps that accept mailto URIs; the body
                // lists the app version, then the device name with the stored phone in brackets,
                // then the support text.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getString(R.string.email_support), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.support_mail_version_app) + " " + versionName + "\n" +
                        getString(R.string.support_mail_phone_info) + " " + Utils.getDeviceName() + " (" + optimalTaxiPreferences.getString(Constants.USER_PHONE, "") + ")" + "\n" +
                        getString(R.string.support_mail_text) + "\n" );

                // createChooser makes the user pick the mail app each time.
                startActivity(Intent.createChooser(intent, getString(R.string.email_intent_title)));
                alertDialog.dismiss();
            }
        });

        relativeLayoutMenuCallSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A call is attempted only when a support number is stored that is neither "" nor
                // "null"; otherwise the dialog just closes.
                if(optimalTaxiPreferences != null) {
                    if (optimalTaxiPreferences.contains(Constants.CITY_SUPPORT_NUMBER) &&
                            !optimalTaxiPreferences.getString(Constants.CITY_SUPPORT_NUMBER, "").equals("") &&
                            !optimalTaxiPreferences.getString(Constants.CITY_SUPPORT_NUMBER, "").equals("null")) {

                        checkPermissions();
                    }
                }
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Calls at once when CALL_PHONE is already granted; otherwise it requests the permission and
     * leaves the call to onRequestPermissionsResult.
     */
    private void checkPermissions() {

        int mCallPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (mCallPermission != PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_PERMISSIONS);
            }
        } else {
            getCall();
        }
    }

    /**
     * Re-checks CALL_PHONE directly rather than reading requestCode or grantResults; when it is
     * granted the call is placed, otherwise nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        int mCallPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);

        if (mCallPermission == PackageManager.PERMISSION_GRANTED) {
            getCall();
        }
    }

    /**
     * ACTION_CALL dials without asking the user, which is why CALL_PHONE is checked first; a
     * stored number "123" gives the URI "tel:123".
     */
    private void getCall() {

        intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + optimalTaxiPreferences.getString(Constants.CITY_SUPPORT_NUMBER, "")));
        startActivity(intent);
    }

    /**
     * Returns isFinishing(), which turns true as soon as finish() is called, before onDestroy
     * runs.
     */
    public boolean isActivityDestroyed() {

        return isFinishing();
    }
}
