/*
 * Turns Firebase push messages that carry a msg_type data key into what the taxi client shows the
 * user. onMessageReceived copies the known data keys into fields and reads the USER_ADVERT
 * preference to decide which message types surface. Order updates (type 3) are broadcast inside
 * the app and shown as a notification whose tap target depends on the close reason. Rating
 * requests (type 4) post a notification and also open a rating dialog at once. The three
 * notification builders all post with id 0, so each new notification replaces the last one this
 * service showed, and a message id from the payload is then reported to the server as delivered.
 */
package ua.tormero.taxiclient.service.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.activities.CarDetailActivity;
import ua.tormero.taxiclient.activities.CarNotFoundActivity;
import ua.tormero.taxiclient.activities.DialogRatingTrip;
import ua.tormero.taxiclient.activities.FindCarActivity;
import ua.tormero.taxiclient.activities.MessageActivity;
import ua.tormero.taxiclient.activities.RatingTripActivity;
import ua.tormero.taxiclient.client.JsonClient;

/**
 * Runs as the app's FirebaseMessagingService; its fields carry one message's values from parsing
 * into the notification and broadcast helpers below.
 */
public class FcmListenerServiceTaxi extends FirebaseMessagingService {

    private static final String TAG = "OptimalTaxi-GcmService";
    private Intent intentRatingDialog;
    /**
     * Each of these string fields holds the same-named data key of the latest message (messageId
     * holds the "id" key). A key absent from a message leaves the field with what it held before,
     * which is null on a fresh service instance.
     */
    private String dispatching_order_uid;
    private String order_car_info;
    private String order_cost;
    private String driver_phone;
    private String close_reason;
    private String required_time;
    private String route_address_from;
    private String route_address_to;
    private String order_is_archive;
    private String reference_id;
    private String messageId;
    /**
     * Shared by sendNotificationCarInfo and sendNotificationRating; each call assigns a new intent
     * here before building its pending intent.
     */
    private Intent intentCarInfo;
    /**
     * Reassigned from getSharedPreferences on every message that carries msg_type, so a setting
     * changed between messages takes effect on the next one.
     */
    private SharedPreferences optimalTaxiPreferences;
    private SharedPreferences.Editor editorPreferences;



    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Data-payload keys sent by the server; everything this service acts on comes from here
        // rather than from the notification part.
        Map<String, String> data = message.getData();
        Log.d(TAG, "Message bundle: " + data.toString());
        // Null for data-only messages, in which case title and body below stay null and the
        // builders fall back to the app name for the title.
        RemoteMessage.Notification notification = message.getNotification();
        Log.d(TAG, "Notification bundle: " + (notification == null ? "none" : "title=" + notification.getTitle() + ", body=" + notification.getBody()));
        String g_message = notification != null ? notification.getBody() : null;
        String g_title = notification != null ? notification.getTitle() : null;

