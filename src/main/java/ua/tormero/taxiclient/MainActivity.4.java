package ua.tormero.taxiclient;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.material.widget.FloatingEditText;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;
import java.util.ArrayList;
import java.util.Calendar;
import ua.tormero.taxiclient.activities.ListCardActivity;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.Order;

/**
 * Main screen: map, a bottom sheet of order options, and dialogs for booking time, driver comment
 * and payment type. Most state is static, so it is shared by every instance of this activity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener {

    /**
     * Single-digit values that getTimeDiapazon pads with a leading zero. Only exact matches count,
     * so "07" or "12" stay as they are.
     */
    private String[] dateTimeDiapazon = new String[]{
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9"
    };

    /**
     * Lets the user choose between "as soon as possible" (the checkbox) and a booked date and
     * time. On OK it stores reservationDate and may request a new cost.
     */
    private void showDateDialog() {
        final View viewDate = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.date_time_picker_dialog_main, null, false);

        final DatePicker datePicker = (DatePicker) viewDate.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) viewDate.findViewById(R.id.timePicker);
        // Follows the device's 12/24-hour setting. The picker opens preset to 20 minutes from now.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this.getApplicationContext()));
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        cal.add(Calendar.MINUTE, 20);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        final RelativeLayout relativeLayoutFaster = (RelativeLayout) viewDate.findViewById(R.id.relativeLayoutFaster);
        final CheckBox checkBoxFaster = (CheckBox) viewDate.findViewById(R.id.checkBoxFaster);
        // A reservation counts as set only when the string is non-null, non-empty and not the
        // literal text "null". Otherwise the dialog opens in "as soon as possible" mode with both
        // pickers disabled.
        if (reservationDate != null && !reservationDate.equals("") && !reservationDate.equals("null")) {
            checkBoxFaster.setChecked(false);
            datePicker.setEnabled(true);
            timePicker.setEnabled(true);
        } else {
            checkBoxFaster.setChecked(true);
            datePicker.setEnabled(false);
            timePicker.setEnabled(false);
        }

        // Tapping anywhere on the row toggles the checkbox. That fires the change listener below,
        // which enables or disables the pickers.
        relativeLayoutFaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBoxFaster.performClick();
            }
        });

        // Selectable dates run from today to 30 days ahead.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        Calendar cale = Calendar.getInstance();
        cale.add(Calendar.DATE, 30);
        datePicker.setMaxDate(cale.getTimeInMillis());
        datePicker.setCalendarViewShown(false);
        checkBoxFaster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                datePicker.setEnabled(!b);
                timePicker.setEnabled(!b);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        // Not cancelable, so only OK or Cancel closes the dialog. Cancel changes nothing.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.on_what_time));
        builder.setView(viewDate);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // "As soon as possible" clears any booking and hides its label.
                if (checkBoxFaster.isChecked()) {
                    reservationDate = null;
                    textViewReservationDate.setVisibility(View.GONE);
                    reservation = false;
                } else {

                    // Month is 1-based here for the string below. Putting it into Calendar.MONTH,
                    // which is 0-based, moves calendarDatePiker one month later than picked.
                    int month = datePicker.getMonth() + 1;
                    int day = datePicker.getDayOfMonth();
                    int year = datePicker.getYear();
                    Calendar calendarDatePiker = Calendar.getInstance();
                    calendarDatePiker.set(year, month, day);


                    calendarDatePiker.set(Calendar.YEAR, year);
                    calendarDatePiker.set(Calendar.MONTH, month);
                    calendarDatePiker.set(Calendar.DAY_OF_MONTH, day);
                    calendarDatePiker.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    calendarDatePiker.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                    Calendar calendarCurrent = Calendar.getInstance();
                    // calendarCurrent is moved forward one month as well, so both sides carry the
                    // same shift. The test then comes down to: the picked time must be more than
                    // 19 minutes after now. Otherwise a toast is shown and nothing is stored.
                    calendarCurrent.add(Calendar.MONTH, 1);
                    calendarCurrent.add(Calendar.MINUTE, 19);
                    if (calendarDatePiker.after(calendarCurrent)) {

                        String hours = MainActivity.this.getTimeDiapazon(timePicker.getCurrentHour().toString());
                        String minutes = MainActivity.this.getTimeDiapazon(timePicker.getCurrentMinute().toString());
                        reservation = true;

                        // Builds "YYYY-MM-DDTHH:MM:00" with every field two digits, e.g. hour "9"
                        // and minute "5" become "09:05". Seconds are always "00".
                        reservationDate = year + "-" + getTimeDiapazon(String.valueOf(month)) + "-" + getTimeDiapazon(String.valueOf(day)) +
                                "T" + hours + ":" + minutes + ":00";
                        // The label shows the same value with the 'T' replaced by a space.
                        textViewReservationDate.setText(MainActivity.activity.getResources().getString(R.string.sidebar_details_reservation)
                                + ":\n" + reservationDate.replace("T", " "));
                        textViewReservationDate.setVisibility(View.VISIBLE);

                        // && binds tighter than ||. The cost is recalculated only when a start
                        // street has been chosen (the label no longer shows the "from"
                        // placeholder) and either extra addresses exist or onCity is set.
                        if (!universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))
                                && addAddressList.size() > 0 ||
                                !universalTextViewStartStreet.getText().toString().equals(getResources().getString(R.string.sidebar_details_from))
                                        && onCity) {
                            // A null or 0.0 coordinate means no start house is known. In that case
                            // the marker goes at the current camera centre and the camera does not
                            // move.
                            if (startHouseLat != null && startHouseLat != 0.0
                                    && startHouseLng != null && startHouseLng != 0.0) {
                                LatLng dataMarker = new LatLng(MainActivity.startHouseLat, MainActivity.startHouseLng);
                                MainActivity.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(dataMarker, 14));
                                MainActivity.addMarker(MainActivity.this.getResources().getString(R.string.main_activity_calculate_cost), dataMarker, MainActivity.this.getApplicationContext());
                            } else {
                                LatLng dataMarker = MainActivity.googleMap.getCameraPosition().target;
                                MainActivity.addMarker(MainActivity.this.getResources().getString(R.string.main_activity_calculate_cost), dataMarker, MainActivity.this.getApplicationContext());
                            }
                            // The cost is fetched again because the booked time was just changed.
                            new AsyncTaskGetOrderCost().execute();
                        }

                    } else {
                        Toast.makeText(MainActivity.this.getApplicationContext(), activity.getResources().getString(R.string.date_incurrent),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.edit_user_address_rectangle_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Left-pads a single digit with "0", e.g. "3" becomes "03". Any other string, including "" or
     * "10", is returned unchanged.
     */
    private String getTimeDiapazon(String time) {
        for (int i = 0; i < dateTimeDiapazon.length; i++) {
            if (dateTimeDiapazon[i].equals(time)) {
                time = "0" + time;
                break;
            }
        }
        return time;
    }

    /**
     * Reuses the street-detail layout, shows only the note field, and edits commentForDriver.
     */
    private void showCommentDialog() {
        final View viewDetailStreet = ((LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_street_detail, null, false);
        FloatingEditText floatingEditTextStreetName = (FloatingEditText) viewDetailStreet.findViewById(R.id.floatingEditTextStreetName);
        FloatingEditText floatingEditTextAddressHouse = (FloatingEditText) viewDetailStreet.findViewById(R.id.floatingEditTextAddressHouse);
        FloatingEditText floatingEditTextAddressApartment = (FloatingEditText) viewDetailStreet.findViewById(R.id.floatingEditTextAddressApartment);

        final FloatingEditText floatingEditTextAddressNote = (FloatingEditText) viewDetailStreet.findViewById(R.id.floatingEditTextAddressNote);

        floatingEditTextStreetName.setVisibility(View.GONE);
        floatingEditTextAddressHouse.setVisibility(View.GONE);
        floatingEditTextAddressApartment.setVisibility(View.GONE);

        if (commentForDriver != null && !commentForDriver.equals("")) {
            // Every occurrence of "null" is removed, even inside words, e.g. "nullable" becomes
            // "able".
            floatingEditTextAddressNote.setText(commentForDriver.replaceAll("null", ""));
        }

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, so both buttons hide it
        // before closing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialog.setTitle(R.string.start_trip_note_hint);
        alertDialog.setView(viewDetailStreet);
        alertDialog.setPositiveButton(R.string.edit_user_address_rectangle_button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String commentText = floatingEditTextAddressNote.getText().toString().replaceAll("null", "");
                // A blank or whitespace-only entry only resets the label. commentForDriver keeps
                // its previous value.
                if (commentText == null || commentText.equals("") || commentText.equals("null") || commentText.trim().length() == 0) {
                    textViewDriverComment.setText(getResources().getString(R.string.comment_for_drive));
                } else {
                    commentForDriver = commentText;
                    textViewDriverComment.setText(getResources().getString(R.string.edit_comment_for_drive));
                }
                imm.hideSoftInputFromWindow(floatingEditTextAddressNote.getWindowToken(), 0);
            }
        });
        alertDialog.setNegativeButton(R.string.edit_user_address_rectangle_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                imm.hideSoftInputFromWindow(floatingEditTextAddressNote.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Payment choice. "0" is cash, "1" is card, "2" is bonus points. These are the codes stored in
     * payType and sent by ChangePayTypeAsyncTask.
     */
    private void showPayTypeDialog() {
        final View viewPayType = ((LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pay_type_dialog, null, false);
        final RadioButton radioButtonCash = (RadioButton) viewPayType.findViewById(R.id.radioButtonCash);
        final RadioButton radioButtonCard = (RadioButton) viewPayType.findViewById(R.id.radioButtonCard);
        final RadioButton radioButtonBonus = (RadioButton) viewPayType.findViewById(R.id.radioButtonBonus);
        ImageView imageViewAddCard = (ImageView) viewPayType.findViewById(R.id.imageViewAddCardPlus);

        RelativeLayout relativeLayoutCard = (RelativeLayout) viewPayType.findViewById(R.id.relativeLayoutCard);
        RelativeLayout relativeLayoutCash = (RelativeLayout) viewPayType.findViewById(R.id.relativeLayoutCash);
        RelativeLayout relativeLayoutBonus = (RelativeLayout) viewPayType.findViewById(R.id.relativeLayoutBonus);
        RelativeLayout relativeLayoutAddCard = (RelativeLayout) viewPayType.findViewById(R.id.relativeLayoutAddCard);
        RelativeLayout relativeLayoutUnActiveBonus = (RelativeLayout) viewPayType.findViewById(R.id.relativeLayoutUnActiveBonus);

        TextView textViewUnActiveBonus = (TextView) viewPayType.findViewById(R.id.textViewUnActiveBonus);
        TextView textViewBonus = (TextView) viewPayType.findViewById(R.id.textView1);
        // Without user data, or with zero points, the bonus labels show "(0)".
        if (Constants.userData != null && Constants.userData.getUserPoints() != 0) {
            textViewUnActiveBonus.setText(getResources().getString(R.string.current_order_pay_bonuses) + "(" + Constants.userData.getUserPoints() + ")");
            textViewBonus.setText(getResources().getString(R.string.current_order_pay_bonuses) + "(" + Constants.userData.getUserPoints() + ")");
        } else {
            textViewUnActiveBonus.setText(getResources().getString(R.string.current_order_pay_bonuses) + "(0)");
            textViewBonus.setText(getResources().getString(R.string.current_order_pay_bonuses) + "(0)");
        }

        // The card row appears only when the user has at least one card. Otherwise the add-card
        // row is shown instead.
        if (Constants.userData != null && Constants.userData.getCardCount() != 0 &&
                Constants.userData.getCardCount() > 0) {
            relativeLayoutCard.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutCard.setVisibility(View.GONE);
            relativeLayoutAddCard.setVisibility(View.VISIBLE);
        }

        if (orderCost != null && orderCost.getOrderCost() != null) {
            // Bonus payment is offered only when points strictly exceed the order cost. For
            // example, 100 points against a cost of 100 shows the inactive row. With no cost known
            // it is never offered.
            if (Constants.userData != null && Constants.userData.getUserPoints() > orderCost.getOrderCost()) {
                relativeLayoutBonus.setVisibility(View.VISIBLE);
                relativeLayoutUnActiveBonus.setVisibility(View.GONE);
            } else {
                relativeLayoutBonus.setVisibility(View.GONE);
                relativeLayoutUnActiveBonus.setVisibility(View.VISIBLE);
            }
        } else {
            relativeLayoutBonus.setVisibility(View.GONE);
            relativeLayoutUnActiveBonus.setVisibility(View.VISIBLE);
        }

        // An unset payType, or one of "" or "null", leaves the buttons in their layout defaults.
        if (payType != null && !payType.equals("") && !payType.equals("null")) {
            if (payType.equals("0")) {
                radioButtonCash.setChecked(true);
                radioButtonCard.setChecked(false);
                radioButtonBonus.setChecked(false);
            }
            if (payType.equals("1")) {
                radioButtonCash.setChecked(false);
                radioButtonCard.setChecked(true);
                radioButtonBonus.setChecked(false);
            }
            if (payType.equals("2")) {
                radioButtonBonus.setChecked(true);
                radioButtonCash.setChecked(false);
                radioButtonCard.setChecked(false);
            }
        }
        if (Constants.userData != null && Constants.userData.getCardCount() != 0) {
            imageViewAddCard.setVisibility(View.GONE);
        }

        // The three buttons are cleared by hand so that only one stays checked. The row handlers
        // check their own button and clear the other two.
        relativeLayoutCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButtonCash.setChecked(true);
                radioButtonCard.setChecked(false);
                radioButtonBonus.setChecked(false);
            }
        });

        relativeLayoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButtonCard.setChecked(true);
                radioButtonCash.setChecked(false);
                radioButtonBonus.setChecked(false);
            }
        });

        relativeLayoutBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButtonBonus.setChecked(true);
                radioButtonCard.setChecked(false);
                radioButtonCash.setChecked(false);
            }
        });

        // Direct taps on a button keep the same rule, clearing the other two only when this one
        // ends up checked.
        radioButtonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioButtonCard.isChecked()) {
                    radioButtonCash.setChecked(false);
                    radioButtonBonus.setChecked(false);
                }
            }
        });

        radioButtonCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioButtonCash.isChecked()) {
                    radioButtonCard.setChecked(false);
                    radioButtonBonus.setChecked(false);
                }
            }
        });

        radioButtonBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioButtonBonus.isChecked()) {
                    radioButtonCard.setChecked(false);
                    radioButtonCash.setChecked(false);
                }
            }
        });

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialog.setTitle(R.string.settings_pay_type);
        alertDialog.setView(viewPayType);
        alertDialog.setPositiveButton(R.string.edit_user_address_rectangle_button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Bonus is applied locally at once, with its own stored authorization data. Cash
                // and card are handed to ChangePayTypeAsyncTask with their code, and payType is
                // not set here. If nothing is checked, Save does nothing.
                if (radioButtonBonus.isChecked()) {
                    textViewPayType.setText(getResources().getString(R.string.current_order_pay_bonuses));
                    authorizationDataPrefs = optimalTaxiPreferences.getString("authorization_data_bonuses_prefs", "");
                    payType = "2";
                } else {
                    if (radioButtonCash.isChecked()) {
                        ChangePayTypeAsyncTask task = new ChangePayTypeAsyncTask();
                        task.execute("0");
                    }
                    if (radioButtonCard.isChecked()) {
                        ChangePayTypeAsyncTask task = new ChangePayTypeAsyncTask();
                        task.execute("1");
                    }
                }
            }
        });

        alertDialog.setNegativeButton(R.string.edit_user_address_rectangle_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The add-card listener is attached after show() because it needs the shown dialog to
        // dismiss it.
        final AlertDialog dialog = alertDialog.show();
        imageViewAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentListCardActivity = new Intent (getApplicationContext(), ListCardActivity.class);
                startActivity(intentListCardActivity);
                // isHideApp is cleared before leaving for the card list.
                isHideApp = false;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private static boolean onCity = false;
    private static Double startHouseLat;
    private static Double startHouseLng;

    private static boolean reservation = false;
    private static String reservationDate;

    private static boolean flexibleTariff;
    private static String authorizationDataPrefs;
    private static String payType;
    private static TextView textViewPayType;

    private LinearLayout mBottomSheet;
    private static GoogleMap googleMap;
    private static Activity activity;

    private static String commentForDriver;

    private static ArrayList<AddAddress> addAddressList;
    private static UniversalFontTextView textViewReservationDate;


    private static TextView textViewDriverComment;
    private RelativeLayout relativeLayoutMoreOption;
    private ImageView imageViewSwipeMenu;
    private RelativeLayout relativeLayoutFont;
    private ImageView imageViewHideMenu;
    private ValueAnimator moreOptionAnimDown;
    private ImageView imageViewMyLocation;


    private static BottomSheetBehavior bottomSheetBehavior;

    private static ViewPager mPager;

    private LinearLayout linearLayoutMoreOption;

    private RelativeLayout relativeLayoutOption;


    private static SharedPreferences optimalTaxiPreferences;

    public static boolean isHideApp;
    private static Order orderCost;
    private static UniversalFontTextView universalTextViewStartStreet;

    /**
     * Wires the bottom sheet. It starts collapsed; collapsing tidies the overlay and the extra
     * options.
     */
    private void initializeBottomSheet() {


        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED){
                    linearLayoutMoreOption.setVisibility(View.GONE);
                    // The overlay fades out and is set GONE only when the animation ends. The fade
                    // runs only if the overlay is visible, so a hidden overlay is not animated
                    // again.
                    Animation animFontHide = AnimationUtils.loadAnimation(activity, R.anim.map_font_hide_background);
                    animFontHide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            relativeLayoutFont.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if(relativeLayoutFont.getVisibility()==View.VISIBLE) {
                        relativeLayoutFont.startAnimation(animFontHide);
                    }
                    imageViewMyLocation.setVisibility(View.VISIBLE);
                }
                // With a flexible tariff, expanding always returns the pager to its first page.
                if (newState == BottomSheetBehavior.STATE_EXPANDED && flexibleTariff) {
                    mPager.setCurrentItem(0);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 (collapsed) to 1 (expanded). The arrow turns 0 to 180
                // degrees, e.g. 0.5 gives 90.
                imageViewSwipeMenu.setRotation(180*slideOffset);
                // Cross-fades the option rows, e.g. at 0.5 both have alpha 0.5. While the extra
                // options are open, the fade applies only below an offset of 0.05, near collapse.
                if(linearLayoutMoreOption.getVisibility()==View.GONE) {
                    relativeLayoutOption.setAlpha(1 - slideOffset);
                    relativeLayoutMoreOption.setAlpha(slideOffset);
                }else if(slideOffset<0.05){
                    relativeLayoutOption.setAlpha(1 - slideOffset);
                    relativeLayoutMoreOption.setAlpha(slideOffset);
                }
                // When fully collapsed, the swipe arrow is shown again in place of the hide
                // button.
                if(slideOffset==0){
                    imageViewSwipeMenu.setVisibility(View.VISIBLE);
                    imageViewHideMenu.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns an unstarted animator that sets the extra-options height, in pixels, from start to
     * end on every frame.
     */
    private ValueAnimator slideAnimatorMoreOption(int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = linearLayoutMoreOption.getLayoutParams();
                layoutParams.height = value;
                linearLayoutMoreOption.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
    /**
     * The view is made visible before the animator starts, so the height change can be seen. Both
     * steps are skipped when their object is null.
     */
    private void expandMoreOption(){
        if(linearLayoutMoreOption != null){
            linearLayoutMoreOption.setVisibility(View.VISIBLE);
        }

        if (moreOptionAnimDown != null){
            moreOptionAnimDown.start();
        }
    }

}
