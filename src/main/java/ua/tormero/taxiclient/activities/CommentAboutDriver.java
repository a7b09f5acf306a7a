/*
 * Shows a list of comments about a driver, fetched in the background with the stored user
 * credentials plus a driver phone and car number taken from the launching intent. onCreate reads
 * those extras, starts a CommentAsyncTask and wires pull-to-refresh so that onRefresh starts
 * another one. Each task's onPostExecute runs on the main thread and either puts a new
 * CommentAdapter into the list or shows the no-result text. The adapter reads its rows from the
 * activity's commentDriversList field, which the task sets just before it builds the adapter.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.material.widget.CircularProgress;

import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.CommentDriver;

public class CommentAboutDriver extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView listViewComment;
    private CommentAdapter commentAdapter;
    /**
     * Holds the latest non-empty download. The adapter's getCount and getCustomView read this
     * field directly, not the list given to the adapter's constructor.
     */
    private List<CommentDriver> commentDriversList;
    private CircularProgress circularProgressComment;
    private Activity activity;
    private SharedPreferences optimalTaxiPreferences;
    private TextView textViewNoResult;
    /**
     * Both stay null unless the intent carries a value other than the text "null", and they are
     * passed to the request as they are.
     */
    private String drivePhone;
    private String carNumber;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_order);

        // Closes the FindCarActivity instance returned by its static getInstance, if there is one,
        // before this screen builds its own UI.
        if (FindCarActivity.getInstance() != null) {
            FindCarActivity.getInstance().finish();
        }

        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutArchiveScreen, R.id.navigationViewArchiveScreen, false);

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
        activity = this;

        circularProgressComment = (CircularProgress) findViewById(R.id.circularProgressArchive);
        textViewNoResult = (TextView) findViewById(R.id.textViewNoResult);
        listViewComment = (ListView) findViewById(R.id.listViewArchive);

        // An extra holding the literal string "null" counts as missing and leaves drivePhone null.
        // The car info extra below follows the same rule.
        if (getIntent().getStringExtra("intent_about_driver_phone") != null && !getIntent().getExtras().getString("intent_about_driver_phone").equals("null")) {
            drivePhone = getIntent().getStringExtra("intent_about_driver_phone");
        }
        if (getIntent().getStringExtra("intent_about_driver_car_info") != null && !getIntent().getExtras().getString("intent_about_driver_car_info").equals("null")) {
            carNumber = getIntent().getStringExtra("intent_about_driver_car_info");
        }

        // The task starts before swipeRefreshLayout is assigned. This works because onPostExecute
        // is posted to the main thread, so it cannot run until onCreate has returned and the field
        // is set.
        new CommentAsyncTask().execute();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        swipeRefreshLayout.setOnRefreshListener(this);
        listViewComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh works only when the first row sits exactly at the top. With no
                // child rows it stays enabled, so an empty or failed load can be retried.
                boolean enable = true;
                if (listViewComment != null && listViewComment.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listViewComment.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listViewComment.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Each refresh starts a new task, and every non-empty result replaces the shared
        // commentDriversList field on the main thread.
        new CommentAsyncTask().execute();
    }

    /**
     * Fetches in doInBackground and changes views only in onPostExecute, so every view update
     * happens on the main thread.
     */
    private class CommentAsyncTask extends AsyncTask<Void, Void, Void> {
        private List<CommentDriver> downloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Credentials come from the app preferences, with an empty string for a missing key. A
            // null return from the client is handled in onPostExecute.
            downloaded = JsonClient.getCommentAboutDriver(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), drivePhone, carNumber);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null result and an empty result both hide the progress and the list and show the
            // no-result text. So a failed refresh also hides rows that were shown before.
            if (downloaded != null) {
                if (downloaded.size() > 0) {
                    commentDriversList = downloaded;
                    commentAdapter = new CommentAdapter(activity,
                            R.layout.list_view_cooment_about_driver_item, commentDriversList);
                    listViewComment.setAdapter(commentAdapter);
                    circularProgressComment.setVisibility(View.GONE);
                    listViewComment.setVisibility(View.VISIBLE);
                    textViewNoResult.setVisibility(View.GONE);
                } else {
                    circularProgressComment.setVisibility(View.GONE);
                    listViewComment.setVisibility(View.GONE);
                    textViewNoResult.setVisibility(View.VISIBLE);
                }
            } else {
                circularProgressComment.setVisibility(View.GONE);
                listViewComment.setVisibility(View.GONE);
                textViewNoResult.setVisibility(View.VISIBLE);
            }
            // Runs for every outcome, so the pull-to-refresh spinner always stops.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds each row from commentDriversList by position, and the drop-down and normal views both
     * come from getCustomView.
     */
    public class CommentAdapter extends ArrayAdapter<CommentDriver> {

        private TextView textViewOrderNumber;
        private TextView textViewPaymentType;
        private RatingBar ratingBarTrip;
        private LayoutInflater inflater;
        private View view;

        public CommentAdapter(Context context, int resource, List<CommentDriver> objects) {
            super(context, resource, objects);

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
            return commentDriversList.size();
        }

        /**
         * Inflates a fresh row on every call and does not reuse convertView, so the inflater, view
         * and widget fields only hold the last row built. The date goes into textViewOrderNumber
         * and the comment text into textViewPaymentType.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_view_cooment_about_driver_item, parent, false);

            ratingBarTrip = (RatingBar) view.findViewById(R.id.ratingBarTrip);
            textViewOrderNumber = (TextView) view.findViewById(R.id.textViewOrderNumber);
            textViewPaymentType = (TextView) view.findViewById(R.id.textViewPaymentType);

            ratingBarTrip.setRating(commentDriversList.get(position).getRating());
            textViewOrderNumber.setText(commentDriversList.get(position).getDate());
            textViewPaymentType.setText(commentDriversList.get(position).getComment());

            return view;
        }

    }
}
