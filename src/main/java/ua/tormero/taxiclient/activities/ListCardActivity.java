/*
 * Lists the user's saved payment cards and lets them mark one as current, delete one, or open
 * AddUserCardActivity to add one. GetListCardsAsyncTask loads the list on every onResume and on
 * swipe refresh, then replaces cardsList, which the adapter reads for both count and rows. Row
 * controls write the shared cardId field and start ChangeCardAsyncTask or, after a confirmation
 * dialog, DeleteCardAsyncTask. On a "3" reply either task starts a reload, and that reload's
 * onPostExecute dismisses the progress dialog; other replies dismiss it directly. Every server
 * call sends the user id and password kept in SharedPreferences.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.material.widget.CircularProgress;
import com.rey.material.widget.RadioButton;

import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.Cards;

public class ListCardActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private Intent intent;
	private ListView listViewCards;
	private Activity activity;
	private ListCardsAdapter listCardsAdapter;
	private CircularProgress circularProgressListCards;
	/**
	 * Assigned only from a successful load; the adapter is created after that assignment, so
	 * getCount never runs before it is set.
	 */
	private List<Cards> cardsList;
	private TextView textViewNoResult;
	private ProgressDialog progressDialog;
	/**
	 * cardId is written on the UI thread by a click handler just before the change or delete task
	 * starts, and that task reads it in doInBackground.
	 */
	private String cardId, changeCardStatus, deleteCardStatus;
	/**
	 * Static, but reassigned in every onCreate.
	 */
	private static SharedPreferences optimalTaxiPreferences;
	private SwipeRefreshLayout swipeRefreshLayout;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_card_activity);
		// Initialized a toolbar and navigation drawer
		toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutCardListScreen, R.id.navigationViewCardListScreen, false);
		// Initialize SharedPreferences
		optimalTaxiPreferences = this.getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
		activity = this;
		circularProgressListCards = (CircularProgress) findViewById(R.id.circularProgressListCards);
		textViewNoResult = (TextView) findViewById(R.id.textViewNoResult);
		listViewCards = (ListView) findViewById(R.id.listViewCards);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
		swipeRefreshLayout.setOnRefreshListener(this);
		listViewCards.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when the first row's top edge sits at the top of
				// the list. With no child views it stays enabled.
				boolean enable = true;
				// With the first row scrolled to a top of -20, enable becomes false, so a downward
				// swipe scrolls the list instead of triggering a reload.
				if (listViewCards != null && listViewCards.getChildCount() > 0) {
					// check if the first item of the list is visible
					boolean firstItemVisible = listViewCards.getFirstVisiblePosition() == 0;
					// check if the top of the first item is visible
					boolean topOfFirstItemVisible = listViewCards.getChildAt(0).getTop() == 0;
					// enabling or disabling the refresh layout
					enable = firstItemVisible && topOfFirstItemVisible;
				}
				swipeRefreshLayout.setEnabled(enable);
			}
		});

		// Initialize progress dialog
		progressDialog = new ProgressDialog(ListCardActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.search_hint));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_card, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.addCard) {
			intent = new Intent(this, AddUserCardActivity.class);
			// Request code 11; on return onResume reloads the list, which brings in a newly added
			// card.
			this.startActivityForResult(intent, 11);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {
		// The refresh spinner is stopped by the load task's onPostExecute, whether the load
		// succeeds or fails.
		new GetListCardsAsyncTask().execute();
	}

	/**
	 * Builds card rows for both the list and drop-down views through getCustomView, reading the
	 * activity's cardsList.
	 */
	public class ListCardsAdapter extends ArrayAdapter<Cards> {
		private View view, viewDeviderCard;
		private LayoutInflater inflater;
		private TextView textViewBankName, textViewCardType, textViewCardMask;
		private ImageView imageViewDeleteCard;
		private RadioButton radioButtonCurrentCard;
		private RelativeLayout relativeLayoutIsCurrentCard, relativeLayoutIsActiveCard;

		public ListCardsAdapter(Context context, int textViewResourceId, List<Cards> objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
		@Override
		public int getCount() {
			// Counts the activity's cardsList, which is the same list object passed to the
			// constructor.
			return cardsList.size();
		}
		public View getCustomView(final int position, View convertView, final ViewGroup parent) {
			inflater = activity.getLayoutInflater();
			// A fresh row is inflated on every call and convertView is not reused, so the widget
			// fields always point at the last row built.
			view = inflater.inflate(R.layout.list_card_item, parent,false);
			// Init the elements of the list item
			textViewBankName = (TextView) view.findViewById(R.id.textViewBankName);
			textViewCardType = (TextView) view.findViewById(R.id.textViewCardType);
			textViewCardMask = (TextView) view.findViewById(R.id.textViewCardMask);
			imageViewDeleteCard = (ImageView) view.findViewById(R.id.imageViewDeleteCard);
			relativeLayoutIsCurrentCard = (RelativeLayout) view.findViewById(R.id.relativeLayoutIsCurrentCard);
			relativeLayoutIsActiveCard = (RelativeLayout) view.findViewById(R.id.relativeLayoutIsActiveCard);
			radioButtonCurrentCard = (RadioButton) view.findViewById(R.id.radioButtonCurrentCard);
			viewDeviderCard = view.findViewById(R.id.viewDeviderCard);

			textViewBankName.setText(cardsList.get(position).getBankName());
			textViewCardType.setText(cardsList.get(position).getCardType());
			textViewCardMask.setText(cardsList.get(position).getCardPan());
			// Only 0 and 1 are handled; any other value leaves the radio button at its layout
			// default.
			switch (cardsList.get(position).getCardCurrent()) {
				case 0:
					radioButtonCurrentCard.setChecked(false);
					break;
				case 1:
					radioButtonCurrentCard.setChecked(true);
					break;
			}
			// An inactive card (0) shows the inactive marker and divider, an active one (1) hides
			// both.
			switch (cardsList.get(position).getIsCardActive()) {
				case 0:
					relativeLayoutIsActiveCard.setVisibility(View.VISIBLE);
					viewDeviderCard.setVisibility(View.VISIBLE);
					break;
				case 1:
					relativeLayoutIsActiveCard.setVisibility(View.GONE);
					viewDeviderCard.setVisibility(View.GONE);
					break;
			}
			imageViewDeleteCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The card id is looked up at click time from the captured position in
					// cardsList.
					showDeleteCardDialog(cardsList.get(position).getCardId());
				}
			});
			relativeLayoutIsCurrentCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row area and the radio button both do the same thing: show
					// progress, record the card id and request the change.
					progressDialog.show();
					cardId = String.valueOf(cardsList.get(position).getCardId());
					new ChangeCardAsyncTask().execute();
				}
			});
			// Check selected card
			radioButtonCurrentCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog.show();
					cardId = String.valueOf(cardsList.get(position).getCardId());
					new ChangeCardAsyncTask().execute();
				}
			});
			return view;
		}
	}
	/**
	 * A non-cancelable confirmation; only OK records the id and starts the delete, while Cancel
	 * just closes the dialog.
	 */
	private void showDeleteCardDialog(final int cardID) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListCardActivity.this, R.style.MyAlertDialogStyle);
		alertDialog.setCancelable(false);
		alertDialog.setTitle(getString(R.string.user_addresses_dialog_title));
		alertDialog.setMessage(R.string.list_cards_delete_dialog_message);
		alertDialog.setPositiveButton(R.string.user_addresses_dialog_button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Show progress dialog
						progressDialog.show();
						cardId = String.valueOf(cardID);
						new DeleteCardAsyncTask().execute();
					}
				});
		alertDialog.setNegativeButton(R.string.user_addresses_dialog_button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.show();
	}

	private class GetListCardsAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The result is kept per task and copied to cardsList only on the UI thread, so the
		 * adapter never sees the list change during a load.
		 */
		private List<Cards> loadedCards;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			loadedCards = JsonClient.getCardsList(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
					optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""));
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null reply and an empty list end the same way, with the list hidden and the
			// no-result text shown; only a non-empty list gets a new adapter and the scale
			// animation.
			if (loadedCards != null) {
				cardsList = loadedCards;
				if (cardsList.size() > 0) {
					listCardsAdapter = new ListCardActivity.ListCardsAdapter(activity,
							R.layout.list_card_item, cardsList);
					listViewCards.setAdapter(listCardsAdapter);
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale);
					listViewCards.startAnimation(animation);
					circularProgressListCards.setVisibility(View.GONE);
					listViewCards.setVisibility(View.VISIBLE);
					textViewNoResult.setVisibility(View.GONE);
				} else {
					circularProgressListCards.setVisibility(View.GONE);
					listViewCards.setVisibility(View.GONE);
					textViewNoResult.setVisibility(View.VISIBLE);
				}
			} else {
				circularProgressListCards.setVisibility(View.GONE);
				listViewCards.setVisibility(View.GONE);
				textViewNoResult.setVisibility(View.VISIBLE);
			}
			// This dismissal ends the progress dialog that the change and delete success paths
			// leave open for the reload.
			progressDialog.dismiss();
			swipeRefreshLayout.setRefreshing(false);
		}
	}
	private class ChangeCardAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Uses the cardId recorded by the row click handler.
			changeCardStatus = JsonClient.setCurrentUserCards(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
					optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), cardId);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (changeCardStatus != null) {
				// On "3" the dialog stays visible until the reload finishes; every other outcome
				// dismisses it here.
				if (changeCardStatus.equals("3")) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.list_cards_delete_current_ok), Toast.LENGTH_LONG).show();
					new GetListCardsAsyncTask().execute();
				} else {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.user_address_not_edit_message),Toast.LENGTH_LONG).show();
				}
			} else {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline),
						Toast.LENGTH_LONG).show();
			}
		}
	}
	private class DeleteCardAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			deleteCardStatus = JsonClient.deleteUserCards(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
					optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), cardId);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (deleteCardStatus != null) {
				// Same reply handling as the change task: "3" reloads the list, and other replies
				// dismiss the dialog and show an error toast.
				if (deleteCardStatus.equals("3")) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.list_cards_delete_message_ok), Toast.LENGTH_LONG).show();
					new GetListCardsAsyncTask().execute();
				} else {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.user_address_not_delete_message),
							Toast.LENGTH_LONG).show();
				}
			} else {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first start right after onCreate as well as on each return to this screen.
		new GetListCardsAsyncTask().execute();
	}

	@Override
	public void onDestroy() {
		// Dismissing before destruction stops a still-visible dialog from outliving its activity's
		// window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
