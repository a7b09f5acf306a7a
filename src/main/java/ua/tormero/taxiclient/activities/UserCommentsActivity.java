/*
 * Shows the comments attached to one archived order and lets the user add a new one. onCreate
 * wires the views, reads the order id from the intent and starts CommentsAsyncTask. That task
 * fetches the comments with the stored user id and password, sorts them, and switches between the
 * list, the empty-result text and the progress spinner. Sending validates the text field, then
 * runs AddCommentsAsyncTask, which hides the form, posts the comment, shows the outcome and starts
 * CommentsAsyncTask again. The adapter reads the shared commentsList field rather than its own
 * backing list.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.material.widget.CircularProgress;
import com.material.widget.FloatingEditText;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.Comments;

public class UserCommentsActivity extends BaseActivity {
	/**
	 * Static, but reassigned in each onCreate. Both tasks read the user id and password from it
	 * and pass an empty string when a key is missing.
	 */
	private static SharedPreferences optimalTaxiPreferences;
	
	private Activity activity;
	private CardView cardViewSetRating;
	private FloatingEditText floatingEditTextSetComment;
	private RippleView rippleViewSend;
	private CircularProgress circularProgressComment;
	private ListView listViewComment;
	private TextView  textViewNoResult;
	private CommentsAdapter commentsAdapter;
	/**
	 * Written on the background thread and read in onPostExecute. Null is treated as success, a
	 * non-empty string is shown to the user as a message, and an empty string produces no
	 * feedback.
	 */
	private String addStatus;
	
	/**
	 * Stays null when the extra is absent or holds the literal text "null". Both server calls
	 * receive it as is.
	 */
	private String archiveOrderId; 
	/**
	 * Replaced only when a download returns at least one comment, so an empty result leaves the
	 * previous list in place behind the hidden ListView.
	 */
	private List<Comments> commentsList;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comments);
		
		toolbarBackNewSettings(R.id.toolbar);
		
		optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
		
		activity = UserCommentsActivity.this;
		
		cardViewSetRating = (CardView) findViewById(R.id.cardViewSetRating);
		floatingEditTextSetComment = (FloatingEditText) findViewById(R.id.floatingEditTextSetComment);
        rippleViewSend = (RippleView) findViewById(R.id.rippleViewSend);
        rippleViewSend.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
            	// The request starts only after the text check passes. Otherwise the field shows
            	// its own error and nothing is sent.
            	if (isAllFieldValid()) {
					new AddCommentsAsyncTask().execute();
                }
            }
        });
        
        circularProgressComment = (CircularProgress) findViewById(R.id.circularProgressComment);
        listViewComment = (ListView) findViewById(R.id.listViewComment);
        textViewNoResult = (TextView) findViewById(R.id.textViewNoResult);
        
        if(getIntent().getExtras().getString("archive_id") != null && !getIntent().getExtras().getString("archive_id").equals("null")) {
        	archiveOrderId = (getIntent().getExtras().getString("archive_id"));
        }
        
		new CommentsAsyncTask().execute();
	}
	
	private boolean isAllFieldValid() {
        /*The comment field must not be empty*/
        if (floatingEditTextSetComment.getText().length() == 0) {
        	// The error text is built from the field's hint placed between two resource strings,
        	// so it names whichever field this is.
        	floatingEditTextSetComment.setValidateResult(false, getResources().getString(R.string.edit_text_field) + " " + floatingEditTextSetComment.getHint().toString() + " " + getResources().getString(R.string.edit_text_field_not_empty));
            return false;
        } else {
            return true;
        }
    }
	
	private class AddCommentsAsyncTask extends AsyncTask<Void, Void, Void> {
		private String comment;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The form card and the list stay hidden during the request. Only CommentsAsyncTask
			// shows the card again, and only when its fetch returns a non-null list.
			cardViewSetRating.setVisibility(View.GONE);
			listViewComment.setVisibility(View.GONE);
			
			circularProgressComment.setVisibility(View.VISIBLE);
			
			// The text is read here on the UI thread so that doInBackground never touches the
			// view.
			comment = floatingEditTextSetComment.getText().toString();
		}

		@Override
		protected Void doInBackground(Void... params) {
            addStatus = JsonClient.addComment(optimalTaxiPreferences.getString(Constants.USER_ID, ""), optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), archiveOrderId, comment);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// A null status means the comment was added, so the success toast appears and the
			// field is cleared. Any other status keeps the typed text.
			if (addStatus != null) {	
				if (!addStatus.equals("")) {
					Toast.makeText(getApplicationContext(), addStatus, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_comments_add), Toast.LENGTH_LONG).show();
				floatingEditTextSetComment.setText(null);
			}
			
			// Reloads whatever the outcome. The reload is what restores the hidden card, list and
			// spinner states.
			new CommentsAsyncTask().execute();
		}
	}
	
	private class CommentsAsyncTask extends AsyncTask<Void, Void, Void> {
		private List<Comments> downloaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
            // This runs off the UI thread. onPostExecute hands a non-empty result to the field that
            // the adapter reads.
            downloaded = JsonClient.getComments(optimalTaxiPreferences.getString(Constants.USER_ID, ""), optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),archiveOrderId);
			
			if (downloaded != null) {
				// Sorts in descending case-insensitive string order of the date text, for example
				// "10:05" before "09:30" because '1' is greater than '0'. This gives newest first
				// only if the date format sorts as text.
				Collections.sort(downloaded, new Comparator<Comments>() {
					public int compare(Comments o1, Comments o2) {
						return (o2.getCommentDate().compareToIgnoreCase(o1.getCommentDate()));
					}
				});
			}
			
			return null;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// A null download is treated as a service failure. Only the toast runs, so any
			// visibility set by AddCommentsAsyncTask, such as the visible spinner, stays as it
			// was.
			if(downloaded != null) {
				if(downloaded.size() > 0) {
					commentsList = downloaded;
		        	// A new adapter is built on every successful load instead of updating the old
		        	// one.
		        	commentsAdapter = new CommentsAdapter(activity, R.layout.list_view_user_comments_item, commentsList);
		        	listViewComment.setAdapter(commentsAdapter);
                    circularProgressComment.setVisibility(View.GONE);
                    listViewComment.setVisibility(View.VISIBLE);
                    textViewNoResult.setVisibility(View.GONE);
				} else {
			        circularProgressComment.setVisibility(View.GONE);
	                listViewComment.setVisibility(View.GONE);
	                textViewNoResult.setVisibility(View.VISIBLE);
	            }
				
				cardViewSetRating.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public class CommentsAdapter extends ArrayAdapter<Comments> {
		private LayoutInflater inflater;
		private View view;
		private TextView textViewTypeComment;
		private TextView textViewComment;
		private TextView textViewDateComment;
		private ImageView imageViewIcon;

		public CommentsAdapter(Context context, int resource, List<Comments> objects) {
			super(context, resource, objects);
		}

		@Override
		public int getCount() {
			// Counts the activity's commentsList, not the adapter's own list. The two are the same
			// object when the adapter is created in onPostExecute.
			return commentsList.size();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
		
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			inflater = activity.getLayoutInflater();
			// A fresh row is inflated on every call and convertView is ignored. The fields above
			// are simply overwritten for each row.
			view = inflater.inflate(R.layout.list_view_user_comments_item, parent, false);
			textViewTypeComment = (TextView) view.findViewById(R.id.textViewTypeComment);
			textViewComment = (TextView) view.findViewById(R.id.textViewComment);
			textViewDateComment = (TextView) view.findViewById(R.id.textViewDateComment);
			imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
			
			textViewDateComment.setText(commentsList.get(position).getCommentDate());
			textViewComment.setText(commentsList.get(position).getCommentText());
			
			// Only type 2 gets the admin label and icon. Other types keep whatever the row layout
			// defines.
			if(commentsList.get(position).getCommentType() == 2) {
				textViewTypeComment.setText(getResources().getString(R.string.user_comments_title_admin));
				imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
			}
			
			return view;
		}
	}
}
