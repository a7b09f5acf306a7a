/*
 * Shows one archived taxi trip received through Intent extras and lets the user act on it.
 * onCreate copies the extras into text views and fields (addresses, coordinates, stops, ids,
 * driver phone, blacklist flag), then starts CitiesAsyncTask, which hides the content behind a
 * progress dialog until the city id in the city view is replaced by a city name. Clicks and
 * popup-menu items open other screens, place a call to the driver after a CALL_PHONE check, hand
 * the addresses to MainActivity, or run one of four AsyncTasks. Each of these sends the user id
 * and password from shared preferences with the order id to JsonClient, stores the returned status
 * string in a field in doInBackground, and turns it into a toast in onPostExecute. The delete and
 * both blacklist tasks also set RESULT_OK and close the screen on success.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.material.widget.PaperButton;

import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.MainActivity;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.ArchiveRoute;
import ua.tormero.taxiclient.model.City;

/**
 * One onClick serves the menu image, the comment button, the call button and the trip-rating row,
 * dispatching on the clicked view's id.
 */
public class DetailsOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Joined with driverPhoneForCall in getCall to build the URI that ACTION_CALL dials, e.g. a
     * phone "0501234567" becomes "tel:0501234567".
     */
    private static final String TEL = "tel:";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult never compares against
     * it and instead rechecks the permission itself.
     */
    private static final int REQUEST_ID_PERMISSIONS = 2;

    /**
     * Star values are sent to JsonClient.addRating as strings; the rating dialog stores exactly
     * one of these five in ratingValue.
     */
    private static final String RATING_ONE_STAR = "1";
    private static final String RATING_TWO_STAR = "2";
    private static final String RATING_THREE_STAR = "3";
    private static final String RATING_FOUR_STAR = "4";
    private static final String RATING_FIVE_STAR = "5";

    private PaperButton paperButtonComment;
    private PaperButton paperButtonCallDriver;
    private RelativeLayout relativeLayoutDetailsOrderTripRating;
    private RelativeLayout relativeLayoutRoutes;
    private TextView textViewDetailsOrderDate;
    private TextView textViewDetailsOrderCity;
    private TextView textViewDetailsOrderStartTrip;
    private TextView textViewDetailsOrderEndTrip;
    private TextView textViewDetailsOrderPrice;
    private TextView textViewDetailsOrderCar;
    private TextView textViewRoutes;
    private TextView textViewPaymentType;
    private ScrollView scrollViewDetail;
    private RatingBar ratingBarDetailsOrderRating;
    private RatingBar ratingBarDraiverRating;
    private ImageView imageViewDetailsOrder;
    /**
     * Status strings from JsonClient, each written by one task in doInBackground and read by the
     * same task in onPostExecute, which runs after it on the UI thread; a null status is reported
     * as the service being offline.
     */
    private String addStatus;
    private String deleteFromArchiveStatus;
    private String deleteDriverFromBlackListStatus;
    private String addDriverToBlackListStatus;
    /**
     * Chosen star as "1" to "5"; it is null when a rating dialog opens and "" after a rating
     * request finishes, and the Save button treats both as no choice.
     */
    private String ratingValue;
    private String ratingComment;
    private String driverPhoneForCall; //РЕЛЕВАНТНЫЙ НОМЕР ТЕЛЕФОНА ВОДИТЕЛЯ
    private String carInfo; //О НЕЙ В ЗАПРОСЕ КОММЕНТАРИЕВ ВОДИТЕЛЕЙ
    /**
     * Id of the archive record; sent with every server request here and passed on to
     * UserCommentsActivity, so it is null in all of them when the extra was absent or "null".
     */
    private String archiveOrderId;
    private String driverId;
    /**
     * Street and house parts are kept apart so the Back and Repeat menu items can hand them to
     * MainActivity in either order; any part missing from the extras stays null.
     */
    private String streetNameFrom;
    private String houseNumberFrom;
    private String streetNameTo;
    private String houseNumberTo;
    private String archiveCityId;

    /**
     * Built in onCreate as non-cancelable; it is only shown while CitiesAsyncTask runs.
     */
    private ProgressDialog progressDialog;

    /**
     * Both coordinates of a point stay 0.0 unless both arrive non-zero, as onCreate checks them in
     * pairs.
     */
    private double startHouseLat, startHouseLng, endHouseLat, endHouseLng;

    /**
     * Value 1 means the driver is already blacklisted; it decides which of the two blacklist menu
     * items is disabled.
     */
    private int isDriverInBlackList;

    /**
     * Static, so shared by every instance of this screen; each onCreate assigns it again before
     * any click handler or task can read it.
     */
    private static SharedPreferences optimalTaxiPreferences;
    /**
     * Static and written on the background thread of CitiesAsyncTask, then read by the same task's
     * onPostExecute.
     */
    private static List<City> cities;

    /**
     * Trip stops in order with the first and last included, which is why the loop in onCreate
     * lists only the inner ones; passed unchanged to MainActivity for Back and Repeat.
     */
    private ArrayList<ArchiveRoute> addAddressArrayList;

    /**
     * Reused for each Intent this screen starts: the comment screen, the driver info screen and
     * the phone call.
     */
    private Intent intent;

    /**
     * Context handed to JsonClient.getCities from the background thread of CitiesAsyncTask.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_order);
        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutOrderDetailScreen, R.id.navigationViewOrderDetailScreen, false);

        activity = this;

        textViewDetailsOrderDate = (TextView) findViewById(R.id.textViewDetailsOrderDate); //ДАТА ПОЕЗДКИ
        textViewDetailsOrderCity = (TextView) findViewById(R.id.textViewDetailsOrderCity); //НА КОЙ ГОРОД ЗАКАЗАЛИ
        textViewDetailsOrderStartTrip = (TextView) findViewById(R.id.textViewDetailsOrderStartTrip); //АДРЕС ВЫЕЗДА
        textViewDetailsOrderEndTrip = (TextView) findViewById(R.id.textViewDetailsOrderEndTrip); //АДРЕС ПРИБЫТИЯ
        textViewDetailsOrderPrice = (TextView) findViewById(R.id.textViewDetailsOrderPrice); //СТОИМОСТЬ ПОЕЗДКИ
        textViewDetailsOrderCar = (TextView) findViewById(R.id.textViewDetailsOrderCar); //НАЗВАНИЕ ТАКСИ

        ratingBarDetailsOrderRating = (RatingBar) findViewById(R.id.ratingBarDetailsOrderRating); //РЕЙТИНГ ПОЕЗДКИ
        ratingBarDraiverRating = (RatingBar) findViewById(R.id.ratingBarDraiverRating); //РЕЙТИНГ ВОДИТЕЛЯ

        paperButtonComment = (PaperButton) findViewById(R.id.paperButtonComment); //ОСТАВИТЬ КОММЕНТАРИЙ ВОДИТЕЛЮ
        paperButtonComment.setOnClickListener(this);

        paperButtonCallDriver = (PaperButton) findViewById(R.id.paperButtonCallDriver); //КОМАНДА "ПОЗВОНИТЬ ВОДИТЕЛЮ"
        paperButtonCallDriver.setOnClickListener(this);

        relativeLayoutDetailsOrderTripRating = (RelativeLayout) findViewById(R.id.relativeLayoutDetailsOrderTripRating);
        relativeLayoutDetailsOrderTripRating.setOnClickListener(this);

        // Holds the user id, password and current city read by the menu actions and by every
        // server request below.
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES,
                MODE_PRIVATE);

        scrollViewDetail = (ScrollView) findViewById(R.id.scrollViewDetail);

        imageViewDetailsOrder = (ImageView) findViewById(R.id.imageViewDetailsOrder);
        imageViewDetailsOrder.setOnClickListener(this);

        relativeLayoutRoutes = (RelativeLayout) findViewById(R.id.relativeLayoutRoutes); //View, который появляется, если надо показать маршруты
        textViewRoutes = (TextView) findViewById(R.id.textViewRoutes); //ТЕКСТВЬЮ, В КОТОРОМ НАДО ПОКАЗАТЬ ОСТАНОВКИ МАРШРУТА

        textViewPaymentType = (TextView) findViewById(R.id.textViewPaymentType); //ТИП ОПЛАТЫ

        // Ratings arrive as int extras; getInt returns 0 for a missing key, so an absent rating
        // shows an empty bar.
        ratingBarDetailsOrderRating.setRating(getIntent().getExtras().getInt("rating_trip"));
        ratingBarDraiverRating.setRating(getIntent().getExtras().getInt("driver_rating"));

        // Each string extra below is applied only when present and not the literal text "null"; a
        // skipped one leaves its view with the layout's text and its field at null.
        if (getIntent().getExtras().getString("dateCreateOrder") != null && !getIntent().getExtras().getString("dateCreateOrder").equals("null"))
            textViewDetailsOrderDate.setText(getIntent().getExtras().getString("dateCreateOrder"));

        if (getIntent().getExtras().getString("addressFrom") != null && !getIntent().getExtras().getString("addressFrom").equals("null")) {
            textViewDetailsOrderStartTrip.setText(getIntent().getExtras().getString("addressFrom"));
            streetNameFrom = getIntent().getExtras().getString("addressFrom");
        }

        // House number is appended to whatever the view holds, separated by a space, e.g. street
        // "Shevchenka" and house "12" give "Shevchenka 12".
        if (getIntent().getExtras().getString("houseFrom") != null && !getIntent().getExtras().getString("houseFrom").equals("null")) {
            textViewDetailsOrderStartTrip.setText(textViewDetailsOrderStartTrip.getText().toString() + " " + getIntent().getExtras().getString("houseFrom"));
            houseNumberFrom = getIntent().getExtras().getString("houseFrom");
        }

        if (getIntent().getExtras().getString("addressTo") != null && !getIntent().getExtras().getString("addressTo").equals("null")) {
            textViewDetailsOrderEndTrip.setText(getIntent().getExtras().getString("addressTo"));
            streetNameTo = getIntent().getExtras().getString("addressTo");
        }

        if (getIntent().getExtras().getString("houseTo") != null && !getIntent().getExtras().getString("houseTo").equals("null")) {
            textViewDetailsOrderEndTrip.setText(textViewDetailsOrderEndTrip.getText().toString() + " " + getIntent().getExtras().getString("houseTo"));
            houseNumberTo = getIntent().getExtras().getString("houseTo");
        }

        // Price is the cost followed by a space and the currency string, e.g. "85" becomes "85 "
        // plus that resource text.
        if (getIntent().getExtras().getString("archiveOrderCost") != null && !getIntent().getExtras().getString("archiveOrderCost").equals("null"))
            textViewDetailsOrderPrice.setText(getIntent().getExtras().getString("archiveOrderCost") + " " + getResources().getString(R.string.text_view_add_price_grn));

        if (getIntent().getExtras().getString("carInfo") != null && !getIntent().getExtras().getString("carInfo").equals("null")) {
            textViewDetailsOrderCar.setText(getIntent().getExtras().getString("carInfo"));
            carInfo = getIntent().getExtras().getString("carInfo");
        }

        // The call button is made visible only when a phone arrives; otherwise it keeps the
        // visibility set in the layout.
        if (getIntent().getExtras().getString("driverPhone") != null && !getIntent().getExtras().getString("driverPhone").equals("null")) {
            driverPhoneForCall = getIntent().getExtras().getString("driverPhone");
            paperButtonCallDriver.setVisibility(View.VISIBLE);
        }

        // The city view first shows the raw id; CitiesAsyncTask later matches this text against
        // city ids and replaces it with a name. archiveCityId keeps the id for the city check in
        // Back and Repeat.
        if (getIntent().getExtras().getString("cityId") != null && !getIntent().getExtras().getString("cityId").equals("null")) {
            textViewDetailsOrderCity.setText(getIntent().getExtras().getString("cityId"));
            archiveCityId = getIntent().getExtras().getString("cityId");
        }

        // Entrance is appended after the house number with the entrance hint label between them;
        // this check skips only a missing value or an empty string.
        if (getIntent().getExtras().getString("entranceFrom") != null && !getIntent().getExtras().getString("entranceFrom").equals("")) {
            textViewDetailsOrderStartTrip.setText(textViewDetailsOrderStartTrip.getText().toString() + " " + getResources().getString(R.string.edit_text_entrance_hint) + " " + getIntent().getExtras().getString("entranceFrom"));
        }

        if (getIntent().getExtras().getString("archive_id") != null && !getIntent().getExtras().getString("archive_id").equals("null"))
            archiveOrderId = getIntent().getExtras().getString("archive_id");

        // A point is stored only when both its latitude and longitude are non-zero; if either is 0
        // both fields keep 0.0.
        if (getIntent().getDoubleExtra("archive_from_lat", 0) != 0 && getIntent().getDoubleExtra("archive_from_lng", 0) != 0) {
            startHouseLat = getIntent().getDoubleExtra("archive_from_lat", 0);
            startHouseLng = getIntent().getDoubleExtra("archive_from_lng", 0);
        }

        if (getIntent().getDoubleExtra("archive_to_lat", 0) != 0 && getIntent().getDoubleExtra("archive_to_lng", 0) != 0) {
            endHouseLat = getIntent().getDoubleExtra("archive_to_lat", 0);
            endHouseLng = getIntent().getDoubleExtra("archive_to_lng", 0);
        }

        // Lists only the stops between the first and the last, one per line. With 4 entries,
        // elements 1 and 2 are shown; with 2 or fewer the routes layout keeps its layout
        // visibility and text.
        if (getIntent().getParcelableArrayListExtra("second_routes") != null) {
            addAddressArrayList = getIntent().getParcelableArrayListExtra("second_routes");

            if (addAddressArrayList.size() > 0) {
                if (addAddressArrayList.size() > 2) {
                    relativeLayoutRoutes.setVisibility(View.VISIBLE);

                    // The first pass replaces the view's text and later passes append after a
                    // newline, so no text from the layout is kept.
                    for (int i = 1; i < addAddressArrayList.size() - 1; i++) {
                        if (i == 1) {
                            textViewRoutes.setText(addAddressArrayList.get(i).getArchiveRouteName() + " " + addAddressArrayList.get(i).getArchiveRouteNumber());
                        } else {
                            textViewRoutes.setText(textViewRoutes.getText().toString() + "\n" + addAddressArrayList.get(i).getArchiveRouteName() + " " + addAddressArrayList.get(i).getArchiveRouteNumber());
                        }
                    }
                }
            }
        }

        if (getIntent().getExtras().getString("archive_payment_type") != null && !getIntent().getExtras().getString("archive_payment_type").equals("null")) {
            textViewPaymentType.setText(getIntent().getExtras().getString("archive_payment_type"));
        }

        if (getIntent().getExtras().getString("archive_driver_id") != null && !getIntent().getExtras().getString("archive_driver_id").equals("null")) {
            driverId = getIntent().getExtras().getString("archive_driver_id");
        }

        // getInt returns 0 when the extra is missing, which counts as not blacklisted in
        // showPopupMenu.
        isDriverInBlackList = getIntent().getExtras().getInt("archive_driver_in_blacklist");

        // Must exist before CitiesAsyncTask starts, since that task's onPreExecute shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.search_hint));

        // Started last, after the city view already holds the id the task will look up.
        new CitiesAsyncTask().execute();
    }

    @Override
    public void onDestroy() {
        // The dialog is still up if the screen closes before the cities request returns;
        // dismissing it here keeps the window from leaking when the activity is destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewDetailsOrder:
                showPopupMenu(v);
                break;

            case R.id.paperButtonComment: //КОММЕНТАРИИ ВОДИТЕЛЯМ
                // archiveOrderId may be null here if the extra was missing.
                intent = new Intent(getApplication(), UserCommentsActivity.class);
                intent.putExtra("archive_id", archiveOrderId);
                startActivity(intent);
                break;

            case R.id.paperButtonCallDriver: //ЗВОНИТЬ ВОДИТЕЛЮ
                // A phone that is null, empty or "null" does nothing; otherwise the call goes
                // through checkPermissions, so ACTION_CALL starts only once CALL_PHONE is granted.
                if (driverPhoneForCall != null && !driverPhoneForCall.equals("") && !driverPhoneForCall.equals("null"))
                    checkPermissions();
                break;

            case R.id.relativeLayoutDetailsOrderTripRating: //ДАТЬ ОЦЕНКУ ПОЕЗДКЕ
                rateAdd();
                break;
        }
    }

    //ПОКАЗЫВАЕМ POP-UP-МЕНЮ
    private void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
        popupMenu.inflate(R.menu.pop_up_menu_order);

        // Exactly one of the two blacklist items is disabled: any value other than 1 disables
        // removal, and 1 disables adding.
        if (isDriverInBlackList != 1) {
            popupMenu.getMenu().findItem(R.id.deleteDriverBlacklist).setEnabled(false);
        } else {
            popupMenu.getMenu().findItem(R.id.addDriverBlacklist).setEnabled(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.back: //ОБРАТНАЯ ПОЕЗДКА
                        // Back and Repeat both need the user's current city from preferences to
                        // equal the trip's city id; on a mismatch only a toast appears and the
                        // screen stays open.
                        if (optimalTaxiPreferences.getString(Constants.USER_CITY, "").equals(archiveCityId)) { //ПРОВЕРЯЕМ НА НАЛИЧИЕ ТАКИХ ЖЕ ГОРОДОВ
                            // The archive list is closed through its static instance when one
                            // exists, then this screen finishes, before MainActivity receives the
                            // addresses.
                            if (ArchivesOrdersActivity.getInstance() != null) {
                                ArchivesOrdersActivity.getInstance().finish(); //ЗАКРЫВАЕМ ОКНО АРХИВА ЗАКАЗОВ
                            }

                            finish(); //ОКНО "ДЕТАЛИ ЗАКАЗА"
                            // Back swaps origin and destination, coordinates included. The
                            // intermediate stops are taken in reverse order.
                            MainActivity.repeatOrBackAddress(streetNameTo, houseNumberTo, streetNameFrom, houseNumberFrom, endHouseLat, endHouseLng, startHouseLat, startHouseLng, addAddressArrayList, true, getApplicationContext()); //ПЕРЕНОСИМ АДРЕСА В ОБРАТНОМ ПОРЯДКЕ
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.order_was_in_other_city_text_message), Toast.LENGTH_LONG).show();
                        }
                        return true;
                    case R.id.repeat: //ПОВТОРИТЬ
                        if (optimalTaxiPreferences.getString(Constants.USER_CITY, "").equals(archiveCityId)) { //ПРОВЕРЯЕМ НА НАЛИЧИЕ ТАКИХ ЖЕ ГОРОДОВ
                            if (ArchivesOrdersActivity.getInstance() != null) {
                                ArchivesOrdersActivity.getInstance().finish(); //ЗАКРЫВАЕМ ОКНО АРХИВА ЗАКАЗОВ
                            }

                            finish(); //ОКНО "ДЕТАЛИ ЗАКАЗА"
                            // Repeat passes the stored from/to pairs and coordinates in their own
                            // order with flag false; Back above swaps both pairs and passes true.
                            MainActivity.repeatOrBackAddress(streetNameFrom, houseNumberFrom, streetNameTo, houseNumberTo, startHouseLat, startHouseLng, endHouseLat, endHouseLng, addAddressArrayList, false, getApplicationContext()); //ПЕРЕНОСИМ АДРЕСА В ТОМ ЖЕ ПОРЯДКЕ
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.order_was_in_other_city_text_message), Toast.LENGTH_LONG).show();
                        }
                        return true;
                    case R.id.rate: //ОЦЕНИТЬ ПОЕЗДКУ
                        // Same dialog as a click on the trip-rating row.
                        rateAdd();
                        return true;
                    case R.id.delete: //УДАЛИТЬ ИЗ АРХИВА
                        // These three server actions run without a progress dialog; only the toast
                        // from onPostExecute signals the result.
                        new AsyncTaskDeleteFromArchive().execute();
                        return true;
                    case R.id.addDriverBlacklist:
                        new AsyncTaskAddDriverBlacklist().execute();
                        return true;
                    case R.id.deleteDriverBlacklist:
                        new AsyncTaskDeleteDriverFromBlacklist().execute();
                        return true;
                    case R.id.aboutDriver:
                        // CommentAboutDriver receives the phone and car info, either of which may
                        // be null when the extras were absent.
                        intent = new Intent(getApplication(), CommentAboutDriver.class);
                        intent.putExtra("intent_about_driver_phone", driverPhoneForCall);
                        intent.putExtra("intent_about_driver_car_info", carInfo);
                        startActivity(intent);
                        return true;
                    default:
                        // Returning false leaves unknown items unhandled.
                        return false;
                }
            }
        });

        popupMenu.show();
    }

    //ДОБАВИТЬ ОЦЕНКУ ПОЕЗДКЕ
    private void rateAdd() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because AlertDialog.setView attaches it later.
        View rateLinearElement = inflater.inflate(R.layout.dialog_trip_rating_element, null, false);
        // Each dialog starts with no star chosen.
        ratingValue = null;

        final com.rey.material.widget.RadioButton radioButtonOneStar = (com.rey.material.widget.RadioButton) rateLinearElement.findViewById(R.id.radioButtonOneStar);
        final com.rey.material.widget.RadioButton radioButtonTwoStar = (com.rey.material.widget.RadioButton) rateLinearElement.findViewById(R.id.radioButtonTwoStar);
        final com.rey.material.widget.RadioButton radioButtonThreeStar = (com.rey.material.widget.RadioButton) rateLinearElement.findViewById(R.id.radioButtonThreeStar);
        final com.rey.material.widget.RadioButton radioButtonFourStar = (com.rey.material.widget.RadioButton) rateLinearElement.findViewById(R.id.radioButtonFourStar);
        final com.rey.material.widget.RadioButton radioButtonFiveStar = (com.rey.material.widget.RadioButton) rateLinearElement.findViewById(R.id.radioButtonFiveStar);

        RelativeLayout relativeLayoutOneStart = (RelativeLayout) rateLinearElement.findViewById(R.id.relativeLayoutOneStart);
        RelativeLayout relativeLayoutTwoStart = (RelativeLayout) rateLinearElement.findViewById(R.id.relativeLayoutTwoStart);
        RelativeLayout relativeLayoutThreeStart = (RelativeLayout) rateLinearElement.findViewById(R.id.relativeLayoutThreeStart);
        RelativeLayout relativeLayoutFourStart = (RelativeLayout) rateLinearElement.findViewById(R.id.relativeLayoutFourStart);
        RelativeLayout relativeLayoutFiveStart = (RelativeLayout) rateLinearElement.findViewById(R.id.relativeLayoutFiveStart);

        // Each row click checks its own radio button, unchecks the other four and records the
        // value, so the five rows act as one exclusive group.
        relativeLayoutOneStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonOneStar.setChecked(true);
                radioButtonTwoStar.setChecked(false);
                radioButtonThreeStar.setChecked(false);
                radioButtonFourStar.setChecked(false);
                radioButtonFiveStar.setChecked(false);

                ratingValue = RATING_ONE_STAR;
            }
        });

        relativeLayoutTwoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonTwoStar.setChecked(true);
                radioButtonOneStar.setChecked(false);
                radioButtonThreeStar.setChecked(false);
                radioButtonFourStar.setChecked(false);
                radioButtonFiveStar.setChecked(false);

                ratingValue = RATING_TWO_STAR;
            }
        });

        relativeLayoutThreeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonThreeStar.setChecked(true);
                radioButtonOneStar.setChecked(false);
                radioButtonTwoStar.setChecked(false);
                radioButtonFourStar.setChecked(false);
                radioButtonFiveStar.setChecked(false);

                ratingValue = RATING_THREE_STAR;
            }
        });

        relativeLayoutFourStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonFourStar.setChecked(true);
                radioButtonOneStar.setChecked(false);
                radioButtonTwoStar.setChecked(false);
                radioButtonThreeStar.setChecked(false);
                radioButtonFiveStar.setChecked(false);

                ratingValue = RATING_FOUR_STAR;
            }
        });

        relativeLayoutFiveStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonFiveStar.setChecked(true);
                radioButtonOneStar.setChecked(false);
                radioButtonTwoStar.setChecked(false);
                radioButtonThreeStar.setChecked(false);
                radioButtonFourStar.setChecked(false);

                ratingValue = RATING_FIVE_STAR;
            }
        });

        // A direct click on a radio button clears the others and records the value only when the
        // click leaves it checked; if it ends unchecked, nothing changes, ratingValue included.
        radioButtonOneStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButtonOneStar.isChecked()) {
                    radioButtonTwoStar.setChecked(false);
                    radioButtonThreeStar.setChecked(false);
                    radioButtonFourStar.setChecked(false);
                    radioButtonFiveStar.setChecked(false);

                    ratingValue = RATING_ONE_STAR;
                }
            }
        });

        radioButtonTwoStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButtonTwoStar.isChecked()) {
                    radioButtonOneStar.setChecked(false);
                    radioButtonThreeStar.setChecked(false);
                    radioButtonFourStar.setChecked(false);
                    radioButtonFiveStar.setChecked(false);

                    ratingValue = RATING_TWO_STAR;
                }
            }
        });

        radioButtonThreeStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButtonThreeStar.isChecked()) {
                    radioButtonOneStar.setChecked(false);
                    radioButtonTwoStar.setChecked(false);
                    radioButtonFourStar.setChecked(false);
                    radioButtonFiveStar.setChecked(false);

                    ratingValue = RATING_THREE_STAR;
                }
            }
        });

        radioButtonFourStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButtonFourStar.isChecked()) {
                    radioButtonOneStar.setChecked(false);
                    radioButtonTwoStar.setChecked(false);
                    radioButtonThreeStar.setChecked(false);
                    radioButtonFiveStar.setChecked(false);

                    ratingValue = RATING_FOUR_STAR;
                }
            }
        });

        radioButtonFiveStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButtonFiveStar.isChecked()) {
                    radioButtonOneStar.setChecked(false);
                    radioButtonTwoStar.setChecked(false);
                    radioButtonThreeStar.setChecked(false);
                    radioButtonFourStar.setChecked(false);

                    ratingValue = RATING_FIVE_STAR;
                }
            }
        });

        // The comment is read only when Save is pressed, and it may be empty.
        final EditText editTextAddRatingComment = (EditText) rateLinearElement.findViewById(R.id.editTextComment);

        AlertDialog.Builder builderAddRatingBox = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builderAddRatingBox.setTitle(R.string.user_comments_edit_text_rating);
        builderAddRatingBox.setView(rateLinearElement);

        // Save copies the comment into ratingComment before the task starts so doInBackground can
        // read it; a request is sent only when a star was chosen, otherwise an invalid-field toast
        // appears and nothing is sent. The dialog has no negative button, and closing it any other
        // way sends nothing.
        builderAddRatingBox.setPositiveButton(R.string.edit_user_address_rectangle_button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ratingComment = editTextAddRatingComment.getText().toString();

                if (ratingValue != null) {
                    if (!ratingValue.equals(""))
                        new AddRatingAsyncTask().execute();
                    else
                        Toast.makeText(getApplicationContext(), R.string.invalid_field, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), R.string.invalid_field, Toast.LENGTH_LONG).show();
            }
        });
        builderAddRatingBox.show();
    }

    /**
     * ACTION_CALL dials at once and needs CALL_PHONE, so this is reached only from
     * checkPermissions when granted or from onRequestPermissionsResult after a grant.
     */
    private void getCall() {
        intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(TEL + driverPhoneForCall));
        startActivity(intent);
    }

    /**
     * With the permission already granted the call starts at once; otherwise the system request is
     * shown and the call continues in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        int callPermission = ContextCompat.checkSelfPermission(this, //ЕСТЬ ЛИ РАЗРЕШЕНИЯ НА ИСПОЛЬЗОВАНИЕ ЗВОНКОВ
                android.Manifest.permission.CALL_PHONE);
        List<String> permissions = new ArrayList<>();

        if (callPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.CALL_PHONE);
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_ID_PERMISSIONS);
            }
        } else {
            getCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Rechecks the permission instead of reading grantResults, so any result callback dials if
        // CALL_PHONE is now granted; a denial ends with no message.
        int callPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);

        if (callPermission == PackageManager.PERMISSION_GRANTED) {
            getCall();
        }
    }

    //УДАЛЯЕМ ЭЛЕМЕНТ ИЗ АРХИВА
    private class AsyncTaskDeleteFromArchive extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // User id and password come from preferences, with "" when not stored; the order id
            // may be null.
            deleteFromArchiveStatus = JsonClient.deleteItemFromArchive(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    archiveOrderId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (deleteFromArchiveStatus != null) {
                // "3" counts as success: toast, RESULT_OK with an empty Intent, and the screen
                // closes. Any other non-null status shows the not-deleted message and keeps the
                // screen open.
                if (deleteFromArchiveStatus.equals("3")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_message_ok), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_address_not_delete_message), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
        }
    }

    //КЛАСС ДЛЯ ИЗМЕНЕНИЯ ПАРАМЕТРОВ ПОЕЗДКИ В АРХИВЕ
    private class AddRatingAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the chosen star string and comment with an empty string as the last argument.
            addStatus = JsonClient.addRating(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    archiveOrderId,
                    ratingValue,
                    ratingComment,
                    "");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (addStatus != null) {
                // "4" counts as success; every other non-null status shows the not-added message.
                if (addStatus.equals("4")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_comments_add_rating), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_comments_not_add_rating), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }

            // Cleared after every outcome, success or failure, so the values of one rating are
            // never reused by the next.
            ratingValue = "";
            ratingComment = "";
        }
    }

    //НАХОДИМ ГОРОД, СООТВЕТСТВУЮЩИЙ ИД АРХИВНОЙ ЗАПИСИ О ПОЕЗДКЕ
    private class CitiesAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Content is hidden and the non-cancelable dialog shown, so the raw city id is not
            // visible while the lookup runs.
            scrollViewDetail.setVisibility(View.GONE);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The first argument is passed as an empty string.
            cities = JsonClient.getCities("", activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Exact string match against the displayed text; the first match wins. A null or empty
            // list, or no match, leaves the id displayed, and in every case the content is shown
            // again and the dialog dismissed.
            if (cities != null) {
                if (cities.size() > 0) {
                    for (City city : cities) {
                        if (city.getIdCity().equals(textViewDetailsOrderCity.getText().toString())) {
                            textViewDetailsOrderCity.setText(city.getNameCity());
                            break;
                        }
                    }
                }
            }

            scrollViewDetail.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }

    //ДОБАВЛЕНИЕ В ЧЕРНЫЙ СПИСОК
    private class AsyncTaskAddDriverBlacklist extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // driverId is null when the archive_driver_id extra was absent or "null".
            addDriverToBlackListStatus = JsonClient.addDriverToBlackList(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    driverId, archiveOrderId);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (addDriverToBlackListStatus != null) {
                // "1" counts as success: toast, RESULT_OK and the screen closes; other non-null
                // statuses show the error message.
                if (addDriverToBlackListStatus.equals("1")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_driver_to_black_list_message_ok), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_driver_to_black_list_message_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
        }
    }

    private class AsyncTaskDeleteDriverFromBlacklist extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteDriverFromBlackListStatus = JsonClient.deleteDriverFromBlackList(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    driverId, archiveOrderId);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (deleteDriverFromBlackListStatus != null) {
                // "5" counts as success and closes the screen; "-111" gets its own message
                // resource, and any other non-null status the generic error.
                if (deleteDriverFromBlackListStatus.equals("5")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_driver_from_black_list_message_ok), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (deleteDriverFromBlackListStatus.equals("-111")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_driver_from_black_list_message_error_exist), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_driver_from_black_list_message_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
        }
    }

}