         /*
         Обрабатываем только сообщения, в которых указан msg_type
          */
        if (data != null) {
            String msgType = null;
            // A message without msg_type is dropped entirely: no notification, no broadcast and no
            // delivery report.
            if (data.get("msg_type") != null) {
                msgType = data.get("msg_type").toString();
                // data.get returns null for an absent key, so toString throws
                // NullPointerException; it is caught and printed, the field is not reassigned, and
                // later steps test the fields for null where it matters.
                try { this.dispatching_order_uid = data.get("dispatching_order_uid").toString(); }
                catch (NullPointerException e) { e.printStackTrace(); }
                try { this.order_car_info = data.get("order_car_info").toString(); }
                catch (NullPointerException e) { e.printStackTrace(); }
                try { this.required_time = data.get("required_time").toString(); }
                catch (NullPointerException e) { e.printStackTrace(); }
                try { this.order_cost = data.get("order_cost").toString(); }
                catch (NullPointerException e) { e.printStackTrace(); }
                try { this.driver_phone = data.get("driver_phone").toString(); }
                catch (NullPointerException e) { e.printStackTrace(); }
                try { this.close_reason = data.get("close_reason").toString(); }
                catch (NullPointerException e) { e.printStackTrace(); }
                try { this.route_address_from = data.get("route_address_from").toString(); }
                catch (NullPointerException e) { e.printStackTrace(); }
                try { this.route_address_to = data.get("route_address_to").toString(); }
                catch (NullPointerException e) { e.printStackTrace(); }
                try { this.order_is_archive = data.get("order_is_archive").toString(); }
                catch (NullPointerException e) { e.printStackTrace(); }
                try { this.reference_id = data.get("reference_id").toString(); }
                catch (NullPointerException e) { e.printStackTrace(); }
                try { this.messageId = data.get("id").toString(); }
                catch (NullPointerException e) { e.printStackTrace(); }

                Log.d(TAG, "dispatching_order_uid: " + dispatching_order_uid);
                Log.d(TAG, "order_car_info: " + order_car_info);
                Log.d(TAG, "required_time: " + required_time);
                Log.d(TAG, "order_cost: " + order_cost);
                Log.d(TAG, "driver_phone: " + driver_phone);
                Log.d(TAG, "close_reason: " + close_reason);
                Log.d(TAG, "route_address_from: " + route_address_from);
                Log.d(TAG, "route_address_to: " + route_address_to);
                Log.d(TAG, "reference_id: " + reference_id);
                Log.d(TAG, "messageId: " + messageId);

                // Stored user settings; they supply both the USER_ADVERT display choice and the
                // credentials for the delivery report.
                optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
                if (optimalTaxiPreferences != null) {
                    // With USER_ADVERT never saved the whole switch is skipped, so nothing is
                    // shown or broadcast, yet the delivery report below still runs.
                    if (optimalTaxiPreferences.contains(Constants.USER_ADVERT)) {
                        // в зависимости от настроек отображаем или нет push-уведомление
                        switch (optimalTaxiPreferences.getString(Constants.USER_ADVERT, "0")) {
                            // USER_ADVERT "0": only types "1", "3" and "4" do anything; any other
                            // msg_type is silently ignored in this mode.
                            case "0":
                                if (msgType != null) {
                                    //отправка push-сообщения в статус-бар
                                    if (msgType.equals("1")) {
                                        // Type "1" is a plain text message; its tap opens
                                        // MessageActivity.
                                        sendNotification(g_title, g_message);
                                    }
                                    if (msgType.equals("3")) {
                                        // The broadcast goes out before the notification, so an
                                        // open screen receives the update even though the
                                        // notification replaces any earlier one.
                                        sendMessageToActivity(dispatching_order_uid, order_car_info, order_cost,
                                                driver_phone, close_reason, order_is_archive,
                                                getApplicationContext(), required_time, route_address_from, route_address_to);
                                        // Picks the tap target: close_reason "-1" with car info
                                        // gives 1 (car details), "0" with car info and
                                        // order_is_archive "true" gives 2 (also car details),
                                        // anything else gives 0. Example: close_reason "0",
                                        // order_car_info present, order_is_archive "false" fails
                                        // both tests and yields 0.
                                        if (close_reason != null && close_reason.equals("-1")
                                                && close_reason.equals("-1") && order_car_info != null) {
                                            sendNotificationCarInfo(g_title, g_message, dispatching_order_uid, order_car_info, required_time,
                                                    order_cost, driver_phone, close_reason, route_address_from, route_address_to, 1);
                                        } else if (close_reason != null && close_reason.equals("0")
                                                && order_car_info != null && "true".equals(order_is_archive)) {
                                            sendNotificationCarInfo(g_title, g_message, dispatching_order_uid, order_car_info, required_time,
                                                    order_cost, driver_phone, close_reason, route_address_from, route_address_to, 2);
                                        } else
                                            sendNotificationCarInfo(g_title, g_message, dispatching_order_uid, order_car_info, required_time,
                                                    order_cost, driver_phone, close_reason, route_address_from, route_address_to, 0);
                                    }
                                    if (msgType.equals("4")) {
                                        sendNotificationRating(g_title, g_message, dispatching_order_uid, route_address_from, route_address_to, reference_id);
                                        // Alongside the notification, the rating dialog is opened
                                        // straight away with the same four values the
                                        // notification's RatingTripActivity intent carries.
                                        intentRatingDialog = new Intent(this, DialogRatingTrip.class);
                                        intentRatingDialog.putExtra("rating_trip_dispatching_order_uid", dispatching_order_uid);
                                        intentRatingDialog.putExtra("rating_trip_reference_id", reference_id);
                                        intentRatingDialog.putExtra("rating_trip_route_address_from", route_address_from);
                                        intentRatingDialog.putExtra("rating_trip_route_address_to", route_address_to);
                                        // Starting an activity from a service rather than an
                                        // activity context requires FLAG_ACTIVITY_NEW_TASK.
                                        intentRatingDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intentRatingDialog);
                                    }
                                }
                                break;
                            // USER_ADVERT "1": types "3" and "4" behave as in mode "0", but every
                            // other msg_type, "1" included, falls through to a plain notification.
                            // A USER_ADVERT value other than "0" or "1" matches no case and shows
                            // nothing.
                            case "1":
                                if (msgType != null) {
                                    //отправка push-сообщения в статус-бар
                                    if (msgType.equals("3")) {
                                        sendMessageToActivity(dispatching_order_uid, order_car_info, order_cost,
                                                driver_phone, close_reason, order_is_archive,
                                                getApplicationContext(), required_time, route_address_from, route_address_to);
                                        // Same three-way choice of tap target as in mode "0"; the
                                        // condition there tests the "-1" case the same way.
                                        if (close_reason != null && close_reason.equals("-1") && order_car_info != null) {
                                            sendNotificationCarInfo(g_title, g_message, dispatching_order_uid, order_car_info, required_time,
                                                    order_cost, driver_phone, close_reason, route_address_from, route_address_to, 1);
                                        } else if (close_reason != null && close_reason.equals("0")
                                                && order_car_info != null && "true".equals(order_is_archive)) {
                                            sendNotificationCarInfo(g_title, g_message, dispatching_order_uid, order_car_info, required_time,
                                                    order_cost, driver_phone, close_reason, route_address_from, route_address_to, 2);
                                        } else
                                            sendNotificationCarInfo(g_title, g_message, dispatching_order_uid, order_car_info, required_time,
                                                    order_cost, driver_phone, close_reason, route_address_from, route_address_to, 0);
                                    } else if (msgType.equals("4")) {
                                        sendNotificationRating(g_title, g_message, dispatching_order_uid, route_address_from, route_address_to, reference_id);
                                        intentRatingDialog = new Intent(this, DialogRatingTrip.class);
                                        intentRatingDialog.putExtra("rating_trip_dispatching_order_uid", dispatching_order_uid);
                                        intentRatingDialog.putExtra("rating_trip_reference_id", reference_id);
                                        intentRatingDialog.putExtra("rating_trip_route_address_from", route_address_from);
                                        intentRatingDialog.putExtra("rating_trip_route_address_to", route_address_to);
                                        intentRatingDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intentRatingDialog);
                                    } else {
                                        sendNotification(g_title, g_message);
                                    }
                                }
                                break;
                        }
                    }
                    // Rejects null, the empty string and the literal text "null" before reporting
                    // delivery.
                    if (messageId != null && !messageId.equals("") && !messageId.equals("null")) {
                        // Credentials default to empty strings when the user has none stored; the
                        // call is made regardless.
                        JsonClient.setMessageDelivered(
                                optimalTaxiPreferences.getString(Constants.USER_ID,""),
                                optimalTaxiPreferences.getString(Constants.USER_PASSWORD,""),
                                messageId);
                    }
                }

            }
        }
    }

    /**
     * Create and show a simple notification containing the received message.
     */
    private void sendNotification(String title, String message){
        // Plain text notification; CLEAR_TOP makes a MessageActivity already on the back stack
        // come to the front, closing activities above it.
        Intent intent = new Intent(this, MessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and FLAG_ONE_SHOT: the pending intent fires at most once; the intent
        // carries no extras, so there is nothing to refresh.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // The launcher icon is decoded to a bitmap for use as the large icon beside the small one.
        Bitmap picture = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher);
        Bitmap picturebig = picture;

        // если title не заполнено, то берем имя приложения
        if (title == null || title.length() <= 0) {
            title = getBaseContext().getResources().getString(R.string.app_name);
        }

        // Builds a resource URI from the package name and the numeric id of the raw sound, so the
        // custom sound plays instead of the default; vibration and lights still use the defaults.
        Uri sound = Uri.parse("android.resource://"+this.getPackageName()+"/"+R.raw.async_gcm);
        // формируем содержимое PUSH-уведомления
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                // обязательные настройки
                .setSmallIcon(R.drawable.ic_launcher)// иконка уведомления
                .setLargeIcon(picturebig)
                .setContentTitle(title) // заголовок уведомления
                .setContentText(message)
                .setAutoCancel(true) // уведомление закроется по клику на него
                .setSound(sound)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pIntent); // Отложенное намерение, которое запустится при клике на уведомление

        // Отображаем уведомление:
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Чтобы уведомления отображались по-разному, каждое из них должно иметь разный ID:
        int notificationID = 0; // ID уведомления
        // Id 0 replaces whatever notification this service last posted, a car-info or rating one
        // included.
        notificationManager.notify(notificationID, builder.build());
    }

    /**
     * Posts the order-status notification; activityFlag (0, 1 or 2, chosen in onMessageReceived)
     * decides which screen a tap opens and which order values travel as extras.
     */
    private void sendNotificationCarInfo(String title, String message, String dispatchingOrderUid,
                                         String orderCarInfo, String requiredTime, String orderCost,
                                         String driverPhone, String closeReason, String routeAddressFrom,
                                         String routeAddressTo, int activityFlag) {
        Log.d(TAG, "title = " + title + "\nmessage = " + message + "\ndispatchingOrderUid = " + dispatchingOrderUid
                + "\norderCarInfo = " + orderCarInfo + "\nrequiredTime = " + requiredTime + "\norderCost = "
                + orderCost + "\ndriverPhone = " + driverPhone + "\nclose_reason = " + closeReason
                + "\nrouteAddressFrom = " + routeAddressFrom + "\nrouteAddressTo = " + routeAddressTo
                + "\nactivityFlag = " + activityFlag);
        switch (activityFlag) {
            // Flag 0: the target screen depends on the Constants.SHOW_CAR_NOT_FOUND_ACTIVITY
            // switch, and no order values are attached.
            case 0: {
                if (Constants.SHOW_CAR_NOT_FOUND_ACTIVITY) {
                    intentCarInfo = new Intent(this, CarNotFoundActivity.class);
                    intentCarInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intentCarInfo = new Intent(this, FindCarActivity.class);
                    intentCarInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            }
            // Flag 1: car details with the order's values; the required time travels under the
            // intent_gcm_order_required_time key.
            case 1: {
                intentCarInfo = new Intent(this, CarDetailActivity.class);
                intentCarInfo.putExtra("dispatching_order_uid", dispatchingOrderUid);
                intentCarInfo.putExtra("order_car_info", orderCarInfo);
                intentCarInfo.putExtra("order_cost",orderCost);
                intentCarInfo.putExtra("driver_phone",driverPhone);
                intentCarInfo.putExtra("route_address_from",routeAddressFrom);
                intentCarInfo.putExtra("route_address_to",routeAddressTo);
                intentCarInfo.putExtra("intent_gcm_order_required_time", requiredTime);
                intentCarInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            }
            // Flag 2 builds the same intent as flag 1; the two differ only in which payload
            // condition chose them.
            case 2: {
                intentCarInfo = new Intent(this, CarDetailActivity.class);
                intentCarInfo.putExtra("dispatching_order_uid", dispatchingOrderUid);
                intentCarInfo.putExtra("order_car_info", orderCarInfo);
                intentCarInfo.putExtra("order_cost",orderCost);
                intentCarInfo.putExtra("driver_phone",driverPhone);
                intentCarInfo.putExtra("route_address_from",routeAddressFrom);
                intentCarInfo.putExtra("route_address_to",routeAddressTo);
                intentCarInfo.putExtra("intent_gcm_order_required_time", requiredTime);
                intentCarInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            }
        }
        // Added for every flag so the opened screen can tell it was started from this
        // notification.
        intentCarInfo.putExtra("is_from_notification", true);
        // FLAG_UPDATE_CURRENT puts this message's extras into the pending intent an earlier, untapped
        // one left.
        PendingIntent pIntentCarInfo = PendingIntent.getActivity(this, 0, intentCarInfo, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // Same icon, title fallback, sound and defaults as sendNotification, so the three kinds of
        // notification look and sound alike.
        Bitmap picture = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher);
        Bitmap picturebig = picture;

        // если title не заполнено, то берем имя приложения
        if (title == null || title.length() <= 0) {
            title = getBaseContext().getResources().getString(R.string.app_name);
        }

        Uri sound = Uri.parse("android.resource://"+this.getPackageName()+"/"+R.raw.async_gcm);
        // формируем содержимое PUSH-уведомления
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                // обязательные настройки
                .setSmallIcon(R.drawable.ic_launcher)// иконка уведомления
                .setLargeIcon(picturebig)
                .setContentTitle(title) // заголовок уведомления
                .setContentText(message)  // текст уведомления
                .setAutoCancel(true) // уведомление закроется по клику на него
                .setSound(sound)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pIntentCarInfo); // Отложенное намерение, которое запустится при клике на уведомление



        // Отображаем уведомление:
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Чтобы уведомления отображались по-разному, каждое из них должно иметь разный ID:
        int notificationID = 0; // ID уведомления
        // Same id 0 as the other builders, so an order update replaces a text or rating
        // notification still showing.
        notificationManager.notify(notificationID, builder.build());
    }

    /**
     * Static helper that needs the caller's context for LocalBroadcastManager; it touches none of
     * the service's fields.
     */
    private static void sendMessageToActivity(String dispatchingOrderUid, String orderCarInfo,
                                       String orderCost, String driverPhone, String closeReason,
                                       String orderIsArchive, Context context,
                                       String intent_gcm_order_required_time,
                                       String routeAddressFrom, String routeAddressTo) {
        Log.d(TAG,"SAND TO ACTIVITY");
        // Receivers must register for the action "CarInfoUpdates" to get these values.
        Intent intentCarInfo = new Intent("CarInfoUpdates");
        // Data you need to pass to activity
        intentCarInfo.putExtra("receiver_dispatching_order_uid", dispatchingOrderUid);
        // Order extras use a "receiver_" prefix, unlike the notification intents; the two route
        // keys below keep their plain names.
        intentCarInfo.putExtra("receiver_order_car_info", orderCarInfo);
        intentCarInfo.putExtra("receiver_order_cost",orderCost);
        intentCarInfo.putExtra("receiver_driver_phone",driverPhone);
        intentCarInfo.putExtra("receiver_close_reason", closeReason);
        intentCarInfo.putExtra("receiver_order_is_archive", orderIsArchive);
        intentCarInfo.putExtra("receiver_required_time", intent_gcm_order_required_time);
        intentCarInfo.putExtra("route_address_from",routeAddressFrom);
        intentCarInfo.putExtra("route_address_to",routeAddressTo);

        // LocalBroadcastManager delivers only to receivers registered with it inside this app
        // process; if none is registered when the message arrives, the update is not delivered.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentCarInfo);
    }

    /**
     * Posts the rating notification; its tap opens RatingTripActivity with the trip's uid,
     * reference id and both route addresses.
     */
    private void sendNotificationRating(String title, String message, String dispatchingOrderUid,
                                        String routeAddressFrom, String routeAddressTo,
                                        String referenceId){
        intentCarInfo = new Intent(this, RatingTripActivity.class);
        // Data you need to pass to activity
         intentCarInfo.putExtra("rating_trip_dispatching_order_uid", dispatchingOrderUid);
         // These keys match the ones onMessageReceived puts on the DialogRatingTrip intent, so
         // both screens read the same extras.
         intentCarInfo.putExtra("rating_trip_reference_id", referenceId);
         intentCarInfo.putExtra("rating_trip_route_address_from", routeAddressFrom);
         intentCarInfo.putExtra("rating_trip_route_address_to", routeAddressTo);
        intentCarInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A pending intent's identity ignores extras but includes the target activity, so this one
        // is kept apart from the car-info ones; FLAG_UPDATE_CURRENT puts this trip's values into
        // it.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentCarInfo, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap picture = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher);

        if (title == null || title.length() <= 0) {
            title = getBaseContext().getResources().getString(R.string.app_name);
        }

        Uri sound = Uri.parse("android.resource://"+this.getPackageName()+"/"+R.raw.async_gcm);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)// иконка уведомления
                .setLargeIcon(picture)
                .setContentTitle(title) // заголовок уведомления
                .setContentText(message)  // текст уведомления
                .setAutoCancel(true) // уведомление закроется по клику на него
                .setSound(sound)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pIntent);

        // Posted under the same id 0 as the other notifications, so only the most recent one stays
        // in the status bar.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Чтобы уведомления отображались по-разному, каждое из них должно иметь разный ID:
        int notificationID = 0;
        notificationManager.notify(notificationID, builder.build());
    }

}
