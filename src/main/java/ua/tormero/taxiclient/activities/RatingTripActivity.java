/*
 * Lets the rider rate a finished trip, add a comment and optionally send a tip, with each action
 * sent to the server by its own AsyncTask. onCreate reads the order id, reference id and route
 * addresses from the launching Intent, and "rating_trip_"-prefixed extras replace the plain ones
 * when they are present, non-empty and not the text "null". The tip card stays visible only when a
 * usable "rating_trip_reference_id" arrives. The star bar and slider mirror each other through
 * their change listeners. Both tasks share the progress dialog and the stored user id and
 * password, write their result to a field in doInBackground and read it back in onPostExecute on
 * the UI thread.
 */
package ua.tormero.taxiclient.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.material.widget.FloatingEditText;
import com.material.widget.PaperButton;
import com.rey.material.widget.Slider;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;

/**
 * RatingTripActivity class to add rating trip and tip
 */

public class RatingTripActivity extends BaseActivity
        implements RatingBar.OnRatingBarChangeListener, Slider.OnPositionChangeListener, View.OnClickListener{

    private ProgressDialog progressDialog;
    private SharedPreferences optimalTaxiPreferences;
    /**
     * Set by AddRatingAsyncTask in the background and read in its onPostExecute; null there
     * selects the offline message.
     */
    private String addRatingStatus;
    /**
     * Same role as addRatingStatus, for AddTipAsyncTask.
     */
    private String payStatus;
    private String orderId;
    private String referanceId;
    private CardView cardViewRatingTripTip;
    private EditText editTextCountTip;
    private FloatingEditText floatingEditTextComment;
    private ImageView imageViewClose;
    private PaperButton buttonRectangleSaveRating;
    private PaperButton buttonRectangleSaveTip;
    private RatingBar ratingBarTrip;
    private RelativeLayout relativeLayoutToolbar;
    private Slider sliderRating;
    private TextView textViewAddressEnd;
    private TextView textViewAddressStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_trip);

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
        relativeLayoutToolbar = (RelativeLayout) findViewById(R.id.relativeLayoutToolbar);
        imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        textViewAddressStart = (TextView) findViewById(R.id.textViewAddressStart);
        textViewAddressEnd = (TextView) findViewById(R.id.textViewAddressEnd);
        editTextCountTip = (EditText) findViewById(R.id.editTextCountTip);
        floatingEditTextComment = (FloatingEditText) findViewById(R.id.floatingEditTextComment);
        ratingBarTrip = (RatingBar) findViewById(R.id.ratingBarTrip);
        // Set before the listener is attached, so this starting value of 5 does not trigger
        // onRatingChanged or move the slider.
        ratingBarTrip.setRating(5.0f);
        ratingBarTrip.setOnRatingBarChangeListener(this);
        sliderRating = (Slider) findViewById(R.id.sliderRating);
        sliderRating.setOnPositionChangeListener(this);
        buttonRectangleSaveRating = (PaperButton) findViewById(R.id.buttonRectangleSaveRating);
        buttonRectangleSaveRating.setOnClickListener(this);
        buttonRectangleSaveTip = (PaperButton) findViewById(R.id.buttonRectangleSaveTip);
        buttonRectangleSaveTip.setOnClickListener(this);
        cardViewRatingTripTip = (CardView) findViewById(R.id.cardViewRatingTripTip);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.search_hint));

        orderId = getIntent().getStringExtra("dispatching_order_uid");
        referanceId = getIntent().getStringExtra("reference_id");
        textViewAddressStart.setText(getIntent().getStringExtra("route_address_from"));
        textViewAddressEnd.setText(getIntent().getStringExtra("route_address_to"));

        // The prefixed extra overrides the plain "dispatching_order_uid" only when it is non-null,
        // non-empty and not the literal string "null"; otherwise orderId keeps the plain value.
        if(getIntent().getExtras().getString("rating_trip_dispatching_order_uid") != null &&
                !getIntent().getExtras().getString("rating_trip_dispatching_order_uid").equals("") &&
                !getIntent().getExtras().getString("rating_trip_dispatching_order_uid").equals("null")){
            orderId = getIntent().getExtras().getString("rating_trip_dispatching_order_uid");
        }

        // Any of the three failing cases (null, "", "null") hides the tip card, so a tip can be
        // sent only when this extra holds a real value; the plain "reference_id" alone never shows
        // the card.
        if(getIntent().getExtras().getString("rating_trip_reference_id") != null){
            if(!getIntent().getExtras().getString("rating_trip_reference_id").equals("")) {
                if(!getIntent().getExtras().getString("rating_trip_reference_id").equals("null")) {
                    referanceId = getIntent().getExtras().getString("rating_trip_reference_id");
                } else {
                    cardViewRatingTripTip.setVisibility(View.GONE);
                }
            } else {
                cardViewRatingTripTip.setVisibility(View.GONE);
            }
        } else {
            cardViewRatingTripTip.setVisibility(View.GONE);
        }

        // Same override rule as the order id, applied to the route addresses already shown from
        // the plain extras.
        if(getIntent().getExtras().getString("rating_trip_route_address_from") != null &&
                !getIntent().getExtras().getString("rating_trip_route_address_from").equals("") &&
                !getIntent().getExtras().getString("rating_trip_route_address_from").equals("null")){
            textViewAddressStart.setText(getIntent().getExtras().getString("rating_trip_route_address_from"));
        }

        if(getIntent().getExtras().getString("rating_trip_route_address_to") != null &&
                !getIntent().getExtras().getString("rating_trip_route_address_to").equals("") &&
                !getIntent().getExtras().getString("rating_trip_route_address_to").equals("null")){
            textViewAddressEnd.setText(getIntent().getExtras().getString("rating_trip_route_address_to"));
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Together with onPositionChanged, each listener pushes its new value into the other
        // widget, so the bar and slider stay in step whichever one the user moves.
        sliderRating.setValue(ratingBar.getRating(), true);
    }

    @Override
    public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
        ratingBarTrip.setRating(slider.getValue());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                finish();
                break;
            case R.id.buttonRectangleSaveRating:
                new AddRatingAsyncTask().execute();
                break;
            case R.id.buttonRectangleSaveTip:
                // The tip request starts only after the field passes isTipFieldValid; on failure
                // the error is shown on the field and no request or dialog appears.
                if(isTipFieldValid()) {
                    new AddTipAsyncTask().execute();
                }
                break;
        }
    }

    /**
     * Call to create API (add tip) AsyncTask
     */

    private class AddTipAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Captured on the UI thread before the background work, because the EditText must not be
         * read from doInBackground.
         */
        private String countTip;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            countTip = editTextCountTip.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Missing credentials are sent as empty strings rather than null.
            payStatus = JsonClient.payTip(optimalTaxiPreferences.getString(Constants.USER_ID,""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD,""),orderId, countTip);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // A null result is reported as the service being offline. "3" shows the success toast
            // and hides the tip card so the same tip cannot be sent twice. Any other value shows
            // the invalid-payment toast and leaves the card for a retry.
            if(payStatus != null) {
                if (payStatus.equals("3")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_Pay_succesfull_toast_text), Toast.LENGTH_LONG).show();
                    cardViewRatingTripTip.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_Pay_invalid_toast_text), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
            // Dismissed after every branch, since the dialog is not cancelable and would otherwise
            // block the screen.
            progressDialog.dismiss();
        }
    }

    /**
     * Call to create API (add comment and rating) AsyncTask
     */

    private class AddRatingAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Both values are read in onPreExecute for the same UI-thread reason as countTip.
         */
        private String ratingValue;
        private String comment;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            // The float rating is sent as text, e.g. four stars gives "4.0".
            ratingValue = String.valueOf(ratingBarTrip.getRating());
            comment = floatingEditTextComment.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            addRatingStatus = JsonClient.addRating(optimalTaxiPreferences.getString(Constants.USER_ID,""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD,""),"",ratingValue,comment, orderId);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            if(addRatingStatus != null) {
                // Only "4" counts as saved here; the save button is then hidden to stop a second
                // submission, while other values leave it for a retry.
                if (addRatingStatus.equals("4")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_comments_add_rating), Toast.LENGTH_LONG).show();
                    buttonRectangleSaveRating.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_comments_not_add_rating), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true only for a whole number from 1 to 100. Empty input shows an error built from
     * the field's hint. "0" or "150" fail the range check. "5.5", "abc" and values too large for
     * an int throw NumberFormatException and get the same error as out-of-range input.
     */
    private boolean isTipFieldValid() {

        if (editTextCountTip.getText().length() == 0) {

            editTextCountTip.setError(getResources().getString(R.string.edit_text_field) + " "
                    + editTextCountTip.getHint().toString() + " "
                    + getResources().getString(R.string.edit_text_field_not_empty));
            return false;
        }

        try {
            int tip = Integer.parseInt(editTextCountTip.getText().toString());
            if(tip < 1 || tip > 100) {
                editTextCountTip.setError(getResources().getString(R.string.rating_trip_invalid_field_tip));
                return false;
            }
        } catch (NumberFormatException e) {
            Log.d("OptimalTaxi", "Could not parse tip exception = " + e);
            editTextCountTip.setError(getResources().getString(R.string.rating_trip_invalid_field_tip));
            return false;
        }

        return true;
    }
}
