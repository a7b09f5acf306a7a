package ua.tormero.taxiclient;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;
import java.util.ArrayList;

import ua.tormero.taxiclient.activities.AdditionalServicesActivity;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.Order;

/**
 * This screen keeps order state in static fields, so it is shared by every instance. Results from
 * other screens are dispatched by request code in onActivityResult.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener{

    private static Activity activity; // Activity

    private static String startStreetName; // Улица адреса старта
    private static String startTripApartment; // Апартаменты отправной точки
    private static ImageView imageViewMainMarker; // Маркер центра экрана

    private static TextView textViewTime; // Время через сколько приедет такси
    private static TextView textViewOrderCostNew; // Стоимость поездки новая

    private static UniversalFontTextView universalTextViewEndStreetMain; // Адрес назначения
    private static UniversalFontTextView universalTextViewStartStreet; // Адрес старта
    private static TextView textViewDriverComment; // Комментарий для водителя

    private static LinearLayout linearLayoutFrom; // "Откуда"
    private static LinearLayout linearLayoutTo; // "Куда"
    private static LinearLayout linearLayoutFloatTariff; // Плавающий тариф
    private static LinearLayout linearLayoutTime; // Подъедет через

    private static ImageView additionalCostImage; // Иконка при вводе новой цены

    private static RelativeLayout relativeLayoutMarker; // RelativeLayout для маркера центра экрана
    private static ImageView imageViewAddNewAddress; // Кнопка добавления новых адресов

    private static String authorizationDataPrefs; // Данные авторизации для оформления заказа
    private static GoogleMap googleMap;

    private Handler handler;

    private static boolean isNewCost; // Флаг для новой стоимости заказа
    private static boolean isEditNewAdditionalCost; // Флаг что редактировали новую надбавку

    private static Order orderCost; // Стоимость Поездки
    private static Double costService; // Стоимость услуги посчитанный
    private static String additionalCost; // Надбавка к стоимости поездки
    private static String commentForDriver; // Комментарий для водителя

    private static boolean reservation; // Флаг резервации заказа

    private static ArrayList<AddAddress> addAddressList; // Список адресов назначения

    private static ListView listViewAddress; // ListView с адресами
    private static LinearLayout linearLayoutEnd; // Конечный адресс
    private static AddressAdapter addressAdapter; // Адаптер для listViewAddress

    private static boolean check, // Введен ли бюджет
            standard, // Стандарт
            premium, // Премиум
            wagon, // Универсал
            micro, // Микроавтобус
            flexibleTariff, // Плавающий тариф
            salon, // Кожаний салон
            animal, // Перевозка животных
            courier, // Перевозка курьеров
            babyChair, // Детское кресло
            meetingSign, // Табличка с именем
            willSmoke, // Курящий
            nonsmokingDriver, // Некурящий водитель
            conditioner; // Кондиционер

    private static ViewPager mPager; // ViewPager с классами машин

    private static String startBuildingNumber; // Номер дома старта
    private static Double startHouseLat; // Широта дома старта
    private static Double startHouseLng; // Долгота дома старта

    private Location googleApiClientLocation;

    private boolean RestartResolutionForResult = true; // Флаг для повторного запроса определения местоположения

    private static boolean onCity; // Флаг поездки по городу

    @SuppressWarnings("CanBeFinal")
    private boolean isNeedAddress = false;

    private static boolean isFromOtherScreen; // Флаг, если onActivityResult изменил адрес без ввода, то при движении не должен определяться адрес

    // Переменная, чтоб не показывался много раз диалог, который включает GPS
    private boolean dontShowResolutionGPS;

    public static boolean isHideApp;
    private static boolean isDrawRoute; // Маршрут нарисован
    private static boolean sGetMyLocationPressed;
    private static Marker sMarkerFrom; // Маркер адреса старта
    private static boolean sNeedRouteRefresh; // Нужно перерисовать маршрут
    private static ArrayList<Marker> sCarMarkerList = new ArrayList<>(); // Маркеры ближайших машин

    /**
     * Возвращение данных из других Activity
     *
     * @param requestCode - от какой Activity пришли
     * @param resultCode  - RESULT_OK если все ok
     * @param data        - возвращенные данные
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every return from another screen, whatever the request code.
        isHideApp = false;

        if (requestCode == 101 && resultCode == RESULT_OK) { // Возвращение данных из дополнительных услуг
            check = data.getBooleanExtra("additional_services_main_activity_check", false);
            // Standard defaults to true, so a result without class extras selects the standard
            // class.
            standard = data.getBooleanExtra("additional_services_main_activity_standard", true);
            premium = data.getBooleanExtra("additional_services_main_activity_premium", false);
            wagon = data.getBooleanExtra("additional_services_main_activity_universal", false);
            micro = data.getBooleanExtra("additional_services_main_activity_micro_bus", false);
            flexibleTariff = data.getBooleanExtra("additional_services_main_activity_driver", false);
            salon = data.getBooleanExtra("additional_services_main_activity_salon", false);
            animal = data.getBooleanExtra("additional_services_main_activity_animal", false);
            conditioner = data.getBooleanExtra("additional_services_main_activity_conditioner", false);
            courier = data.getBooleanExtra("additional_services_main_activity_courier", false);
            babyChair = data.getBooleanExtra("additional_services_main_activity_baby_chair", false);
            meetingSign = data.getBooleanExtra("additional_services_main_activity_meeting", false);
            willSmoke = data.getBooleanExtra("additional_services_main_activity_i_will_smoke", false);
            nonsmokingDriver = data.getBooleanExtra("additional_services_main_activity_non_smoked_driver", false);

            // These checks are evaluated in order and later ones win. If several class flags are
            // true, the highest page index is selected; micro, for example, overrides wagon.
            if (standard) {
                mPager.setCurrentItem(0);
            }
            if (premium) {
                mPager.setCurrentItem(1);
            }
            if (wagon) {
                mPager.setCurrentItem(2);
            }
            if (micro) {
                mPager.setCurrentItem(3);
            }

            // Если заведен адрес старта и хотя бы один адрес назначения, то получаем стоимость
            if (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from)) && addAddressList.size() > 0) {

                // Zero or null coordinates mean the start was not located. In that case the marker
                // goes to the current camera centre and the camera does not move.
                if (startHouseLat != null && startHouseLat != 0
                        && startHouseLng != null && startHouseLng != 0) {

                    // Set before animating so that the camera move caused by this result does not
                    // trigger address lookup for the new centre.
                    isFromOtherScreen = true;
                    LatLng finalPositionLatLng = new LatLng(startHouseLat, startHouseLng);

                    // Zoom to default 14
                    googleMap.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(finalPositionLatLng,
                                    14f));

                    // Маркер на центре экрана
                    addMarker(MainActivity.this.getResources()
                            .getString(R.string.main_activity_calculate_cost), finalPositionLatLng, getApplicationContext());
                } else {

                    LatLng finalPositionLatLng = googleMap.getCameraPosition().target;

                    addMarker(MainActivity.this.getResources()
                            .getString(R.string.main_activity_calculate_cost), finalPositionLatLng, getApplicationContext());
                }

                // Отменяем отложенное сообщение с кодом 1
                handler.removeMessages(1);

                AsyncTaskGetOrderCost getOrderCost = new AsyncTaskGetOrderCost();
                getOrderCost.execute();
            }
        }

        if (requestCode == 102 && resultCode == RESULT_OK) { // Возвращение данных из адреса старта

            // A new start address invalidates the drawn route. It also allows camera moves to look
            // up addresses again.
            isDrawRoute = false;
            isFromOtherScreen = false;
            sGetMyLocationPressed = true;

            LatLng finalPositionLatLng;

            startStreetName = data.getStringExtra("street");
            startBuildingNumber = data.getStringExtra("buildingNumber");
            startTripApartment = data.getStringExtra("apartment");
            // A missing extra becomes 0. The later checks treat a zero latitude or longitude as
            // "no coordinates for the house".
            startHouseLng = data.getDoubleExtra("result_select_house_lng", 0d);
            startHouseLat = data.getDoubleExtra("result_select_house_lat", 0d);

            // The comment is appended only when it is non-empty, not the literal "null" and not
            // whitespace. replaceAll removes every "null" substring, so "nullify" becomes "ify".
            // If commentForDriver is still null, the concatenation begins with the text "null ".
            if (data.getStringExtra("result_select_comment") != null && !data.getStringExtra("result_select_comment").equals("") && !data.getStringExtra("result_select_comment").equals("null") && !(data.getStringExtra("result_select_comment").trim().length() == 0)) {
                commentForDriver = commentForDriver + " " + data.getStringExtra("result_select_comment").replaceAll("null", "");
            }

            // The button label switches between add and edit. An empty string or the literal
            // "null" counts as no comment.
            if (commentForDriver == null || commentForDriver.equals("") || commentForDriver.equals("null")) {
                textViewDriverComment.setText(getResources().getString(R.string.comment_for_drive));
            } else {
                textViewDriverComment.setText(getResources().getString(R.string.edit_comment_for_drive));
            }

            universalTextViewStartStreet.setText(startStreetName + " " + startBuildingNumber);

            // Clear all markers from map
            clearRouteOnMap();

            // The old start marker is removed first so that only one start marker stays on the
            // map.
            if (sMarkerFrom != null) {
                sMarkerFrom.remove();
            }

            isNeedAddress = false;

            // If adding the start marker fails for any reason, including googleMap being null, the
            // error is logged and the method returns. In that case the rest of this result,
            // including the cost request, is skipped.
            try {
                sMarkerFrom = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(startHouseLat, startHouseLng))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address_new))
                        .anchor(0.5f, 0.5f));
            } catch (Exception e) {
                Crashlytics.logException(e);

                // The extra log text is written only when the map itself is missing.
                if (googleMap == null) {
                    String extra = "googleMap is null" + "requestCode = " + requestCode + "; isFinishing = " + isFinishing();
                    Crashlytics.log(extra);
                }
                return;
            }

            // Если задан хотя бы один адрес, то скрываем маркер
            if (addAddressList != null && addAddressList.size() > 0) {
                relativeLayoutMarker.setVisibility(View.GONE);
            }

            // With no coordinates, the arrival time is cleared and the centre marker shows "not
            // found" at the camera target. No car-time or nearest-car request is made.
            if (startHouseLng == null || startHouseLat == null || startHouseLng == 0d || startHouseLat == 0d) {

                textViewTime.setText("");
                linearLayoutTime.setVisibility(View.GONE);

                finalPositionLatLng = googleMap.getCameraPosition().target;

                // Маркер на центре экрана
                addMarker(MainActivity.this.getResources().getString(R.string.main_screen_fragment_text_view_text_not_found), finalPositionLatLng, getApplicationContext());


            } else { // Адрес старта задан координатами

                finalPositionLatLng = new LatLng(startHouseLat, startHouseLng);

                // Zoom to default 14
                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(finalPositionLatLng,
                                14f));

                // Маркер на центре экрана
                addMarker(startStreetName + " " + startBuildingNumber, finalPositionLatLng, getApplicationContext());

                // Arrival time and nearby cars are requested only when the start house has
                // coordinates.
                AsyncGetGetComeCarTime getGetComeCarTime = new AsyncGetGetComeCarTime();
                getGetComeCarTime.execute();

                SearchNearestCarPositionAsyncTask searchNearestCarPositionAsyncTask =
                        new SearchNearestCarPositionAsyncTask();

                searchNearestCarPositionAsyncTask.execute();
            }

            // After the start is chosen, the "from" panel is hidden and the "to" panel is shown.
            // The arrival time panel is hidden here even if the time request above has just been
            // sent.
            linearLayoutFrom.setVisibility(View.GONE);
            linearLayoutTime.setVisibility(View.GONE);
            linearLayoutTo.setVisibility(View.VISIBLE);

            imageViewMainMarker.setImageDrawable(getResources().getDrawable(R.drawable.main_marker_green));

            // This runs after the branch above and overwrites the centre marker text with the
            // "calculating cost" label whenever a start street is shown.
            if (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))) {

                if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null && startHouseLng != 0) {

                    finalPositionLatLng = new LatLng(startHouseLat, startHouseLng);

                    // Zoom to default 14
                    googleMap.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(finalPositionLatLng,
                                    14f));

                    // Маркер на центре экрана

                    addMarker(MainActivity.this.getResources()
                            .getString(R.string.main_activity_calculate_cost), finalPositionLatLng, getApplicationContext());

                } else {
                    finalPositionLatLng = googleMap.getCameraPosition().target;

                    addMarker(MainActivity.this.getResources()
                            .getString(R.string.main_activity_calculate_cost), finalPositionLatLng, getApplicationContext());
                }
            }

            // Нужно перерисовать маршрут
            if (addAddressList != null && addAddressList.size() > 0) {
                sNeedRouteRefresh = true;
            }

            // For a new start address, cost is requested whether or not a destination exists.
            AsyncTaskGetOrderCost getOrderCost = new AsyncTaskGetOrderCost();
            getOrderCost.execute();
        }

        if (requestCode == 103 && resultCode == RESULT_OK) { // Возвращение данных из адреса КУДА
            isDrawRoute = false;

            if (data.getStringExtra("result_select_comment") != null && !data.getStringExtra("result_select_comment").equals("") && !data.getStringExtra("result_select_comment").equals("null") && !(data.getStringExtra("result_select_comment").trim().length() == 0)) {
                commentForDriver = commentForDriver + " " + data.getStringExtra("result_select_comment").replaceAll("null", "");
            }

            if (commentForDriver == null || commentForDriver.equals("") || commentForDriver.equals("null")) {
                textViewDriverComment.setText(getResources().getString(R.string.comment_for_drive));
            } else {
                textViewDriverComment.setText(getResources().getString(R.string.edit_comment_for_drive));
            }

            // Адреса
            AddAddress addAddress = new AddAddress();
            addAddress.setAddStreetName(data.getStringExtra("street"));
            addAddress.setAddHouseNumber(data.getStringExtra("buildingNumber"));
            addAddress.setAddHouseLatitude(data.getDoubleExtra("result_select_house_lat", 0d));
            addAddress.setAddHouseLongitude(data.getDoubleExtra("result_select_house_lng", 0d));

            addAddressList.add(addAddress);
            // The adapter is rebuilt over the same list on every added destination.
            addressAdapter = new AddressAdapter(activity, R.layout.list_view_address_item, addAddressList);
            listViewAddress.setAdapter(addressAdapter);

            showEndLayout(false);

            if (addAddressList.size() == 15) {
                imageViewAddNewAddress.setVisibility(View.GONE);
            }

            if (addAddressList.size() >= 0) {
                universalTextViewEndStreetMain.setText(getString(R.string.sidebar_details_where));
                imageViewAddNewAddress.setVisibility(View.VISIBLE);
                onCity = false;
            }

            // The centre marker is hidden once a start street is set and shown.
            if (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))
                    && !universalTextViewStartStreet.getText().toString().equals("")
                    && startStreetName != null && !startStreetName.equals("")) {
                relativeLayoutMarker.setVisibility(View.GONE);
            }

            // && binds tighter than ||, so this reads as start set AND (destinations exist OR
            // onCity). onCity was set to false just above, so here at least one destination is
            // needed.
            if (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from)) && addAddressList.size() > 0
                    || !universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from)) && onCity) {

                LatLng finalPositionLatLng;

                if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null && startHouseLng != 0) {
                    isFromOtherScreen = true;

                    finalPositionLatLng = new LatLng(startHouseLat, startHouseLng);

                    // Zoom to default 14
                    googleMap.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(finalPositionLatLng,
                                    14f));

                    addMarker(MainActivity.this.getResources()
                            .getString(R.string.main_activity_calculate_cost), finalPositionLatLng, getApplicationContext());
                } else {
                    finalPositionLatLng = googleMap.getCameraPosition().target;

                    addMarker(MainActivity.this.getResources()
                            .getString(R.string.main_activity_calculate_cost), finalPositionLatLng, getApplicationContext());
                }

                // The start marker is created only if none exists yet. startHouseLat and
                // startHouseLng are unboxed here, so they must be non-null.
                if (sMarkerFrom == null) {
                    sMarkerFrom = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(startHouseLat, startHouseLng))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address_new))
                            .anchor(0.5f, 0.5f));
                }

                // Нужно перерисовать маршрут
                sNeedRouteRefresh = true;

                AsyncTaskGetOrderCost getOrderCost = new AsyncTaskGetOrderCost();
                getOrderCost.execute();
            }
        }

        if (requestCode == 17 && resultCode == RESULT_OK) { // Возвращение данных из диалога надбавки к стоимости

            // The dialog result is applied only when it reports the literal "OK".
            String cancelConfirm = data.getStringExtra("additional_cost_dialog_cancel"); // Проверка, что нажали ОК

            if (cancelConfirm != null && cancelConfirm.equals("OK")) {
                // Если была задана новая цена.

                if (isNewCost) {
                    isNewCost = false;
                    isEditNewAdditionalCost = true;

                    linearLayoutFloatTariff.setVisibility(View.GONE);
                    additionalCostImage.setVisibility(View.VISIBLE);
                }

                // The dialog returns two payload shapes under the same key. From the new-cost flow
                // it is a double; otherwise it is a string that is parsed as an int below.
                if (data.getBooleanExtra("additional_cost_is_from_new_cost", false)) {

                    double newCost = data.getDoubleExtra("additional_cost_dialog", 0);

                    // This is an exact double comparison with the suggested new cost. Only an
                    // identical value restores the floating tariff view; any other value counts as
                    // an edited surcharge.
                    if (newCost == orderCost.getAddCostNew()) {

                        linearLayoutFloatTariff.setVisibility(View.VISIBLE);
                        additionalCostImage.setVisibility(View.GONE);

                        isNewCost = true;
                        isEditNewAdditionalCost = false;

                    } else {
                        isNewCost = false;
                        isEditNewAdditionalCost = true;

                        if (newCost > 0) {

                            if (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from)) && addAddressList.size() > 0) {
                                String oldAdditionalCost = additionalCost;
                                additionalCost = String.valueOf(newCost);

                                // The surcharge is swapped rather than added. With costService
                                // 120, old additionalCost "20" and a new cost of 35.0, the result
                                // is 120 − 20 + 35 = 135. additionalCost must already hold a
                                // parseable number here.
                                costService = costService - Double.parseDouble(oldAdditionalCost) + Double.parseDouble(additionalCost);

                                if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null && startHouseLng != 0) {
                                    isFromOtherScreen = true;
                                    LatLng finalPositionLatLng = new LatLng(startHouseLat, startHouseLng);

                                    // Zoom to default 14
                                    googleMap.animateCamera(
                                            CameraUpdateFactory.newLatLngZoom(finalPositionLatLng,
                                                    14f));
                                }

                                textViewOrderCostNew.setText(costService + " " + orderCost.getCurrency());
                            }
                        } else {

                            // Удаляем новую цену
                            if (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from)) && addAddressList.size() > 0) {

                                additionalCost = "0";
                                // In the new-cost flow, a zero or negative value drops the
                                // surcharge by resetting to the minimum new cost rather than by
                                // subtracting.
                                costService = orderCost.getCostMinNew();
                                textViewOrderCostNew.setText(costService + " " + orderCost.getCurrency());

                                if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null && startHouseLng != 0) {
                                    isFromOtherScreen = true;

                                    LatLng finalPositionLatLng = new LatLng(startHouseLat, startHouseLng);

                                    // Zoom to default 14
                                    googleMap.animateCamera(
                                            CameraUpdateFactory.newLatLngZoom(finalPositionLatLng,
                                                    14f));
                                }
                            }
                        }
                    }
                } else {
                    isNewCost = false;
                    isEditNewAdditionalCost = true;

                    String costFromDialog = data.getStringExtra("additional_cost_dialog");

                    try {
                        // The plain dialog result is parsed as a whole number. A decimal like
                        // "12.5", an empty string or null throws NumberFormatException. That is
                        // caught and only logged, so the cost stays as it was, but isNewCost and
                        // isEditNewAdditionalCost have already been changed above.
                        int cost = Integer.parseInt(costFromDialog);

                        if (cost > 0) {

                            if (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from)) && addAddressList.size() > 0) {
                                String oldAdditionalCost = additionalCost;
                                additionalCost = costFromDialog;

                                // The same swap is done with the dialog string. With costService
                                // 135, old "35" and new "50", the result is 135 − 35 + 50 = 150.
                                costService = costService - Double.parseDouble(oldAdditionalCost) + Double.parseDouble(additionalCost);

                                if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null && startHouseLng != 0) {
                                    isFromOtherScreen = true;
                                    LatLng finalPositionLatLng = new LatLng(startHouseLat, startHouseLng);

                                    // Zoom to default 14
                                    googleMap.animateCamera(
                                            CameraUpdateFactory.newLatLngZoom(finalPositionLatLng,
                                                    14f));
                                }

                                textViewOrderCostNew.setText(costService + " " + orderCost.getCurrency());
                            }
                        } else {

                            // Удаляем новую цену
                            if (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from)) && addAddressList.size() > 0) {

                                String oldAdditionalCost = additionalCost;
                                additionalCost = "0";
                                // Removing the surcharge subtracts only the old value. For
                                // example, 150 − 50 = 100. This differs from the new-cost branch,
                                // which resets to getCostMinNew instead.
                                costService = costService - Double.parseDouble(oldAdditionalCost);
                                textViewOrderCostNew.setText(costService + " " + orderCost.getCurrency());

                                if (startHouseLat != null && startHouseLat != 0 && startHouseLng != null && startHouseLng != 0) {
                                    isFromOtherScreen = true;

                                    LatLng finalPositionLatLng = new LatLng(startHouseLat, startHouseLng);

                                    // Zoom to default 14
                                    googleMap.animateCamera(
                                            CameraUpdateFactory.newLatLngZoom(finalPositionLatLng,
                                                    14f));
                                }
                            }
                        }
                    } catch (NumberFormatException nfe) {
                        Log.d("OptimalTaxi", "Could not parse additional cost = " + nfe);
                    }
                }
            }
        }

        // The order is placed only after confirmation. The reservation flag chooses between an
        // immediate order and a reserved one, both using the stored authorization data.
        if (requestCode == 104 && resultCode == RESULT_OK) { // Подтверждение оформления заказа

            if (!reservation) {
                setOrder(authorizationDataPrefs);
            } else {
                setOrderReservation(authorizationDataPrefs);
            }
        }

        // The resultCode is ignored for this request. Device location is preferred when both of
        // its coordinates are non-zero; otherwise the start house coordinates are passed as they
        // are, which may be null.
        if(requestCode == 106) { // Обновление данных города по местоположению пользователя

            if (googleApiClientLocation != null
                    && googleApiClientLocation.getLatitude() != 0d
                    && googleApiClientLocation.getLongitude() != 0d) {

                Log.d("OptimalTaxi", "camera move on user location, " +
                        "lat = " + googleApiClientLocation.getLatitude() + ", "
                        + "lng = "   + googleApiClientLocation.getLongitude());

                updateDataWhenChangeCity(googleApiClientLocation.getLatitude(),
                        googleApiClientLocation.getLongitude());
            } else {

                updateDataWhenChangeCity(startHouseLat, startHouseLng);
            }
        }

        /*
        Результат запроса на включение определения местоположения
         */
        if (requestCode == 1) {

            switch (resultCode) {

                case Activity.RESULT_OK:
                    // All required changes were successfully made
                    getMyLocation();
                    break;

                // On cancel, the location step is retried once if a network or GPS provider is
                // enabled. Otherwise the location UI is collapsed and the GPS dialog is not
                // offered again. Afterwards control falls into default, which only breaks.
                case Activity.RESULT_CANCELED:
                    Log.d("OptimalTaxi", "RESULT_CANCELED");
                    LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

                    // Clearing the flag before the retry limits this to a single repeat. A second
                    // cancel takes the else branch.
                    if (RestartResolutionForResult && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || manager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {

                        // Повторно определяем местоположение, но только один раз
                        RestartResolutionForResult = false;
                        getMyLocation();
                    } else {
                        // The user was asked to change settings, but chose not to
                        collapseLoc();
                        dontShowResolutionGPS = true;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Дополнительне услуги
     */
    private void additionalServicesData() {

        // These extra keys must match the ones read back for request 101. Otherwise the values
        // fall to their defaults on return.
        Intent intent = new Intent(MainActivity.this, AdditionalServicesActivity.class);

        intent.putExtra("additional_services_main_activity_check", check);
        intent.putExtra("additional_services_main_activity_standard", standard);
        intent.putExtra("additional_services_main_activity_premium", premium);
        intent.putExtra("additional_services_main_activity_universal", wagon);
        intent.putExtra("additional_services_main_activity_micro_bus", micro);
        intent.putExtra("additional_services_main_activity_driver", flexibleTariff);
        intent.putExtra("additional_services_main_activity_salon", salon);
        intent.putExtra("additional_services_main_activity_animal", animal);
        intent.putExtra("additional_services_main_activity_conditioner", conditioner);
        intent.putExtra("additional_services_main_activity_courier", courier);
        intent.putExtra("additional_services_main_activity_baby_chair", babyChair);
        intent.putExtra("additional_services_main_activity_meeting", meetingSign);
        intent.putExtra("additional_services_main_activity_i_will_smoke", willSmoke);
        intent.putExtra("additional_services_main_activity_non_smoked_driver", nonsmokingDriver);

        // Request code 101 routes the answer to the additional-services branch of
        // onActivityResult.
        startActivityForResult(intent, 101);

        isHideApp = false;
    }

    /**
     * Маркер ближайшей машины: свободная или занятая
     */
    private static void addNearestCarMarker(final LatLng latLng, final String occupy, final int bearing) {

        BitmapDescriptor icon;

        // Only the exact string "Free" gets the free car icon; any other value, including other
        // letter case, gets the gray one. occupy must be non-null.
        if (occupy.equals("Free")) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.taxi_car_bottom_128);
        } else {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.taxi_car_gray_bottom_128);
        }

        // The flat marker turns with the map, and its rotation is the bearing plus 180 degrees.
        // For example, a bearing of 90 gives 270.
        Marker carNearestMarker = googleMap.addMarker(new MarkerOptions()
                .icon(icon)
                .flat(true)
                .anchor(0.5f, 0.5f)
                .rotation(bearing + 180)
                .position(latLng));

        // Every call adds to sCarMarkerList, and nothing in this method removes old markers.
        sCarMarkerList.add(carNearestMarker);
    }

    /**
     * Показ/скрытие конечного адреса
     */
    private static void showEndLayout(boolean isShow) {
        // Returns early so that only one visibility state is applied.
        if (isShow) {
            linearLayoutEnd.setVisibility(View.VISIBLE);
            return;
        }
        linearLayoutEnd.setVisibility(View.GONE);
    }
}
