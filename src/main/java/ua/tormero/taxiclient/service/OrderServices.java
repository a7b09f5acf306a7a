/*
 * Runs a foreground service that follows one taxi order in the Firebase Realtime Database and
 * shows its state in a single status notification. On the first start it registers a connectivity
 * receiver and signs in to Firebase with a custom token, fetching one through JsonClient when
 * Constants holds none. Once signed in, it attaches one value listener to the order node. Each
 * snapshot updates shared fields in Constants and sets the notification's title, text and tap
 * target, and a close reason other than "-1" starts a delete request that ends the service. Losing
 * the network signs out and regaining it repeats the sign-in, while onDestroy detaches the
 * listeners, signs out and removes the notification.
 */
package ua.tormero.taxiclient.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.DriverExecutionStatus;
import ua.tormero.taxiclient.ExecutionStatus;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.activities.CarDetailActivity;
import ua.tormero.taxiclient.activities.FindCarActivity;
import ua.tormero.taxiclient.client.JsonClient;

/**
 * Started service only: onBind returns null, and all work begins in onStart, guarded so that only
 * the first start of an instance sets things up.
 */
public class OrderServices extends Service {

    private NotificationManager notificationManager;
    private SharedPreferences optimalTaxiPreferences;
    /**
     * Set once the stop action has been added to the builder; addAction appends on every call, so
     * without this flag each Running or CarFound update would add another stop button.
     */
    private boolean actionStopServiseIsAdd;
    private NotificationCompat.Action actionStopService;


    /**
     * Intent for the car search screen, built from the start intent's extras; while the order is
     * still being searched for, it is refreshed with cost extras and wrapped in pendingIntent
     * again.
     */
    private Intent intentSearchCar;

    public static final String ACTION_STOP_NOTIFICATION = "stopNotification";
    /**
     * One id serves notify, cancel and startForeground, so every update replaces the same
     * foreground notification instead of posting a new one.
     */
    private final int NOTIFICATION_STATUS_ID = 22;
    /**
     * Order id from the start intent's "id" extra, or Constants.ORDER_ID when the system restarts
     * the service with a null intent; it is sent with the delete request and passed to the detail
     * screen.
     */
    private String orderID;
    private ValueEventListener mValueEventListener;
    private NotificationManagerCompat mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * Static, so it is shared by every instance and outlives one; it starts false, so only a
     * connect that follows a recorded disconnect triggers re-authentication in the receiver.
     */
    private static boolean sConectionDisconect;
    private static final String CAR_GPS_STATUS_ACTUAL = "gpsOk";
    private final String NOTIFICATION_STATUS_CHANEL_ID = "ua.tormero.taxiclient.OrderServices";
    /**
     * Current tap target of the notification; checkDriverESandUpdateNotification and
     * updateNotification replace it as the order moves from searching to a found car.
     */
    private PendingIntent pendingIntent;
    /**
     * Set on the first start; later starts, including the stop action on a running instance,
     * return before any setup is repeated.
     */
    private boolean isServiceRuning = false;

    /**
     * Reference to the order node that mValueEventListener is attached to; it is swapped on each
     * successful sign-in, so the old one must be detached first.
     */
    private DatabaseReference database;
    /**
     * Set when the order read is cancelled; nothing in this class reads it.
     */
    private boolean mOnCancelledValueEventListener;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseAuth.IdTokenListener mIdTokenListener;
    private FirebaseApp.BackgroundStateChangeListener mBackgroundStateChangeListener;

