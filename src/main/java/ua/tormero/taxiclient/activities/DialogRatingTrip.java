/*
 * Shows a post-trip dialog where the rider rates the trip, leaves a comment and can pay a tip,
 * driven by values in the launching intent's extras. onCreate reads the order id, reference id and
 * route addresses, treating null, empty and the literal string "null" as absent, and hides the tip
 * card when no usable reference id arrives. Each button click starts one of two AsyncTasks. Each
 * task sends the stored user id and password plus orderId through JsonClient on a background
 * thread and keeps the reply in a status field. Back on the UI thread it shows a toast, dismisses
 * the shared progress dialog and finishes the activity.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.material.widget.FloatingEditText;
import com.material.widget.PaperButton;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;

public class DialogRatingTrip extends Activity implements View.OnClickListener {

	private EditText editTextCountTip;
	private PaperButton buttonRectangleSaveTip,
			buttonRectangleSaveRating;
	private TextView textViewAddressStart, textViewAddressEnd;
	private RelativeLayout relativeLayoutToolbar, relativeLayoutDialogTitle;
	private FloatingEditText floatingEditTextComment;
	private RatingBar ratingBarTrip;
	private CardView cardViewRatingTripTip;
	private ImageView imageViewCloseDialog;
	/**
	 * Each status field is written in a task's doInBackground and read in its onPostExecute;
	 * orderId stays null when its extra is missing, empty or "null".
	 */
	private String addRatingStatus, payStatus, orderId, referanceId;
	/**
	 * One non-cancelable progress dialog is shared by both tasks, so the user cannot dismiss it
	 * while a request is running.
	 */
	private ProgressDialog progressDialog;
	private SharedPreferences optimalTaxiPreferences;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rating_trip);
		optimalTaxiPreferences = this.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
		// Hide the toolbar
		relativeLayoutToolbar = (RelativeLayout) findViewById(R.id.relativeLayoutToolbar);
		relativeLayoutToolbar.setVisibility(View.GONE);
		// Initialize the components of page layout
		textViewAddressStart = (TextView) findViewById(R.id.textViewAddressStart);
		textViewAddressEnd = (TextView) findViewById(R.id.textViewAddressEnd);
		editTextCountTip = (EditText) findViewById(R.id.editTextCountTip);
		floatingEditTextComment = (FloatingEditText) findViewById(R.id.floatingEditTextComment);
		ratingBarTrip = (RatingBar) findViewById(R.id.ratingBarTrip);
		// Preset to five stars, so saving without touching the bar sends "5.0", since
		// String.valueOf on the float 5 gives that text.
		ratingBarTrip.setRating(5);
		buttonRectangleSaveRating = (PaperButton) findViewById(R.id.buttonRectangleSaveRating);
		buttonRectangleSaveRating.setOnClickListener(this);
		buttonRectangleSaveTip = (PaperButton) findViewById(R.id.buttonRectangleSaveTip);
		buttonRectangleSaveTip.setOnClickListener(this);
		cardViewRatingTripTip = (CardView) findViewById(R.id.cardViewRatingTripTip);
		relativeLayoutDialogTitle = (RelativeLayout) findViewById(R.id.relativeLayoutDialogTitle);
		relativeLayoutDialogTitle.setVisibility(View.VISIBLE);
		imageViewCloseDialog = (ImageView) findViewById(R.id.imageViewCloseDialog);
		imageViewCloseDialog.setOnClickListener(this);
		// Initialize progress dialog
		progressDialog = new ProgressDialog(DialogRatingTrip.this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.search_hint));
		// Get order id from the intent extras
		if (getIntent().getExtras().getString("rating_trip_dispatching_order_uid") != null && !getIntent().getExtras().
				getString("rating_trip_dispatching_order_uid").equals("") && !getIntent().getExtras().getString("rating_trip_dispatching_order_uid")
				.equals("null")) {
			// Only a real value is kept; the check rejects null before calling equals, so the
			// later comparisons cannot throw on a missing extra.
			orderId = getIntent().getExtras().getString("rating_trip_dispatching_order_uid");
		}
		// Get reference id from the intent extras, hide the tip card if there is none
		if (getIntent().getExtras().getString("rating_trip_reference_id") != null) {
			if (!getIntent().getExtras().getString("rating_trip_reference_id").equals("")) {
				if (!getIntent().getExtras().getString("rating_trip_reference_id").equals("null")) {
					// The tip card stays visible only on this branch; the three else branches hide
					// it for "null", empty and missing values alike.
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
		// Get route addresses from the intent extras
		if (getIntent().getExtras().getString("rating_trip_route_address_from") != null && !getIntent().getExtras()
				.getString("rating_trip_route_address_from").equals("") && !getIntent().getExtras().
				getString("rating_trip_route_address_from").equals("null")) {
			// When the extra is absent the text view keeps whatever the layout gives it.
			textViewAddressStart.setText(getIntent().getExtras().getString("rating_trip_route_address_from"));
		}
		if (getIntent().getExtras().getString("rating_trip_route_address_to") != null && !getIntent().getExtras()
				.getString("rating_trip_route_address_to").equals("") && !getIntent().getExtras().
				getString("rating_trip_route_address_to").equals("null")) {
			textViewAddressEnd.setText(getIntent().getExtras().getString("rating_trip_route_address_to"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonRectangleSaveRating:
				// The rating is sent without any input check; an empty comment is passed as an
				// empty string.
				new AddRatingAsyncTask().execute();
				break;
			case R.id.buttonRectangleSaveTip:
				// The tip request starts only after validation, so a failed check leaves the
				// dialog open with an error on the field.
				if (isTipFieldValid()) {
					new AddTipAsyncTask().execute();
				}
				break;
			case R.id.imageViewCloseDialog:
				// Closing sends nothing to the server.
				finish();
				break;
			default:
				break;
		}
	}
	/**
	 * Returns false and puts an error on the field when it is empty, cannot be parsed or parses to a number outside
	 * 1..100, for example "0" or "150".
	 */
	private boolean isTipFieldValid() {
		if (editTextCountTip.getText().length() == 0) {
			// The message is assembled from two string resources around the field's own hint.
			editTextCountTip.setError(getResources().getString(R.string.edit_text_field) + " " +
					editTextCountTip.getHint().toString() + " " + getResources().getString(R.string.edit_text_field_not_empty));
			return false;
		}
		try {
			// The text is parsed twice with the same result; "100" passes, "101" and "0" fail
			// here, and text such as "abc" or " 5" throws and lands in the catch below.
			if (Integer.parseInt(editTextCountTip.getText().toString()) < 1 ||
					Integer.parseInt(editTextCountTip.getText().toString()) > 100) {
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
	/**
	 * Sends the tip amount for the current order and reports the outcome.
	 */
	private class AddTipAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		/**
		 * Missing stored credentials fall back to empty strings; the tip goes as the raw field
		 * text that isTipFieldValid accepted.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Pay tip
			payStatus = JsonClient.payTip(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
					optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), orderId, editTextCountTip.getText().toString());
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null reply shows the offline message, "3" counts as a paid tip and hides the tip
			// card, and any other string shows the failure toast.
			if (payStatus != null) {
				if (payStatus.equals("3")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_Pay_succesfull_toast_text),
							Toast.LENGTH_LONG).show();
					cardViewRatingTripTip.setVisibility(View.GONE);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_Pay_invalid_toast_text),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline),
						Toast.LENGTH_LONG).show();
			}
			progressDialog.dismiss();
			// The activity finishes on every outcome, so each dialog launch ends after one tip
			// attempt.
			finish();
		}
	}
	/**
	 * Sends the star rating and comment for the current order and reports the outcome.
	 */
	private class AddRatingAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The third argument is always empty; four stars goes as "4.0", followed by the
			// comment text and orderId.
			addRatingStatus = JsonClient.addRating(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
					optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), "", String.valueOf(ratingBarTrip.getRating()),
					floatingEditTextComment.getText().toString(), orderId);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (addRatingStatus != null) {
				// This call reports success as "4", unlike the "3" used for the tip reply.
				if (addRatingStatus.equals("4")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_comments_add_rating),
							Toast.LENGTH_LONG).show();
					buttonRectangleSaveRating.setVisibility(View.GONE);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_comments_not_add_rating),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline),
						Toast.LENGTH_LONG).show();
			}
			progressDialog.dismiss();
			finish();
		}
	}
}