    /**
     * Watches connectivity changes: a disconnect signs out of Firebase, and the next connect goes
     * online again, signs in and re-subscribes to the order.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                // Re-authentication runs only after a disconnect was seen; a plain connected
                // broadcast only clears the flag.
                if (sConectionDisconect) {
                    FirebaseDatabase.getInstance().goOnline();
                    mAuth = FirebaseAuth.getInstance();
                    // A cached token goes straight to auth(); an empty or null one is fetched
                    // first, and GetUserTokenFirebase calls auth() when the fetch leaves one in
                    // Constants.
                    if (Constants.USER_FIREBASE_TOKEN != null && !Constants.USER_FIREBASE_TOKEN.equals("")) {
                        auth();
                    } else {
                        new GetUserTokenFirebase().execute();
                    }

                    // The listener from onStart or from an earlier reconnect is removed before its
                    // replacement is added, so sign-in events do not re-attach the order listener
                    // twice.
                    if (mAuthListener != null) {
                        mAuth.removeAuthStateListener(mAuthListener);
                    }
                    mAuthListener = new FirebaseAuth.AuthStateListener () {
                        @Override
                        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            if (user != null) {
                                // User is signed in
                                Log.d("SERVICE", "onAuthStateChanged:signed_in:" + user.getUid());
                                // Detaching from the previous reference first keeps one
                                // subscription active; otherwise every sign-in would add another
                                // onDataChange stream.
                                if (database != null) {
                                    database.removeEventListener(mValueEventListener);
                                }
                                database = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/users/" + optimalTaxiPreferences.getString(Constants.USER_ID, "") + "/" + Constants.ORDER_ID);
                                database.addValueEventListener(mValueEventListener);
                            } else {
                                // User is signed out
                                Log.d("SERVICE", "onAuthStateChanged:signed_out");
                                // A signed-out state, including the one from signing out on
                                // disconnect, starts a token fetch, which signs in again when a
                                // token arrives.
                                new GetUserTokenFirebase().execute();
                            }
                        }
                    };
                    mAuth.addAuthStateListener(mAuthListener);
                }


                sConectionDisconect = false;
            } else {
                // Recorded here so the next connected broadcast knows the session was dropped and
                // must be rebuilt.
                sConectionDisconect = true;
                if (mAuthListener != null) {
                    mAuth.removeAuthStateListener(mAuthListener);
                }
                // database and mAuth may still be null if the network drops before the first
                // sign-in; the resulting NullPointerException is only logged.
                try {
                    database.onDisconnect();
                    mAuth.signOut();
                    FirebaseAuth.getInstance().signOut();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        Log.d("SERVICE", "onStartCommand");

        // The notification's stop action starts this service with ACTION_STOP_NOTIFICATION;
        // FORCE_CLOSE makes onDestroy clear CLOSE_REASON.
        if (intent != null) {
            if (ACTION_STOP_NOTIFICATION.equals(intent.getAction())) {
                if (mNotificationManager != null) {
                    Constants.FORCE_CLOSE = true;
                    mNotificationManager.cancel(NOTIFICATION_STATUS_ID);
                    stopSelf();
                }
            }
        }


        if (isServiceRuning) {
            return;
        }
        isServiceRuning = true;

        // Registered only on the first start, matching the single unregister in onDestroy.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // A non-null intent without an "id" extra leaves orderID unchanged; only a null intent
        // falls back to Constants.ORDER_ID.
        if(intent != null) {
            if (intent.getStringExtra("id") != null) {
                orderID = intent.getStringExtra("id");
                Log.d("TAG", "orderID = " + orderID);
            }
        } else {
            orderID = Constants.ORDER_ID;
        }

        // Resets the shared status fields for a new order, so the first snapshot's driver status
        // counts as a change against "0".
        Constants.DRIVER_EXECUTION_STATUS = "0";
        Constants.WITH_PASSENGER_STATUS = false;
        Constants.FORCE_CLOSE = false;

        // Handles each snapshot of the order node in a fixed order: close reason, then execution
        // status and notification, then the cached display fields in Constants.
        mValueEventListener = new ValueEventListener () {
            @Override
            public void onDataChange(DataSnapshot snapshot) {


                if (snapshot.child("close_reason").getValue() != null) {

                    Constants.CLOSE_REASON = String.valueOf(snapshot.child("close_reason").getValue());

                    // A close reason of "-1" means the order is still open; any other value starts
                    // the delete request, whose completion stops the service. Notification updates
                    // further down also run only while the reason is "-1".
                    if (!Constants.CLOSE_REASON.equals("-1")) {
                        new DeleteOrderFromFirebase().execute();

                    }
                }

                boolean isUpdate = false;

                // isUpdate is true only when the status differs from the cached one;
                // checkDriverESandUpdateNotification still runs for unchanged statuses because the
                // driver status may have changed on its own.
                if (snapshot.child("execution_status").exists() && snapshot.child("execution_status").getValue() != null) {
                    if (!Constants.EXECUTION_STATUS.equals(String.valueOf(snapshot.child("execution_status").getValue()))) {
                        Constants.EXECUTION_STATUS = String.valueOf(snapshot.child("execution_status").getValue());
                        isUpdate = true;
                    }
                    checkDriverESandUpdateNotification(snapshot, isUpdate);
                }



                // Values that are missing, empty or the literal text "null" leave the previously
                // cached value in place; the same check guards required_time and driver_phone
                // below.
                if (snapshot.child("order_car_info").getValue() != null && !String.valueOf(snapshot.child("order_car_info").getValue()).equals("") && !String.valueOf(snapshot.child("order_car_info").getValue()).equals("null")) {
                    Log.d("SERVICE", "carInfo = " + (String) snapshot.child("order_car_info").getValue());
                    Constants.ORDER_CAR_INFO = (String) snapshot.child("order_car_info").getValue();
                }

                try {
                    Log.d("SERVICE", "currency = " + (String) snapshot.child("currency").getValue());
                    Constants.CURRENCY = (String) snapshot.child("currency").getValue();
                } catch (NumberFormatException e) {
                    System.out.println("Could not parse " + e);
                }
                if (snapshot.child("required_time").getValue() != null && !String.valueOf(snapshot.child("required_time").getValue()).equals("") && !String.valueOf(snapshot.child("required_time").getValue()).equals("null")) {
                    // Turns an ISO-style value into a display form: "YYYY-MM-DDThh:mm:ss" becomes
                    // "YYYY-MM-DD, hh:mm:ss", and the first 17 characters keep "YYYY-MM-DD,
                    // hh:mm". A value shorter than 17 characters after the replace would throw
                    // StringIndexOutOfBoundsException.
                    Constants.REQUIRED_TIME = ((String) snapshot.child("required_time").getValue()).replace("T", ", ").substring(0, 17);
                }
                if (snapshot.child("driver_phone").getValue() != null && !String.valueOf(snapshot.child("driver_phone").getValue()).equals("") && !String.valueOf(snapshot.child("driver_phone").getValue()).equals("null")) {
                    Constants.DRIVER_PHONE = (String) snapshot.child("driver_phone").getValue();
                }
                if (snapshot.child("drivercar_position").getValue() != null && String.valueOf(snapshot.child("drivercar_position").child("status").getValue()).equals(CAR_GPS_STATUS_ACTUAL) && snapshot.child("drivercar_position").child("lat").getValue() != null && snapshot.child("drivercar_position").child("lng").getValue() != null) {
                    ///CAR POSITION

                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Reading the order failed, log a message
                Log.w("SERVICE", "Failed to read value.", databaseError.toException());
                mOnCancelledValueEventListener = true;

            }



        };


        // Holds the user id and password read by every request path and order URL below; it must
        // be set before auth() or either AsyncTask runs, which holds on the main thread because
        // their callbacks arrive after onStart returns.
        optimalTaxiPreferences = this.getApplicationContext().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        mAuth = FirebaseAuth.getInstance();

        if (Constants.USER_FIREBASE_TOKEN != null && !Constants.USER_FIREBASE_TOKEN.equals("")) {
            auth();
        } else {
            new GetUserTokenFirebase().execute();
        }

        // The order node path is built from the stored user id and Constants.ORDER_ID, not from
        // orderID; the same path is rebuilt on every sign-in.
        Log.d("SERVICE", "https://your-project-id.firebaseio.com/users/" + optimalTaxiPreferences.getString(Constants.USER_ID, "") + "/" + Constants.ORDER_ID);


        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                // Fires once when the listener is added and again on each sign-in or sign-out, so
                // the order subscription is rebuilt after every successful sign-in.
                if (user != null) {
                    // User is signed in
                    Log.d("SERVICE", "onAuthStateChanged:signed_in:" + user.getUid());
                    if (database != null) {
                        database.removeEventListener(mValueEventListener);
                    }
                    database = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/users/" + optimalTaxiPreferences.getString(Constants.USER_ID, "") + "/" + Constants.ORDER_ID);
                    database.addValueEventListener(mValueEventListener);
                } else {
                    // User is signed out
                    Log.d("SERVICE", "onAuthStateChanged:signed_out");
                    new GetUserTokenFirebase().execute();
                }
            }
        };


        // Channels exist from Android 8.0 on; there the channel's settings (no sound, 1000 ms
        // vibration pattern, high importance) override the builder's sound, vibration and
        // priority, which take effect only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Order status";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_STATUS_CHANEL_ID, name, importance);
            mChannel.setSound(null, null);
            long[] v = {1000, 1000};
            mChannel.setVibrationPattern(v);
            mChannel.enableVibration(true);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The tap target opens the search screen with the start extras plus
        // "is_from_notification"; FLAG_ACTIVITY_CLEAR_TOP reuses a running instance instead of
        // stacking a new one. If building it throws a NullPointerException, pendingIntent stays
        // unset.
        try {
            if (intent != null) {
                intentSearchCar = new Intent(this, FindCarActivity.class);
                intentSearchCar.putExtras(intent.getExtras());
                intentSearchCar.putExtra("is_from_notification", true);
                intentSearchCar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(this, 0, intentSearchCar, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Builds the stop button's target: it restarts this service with ACTION_STOP_NOTIFICATION,
        // handled at the top of onStart. The action is created here but added to the notification
        // only once a car is Running or CarFound.
        Intent intentSTOP = new Intent(this, OrderServices.class);
        intentSTOP.setAction(ACTION_STOP_NOTIFICATION);
        intentSTOP.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntentSTOP = PendingIntent.getService(this, 0, intentSTOP, PendingIntent.FLAG_UPDATE_CURRENT);
        actionStopService = new NotificationCompat.Action.Builder(R.drawable.close_circle, getString(R.string.text_label_stop_service), pendingIntentSTOP).build();


        Bitmap mLargeIcon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_launcher);

        // Notification Channel ID passed as a parameter here will be ignored for all the Android versions below 8.0
        mNotificationManager = NotificationManagerCompat.from(this);

        mNotificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_STATUS_CHANEL_ID);

        mNotificationBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(mLargeIcon)
                .setSound(Uri.parse("android.resource://"+this.getPackageName()+"/"+R.raw.the_sound_of_icq))
                .setVibrate(new long[] { 1000, 1000 })
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_MAX);


        if (intent != null) {
            mNotificationBuilder.setContentIntent(pendingIntent);
        }


        // max 0 with indeterminate true shows a moving bar with no progress value while the order
        // waits for its first status.
        mNotificationBuilder.setProgress(0, 0, true);


        mNotificationManager.notify(NOTIFICATION_STATUS_ID, mNotificationBuilder.build());

        // Posting the same id as foreground keeps the service running in the background, and later
        // notify calls with this id update the same notification.
        startForeground(NOTIFICATION_STATUS_ID, mNotificationBuilder.build());



        // Added after the builder and notification manager exist, because the first callback can
        // subscribe to the order and trigger updateNotification.
        mAuth.addAuthStateListener(mAuthListener);




        // Token and background-state listeners only log; they are kept in fields so onDestroy can
        // remove them.
        mIdTokenListener = new FirebaseAuth.IdTokenListener () {
            @Override
            public void onIdTokenChanged(@NonNull FirebaseAuth firebaseAuth) {
                Log.d("SERVICE", "onIdTokenChanged");
            }
        };
        mAuth.addIdTokenListener(mIdTokenListener);




        FirebaseApp.BackgroundStateChangeListener listener = new FirebaseApp.BackgroundStateChangeListener() {
            @Override
            public void onBackgroundStateChanged(boolean background) {
                Log.d("SERVICE", "onBackgroundStateChanged");

            }
        };

        FirebaseApp app = mAuth.getApp();
        app.addBackgroundStateChangeListener(listener);
        mBackgroundStateChangeListener = listener;




    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, as when the service is destroyed before onStart ran, so that case is only
        // logged.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if(mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_STATUS_ID);
        }


        stopForeground(true);

        // Resets the shared driver status so a later order starts from "0".
        Constants.DRIVER_EXECUTION_STATUS = "0";

        Log.d("SERVICE", "onDestroy");

        Log.d("SERVICE", "order if = " + orderID);

        // Each listener is removed only if it was created, because onStart may have returned early
        // or never run; mAuth is assumed set whenever mAuthListener is.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
        if (mIdTokenListener != null) {
            mAuth.removeIdTokenListener(mIdTokenListener);
        }
        if (mBackgroundStateChangeListener != null) {
            mAuth.getApp().removeBackgroundStateChangeListener(mBackgroundStateChangeListener);
        }
        if (database != null && mValueEventListener != null) {
            database.removeEventListener(mValueEventListener);
        }
        try {
            database.onDisconnect();
            mAuth.signOut();
            FirebaseAuth.getInstance().signOut();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // A stop from the notification clears CLOSE_REASON, while a close that came from the order
        // keeps its reason in Constants for other code to read.
        if(Constants.FORCE_CLOSE) {
            Constants.CLOSE_REASON = "";
        }

    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("SERVICE", "onBind");
        return null;
    }



    /**
     * Sends the close request for orderID with the stored credentials in the background; the
     * returned string is ignored, and the order is cleared and the service stopped either way.
     */
    private class DeleteOrderFromFirebase extends AsyncTask <Void, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return JsonClient.deleteOrderFromFirebase(optimalTaxiPreferences.getString(Constants.USER_ID, ""), optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), orderID);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Clearing ORDER_ID keeps a later restart with a null intent from following the closed
            // order; stopSelf then leads to onDestroy, which detaches and signs out.
            Constants.ORDER_ID = "";
            mNotificationManager.cancel(NOTIFICATION_STATUS_ID);
            stopSelf();

        }
    }

    /**
     * Fetches a Firebase token with the stored credentials. Nothing is returned; onPostExecute
     * only checks Constants.USER_FIREBASE_TOKEN and signs in when it is non-empty.
     */
    private class GetUserTokenFirebase extends AsyncTask <Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            JsonClient.getUserFireBaseToken(optimalTaxiPreferences.getString(Constants.USER_ID, ""), optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("TAG", "token received = " + (Constants.USER_FIREBASE_TOKEN != null && !Constants.USER_FIREBASE_TOKEN.equals("")));
            if (Constants.USER_FIREBASE_TOKEN != null && !Constants.USER_FIREBASE_TOKEN.equals("")) {
                auth();
            } else {
                // With no token the sign-in chain stops here, and it resumes only on a later
                // reconnect or sign-out callback.
                Toast.makeText(getApplicationContext(), "Token is null", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Signs in with the cached custom token and, on success, moves the order listener to a fresh
     * reference. Each failure starts another token fetch, and a fetch that yields a token calls
     * auth() again, so retries continue while sign-in keeps failing.
     */
    private void auth() {
        if (Constants.USER_FIREBASE_TOKEN != null && !Constants.USER_FIREBASE_TOKEN.equals("")) {
            mAuth.signInWithCustomToken(Constants.USER_FIREBASE_TOKEN)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            Log.d("SERVICE", "signInWithCustomToken:onComplete:" + task.isSuccessful());

                            // On failure request a new token, on success subscribe to the order
                            if (!task.isSuccessful()) {
                                Log.w("SERVICE", "signInWithCustomToken", task.getException());
                                new GetUserTokenFirebase().execute();
                            } else {
                                if (database != null) {
                                    database.removeEventListener(mValueEventListener);
                                }
                                database = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/users/" + optimalTaxiPreferences.getString(Constants.USER_ID, "") + "/" + Constants.ORDER_ID);
                                database.addValueEventListener(mValueEventListener);
                            }
                        }
                    });
        } else {
            new GetUserTokenFirebase().execute();
        }

    }


    /**
     * Refreshes the status notification. For a Running or CarFound order it first points the tap
     * target at the car detail screen with the order's details, then sets the title from either
     * the execution or the driver status.
     */
    private void updateNotification(DataSnapshot snapshot, boolean isUpdateES) {
        if (Constants.EXECUTION_STATUS.equals("Running") || Constants.EXECUTION_STATUS.equals("CarFound")) {

            Intent intent = new Intent(getApplicationContext(), CarDetailActivity.class);
            intent.putExtra("is_from_notification", true);
            intent.putExtra("is_from_service_notification", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("dispatching_order_uid", orderID);

            // Each snapshot field is copied only when present and non-null, so the detail screen
            // gets just the extras the order has.
            if (snapshot.child("order_car_info").exists()) {
                if (snapshot.child("order_car_info").getValue() != null) {
                    intent.putExtra("order_car_info", String.valueOf(snapshot.child("order_car_info").getValue()));
                }
            }
            if (snapshot.child("order_cost").exists()) {
                if (snapshot.child("order_cost").getValue() != null) {
                    intent.putExtra("order_cost", String.valueOf(snapshot.child("order_cost").getValue()));
                }
            }
            if (snapshot.child("driver_phone").exists()) {
                if (snapshot.child("driver_phone").getValue() != null) {
                    intent.putExtra("driver_phone", String.valueOf(snapshot.child("driver_phone").getValue()));
                }
            }
            if (snapshot.child("route_address_from_coord").exists()) {
                if (snapshot.child("route_address_from_coord").getValue() != null) {
                    // Joins the address child's "name" and "number", e.g. name "Main St" with
                    // number "5" gives "Main St 5"; a missing part appears as the word "null".
                    intent.putExtra("route_address_from", snapshot.child("route_address_from_coord").child("name").getValue() + " " + snapshot.child("route_address_from_coord").child("number").getValue());
                }
            }

            if (snapshot.child("route_address_to_coord").exists()) {
                if (snapshot.child("route_address_to_coord").getValue() != null) {
                    intent.putExtra("route_address_to", snapshot.child("route_address_to_coord").child("name").getValue() + " " + snapshot.child("route_address_to_coord").child("number").getValue());
                }
            }
            if (snapshot.child("required_time").exists()) {
                if (snapshot.child("required_time").getValue() != null) {
                    intent.putExtra("intent_gcm_order_required_time", String.valueOf(snapshot.child("required_time").getValue()));
                }
            }
            if (snapshot.child("currency").exists()) {
                if (snapshot.child("currency").getValue() != null) {
                    intent.putExtra("currency", String.valueOf(snapshot.child("currency").getValue()));
                    Constants.CURRENCY = String.valueOf(snapshot.child("currency").getValue());
                }
            }
            // This second put under "order_cost" replaces the String stored above with a double,
            // so the detail screen receives a double for that key.
            if (snapshot.child("order_cost").exists()) {
                if (snapshot.child("order_cost").getValue() != null) {
                    intent.putExtra("order_cost", Double.parseDouble((String) snapshot.child("order_cost").getValue()));
                }
            }


            mNotificationBuilder.setDeleteIntent(pendingIntent);
            mNotificationBuilder.setVibrate(new long[] { 1000, 1000 });
            mNotificationBuilder.setSound(Uri.parse("android.resource://"+this.getPackageName()+"/"+R.raw.bell_that_rings));
            if(!actionStopServiseIsAdd) {
                mNotificationBuilder
                        .addAction(actionStopService);
                actionStopServiseIsAdd = true;
            }



            // Request code 0 with FLAG_UPDATE_CURRENT updates an existing PendingIntent for the
            // same activity with the new extras instead of creating another one.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }



        // A changed execution status sets only the title from the ExecutionStatus map, leaving the
        // previous text; otherwise the title and detail both come from the current driver status.
        if (isUpdateES) {
            mNotificationBuilder.setContentTitle(ExecutionStatus
                    .getExecutionStatus(getApplicationContext()).get(Constants.EXECUTION_STATUS));
        } else {
            mNotificationBuilder.setContentTitle(DriverExecutionStatus.getDriverExecutionStatusTitle(getApplicationContext(), Constants.DRIVER_EXECUTION_STATUS));
            mNotificationBuilder.setContentText(DriverExecutionStatus.getDriverExecutionStatusDetail(getApplicationContext(), Constants.DRIVER_EXECUTION_STATUS));
        }

        mNotificationBuilder.setContentIntent(pendingIntent);

        mNotificationManager.notify(NOTIFICATION_STATUS_ID, mNotificationBuilder.build());
    }


    /**
     * Decides when and how the notification changes. While the car is still being searched for, it
     * refreshes the search screen's cost extras, then compares the driver status with the cached
     * one to choose between a driver-status or execution-status update.
     */
    private void checkDriverESandUpdateNotification(DataSnapshot snapshot, boolean isUpdateES) {

        if (Constants.EXECUTION_STATUS.equals("WaitingCarSearch") || Constants.EXECUTION_STATUS.equals("SearchesForCar")) {
            // Cost extras are set only when both order_cost and add_cost exist; add_cost is parsed
            // from its text form, e.g. "15" becomes 15.0.
            if (intentSearchCar != null && snapshot.child("order_cost").exists() && snapshot.child("add_cost").exists()) {
                if (snapshot.child("currency").exists()) {
                    if (snapshot.child("currency").getValue() != null) {
                        intentSearchCar.putExtra("currency", String.valueOf(snapshot.child("currency").getValue()));
                        Constants.CURRENCY = String.valueOf(snapshot.child("currency").getValue());
                    }
                }
                intentSearchCar.putExtra("addCost", Double.parseDouble(String.valueOf(snapshot.child("add_cost").getValue())));
                intentSearchCar.putExtra("cost", Double.valueOf(((String) snapshot.child("order_cost").getValue())));
                pendingIntent = PendingIntent.getActivity(this, 0, intentSearchCar, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotificationBuilder.setContentIntent(pendingIntent);
            }
        }


        if (snapshot.child("driver_execution_status").exists() && snapshot.child("driver_execution_status").getValue() != null) {
            // A driver status change, e.g. from "0" to a new value, always refreshes the
            // notification with driver texts; with an unchanged driver status, only a changed
            // execution status refreshes it.
            if (!Constants.DRIVER_EXECUTION_STATUS.equals(String.valueOf(snapshot.child("driver_execution_status").getValue()))) {
                Constants.DRIVER_EXECUTION_STATUS = String.valueOf(snapshot.child("driver_execution_status").getValue());
                if (Constants.CLOSE_REASON.equals("-1")) {
                    updateNotification(snapshot, false);
                }
            } else {
                if (Constants.CLOSE_REASON.equals("-1")) {
                    if (isUpdateES) {
                        updateNotification(snapshot, true);
                    }
                }
            }
        } else {
            // Snapshots without a driver status still refresh on an execution status change, and
            // all refreshes are skipped once the close reason is not "-1".
            if (Constants.CLOSE_REASON.equals("-1")) {
                if (isUpdateES) {
                    updateNotification(snapshot, true);
                }
            }
        }
    }

}
