/*
 * Shows the signed-in user's saved addresses in a pull-to-refresh list and lets the user add, edit
 * or delete them. When started with intent_trip equal to OPEN_ARCHIVE_SELECT, it instead lets the
 * user pick one address and returns it to the caller as a result. Each onResume and each swipe
 * runs FavoriteAddressDownloader, which reads user id, password and city from the app preferences
 * and fetches the list through JsonClient on a background thread. Back on the UI thread, it either
 * builds a new FavoriteAddressAdapter or shows the no-result text. Row icons open
 * EditUserAddressActivity, or ask for confirmation and then run DeleteFavoriteAddressDownloader,
 * which reloads the list when the server status allows.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.material.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.FavoriteAddress;

/**
 * Implements OnRefreshListener itself, so the swipe gesture calls onRefresh, which starts the same
 * download as onResume.
 */
public class UserAddressActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * The static fields are shared by every instance of this activity. onCreate and
     * the tasks overwrite them.
     */
    private static List<FavoriteAddress> favoriteAddresses;
    /**
     * Set only by a row tap in select mode, just before it is copied into the result intent.
     */
    private static FavoriteAddress favoriteAddress;
    private ListView listViewFavoriteAddress;
    private CircularProgress circularProgressFavoriteAddress;
    private TextView textViewNoResult;
    private FavoriteAddressAdapter favoriteAddressAdapter;
    private String trip;
    /**
     * Holds this activity so that the anonymous listeners, the tasks and the adapter can use it to
     * inflate layouts and load animations.
     */
    private Activity activity;
    /**
     * Reused by the edit icon of every row; each tap builds a fresh Intent into it before calling
     * startActivity.
     */
    private static Intent intent;
    /**
     * Assigned in onCreate, and both tasks read credentials from it on a background thread, so
     * onCreate must run before any task starts.
     */
    private static SharedPreferences optimalTaxiPreferences;
    /**
     * Carries the address id from the confirm button to
     * DeleteFavoriteAddressDownloader.doInBackground, because that task takes no parameters; it is
     * set just before execute is called.
     */
    private String favAddressIdDelete;
    /**
     * Written in the delete task's background step and read in its onPostExecute; a null value
     * leads to the offline message.
     */
    private String deleteStatus;
    /**
     * Compared with the intent_trip extra; only an exact match switches on select mode, both in
     * onCreate and in every row the adapter builds.
     */
    private static String OPEN_ARCHIVE_SELECT = "1";
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_user_address_activity);
        // Tool Bar
        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutAddressScreen,
                R.id.navigationViewAddressScreen, false);

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        activity = this;
        listViewFavoriteAddress = (ListView) findViewById(R.id.listViewFavoriteAddress);
        circularProgressFavoriteAddress = (CircularProgress) findViewById(R.id.circularProgressFavoriteAddress);
        textViewNoResult = (TextView) findViewById(R.id.textViewNoResult);

        // in select mode a tapped address is returned to the caller
        trip = getIntent().getExtras().getString("intent_trip");

        // A missing intent_trip extra leaves trip null, so the list gets no item click listener
        // and stays in manage mode.
        if(trip != null){
            if(trip.equals(OPEN_ARCHIVE_SELECT))
                listViewFavoriteAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row object is taken from the adapter by position, so it is the same
                        // item that was drawn in the tapped row.
                        favoriteAddress = (FavoriteAddress) parent.getItemAtPosition(position);
                        Intent intent = new Intent ( );
                        intent.putExtra("start_trip_address", favoriteAddress.getFavAddressStreet());
                        intent.putExtra("start_trip_builder", favoriteAddress.getFavAddressHouse());
                        intent.putExtra("start_trip_apartment", favoriteAddress.getFavAddressApartment());
                        intent.putExtra("start_trip_comment", favoriteAddress.getFavAddressNote());
                        intent.putExtra("start_trip_type", favoriteAddress.getFavAddressType());

                        // The coordinates and the whole FavoriteAddress object travel along with
                        // the text fields, so the caller can use either; putting the object as an
                        // extra needs FavoriteAddress to be Parcelable or Serializable.
                        intent.putExtra("intent_start_house_lat", favoriteAddress.getFavLatitude());
                        intent.putExtra("intent_start_house_lng", favoriteAddress.getFavLongitude());
                        intent.putExtra("return_intent_fav_item", favoriteAddress);
                        // RESULT_OK followed by finish hands these extras to the activity that
                        // started this one for a result.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        }

        // configuring the SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN,
                Color.BLUE, Color.CYAN);
        swipeRefreshLayout.setOnRefreshListener(this);

        //UI refresh
        listViewFavoriteAddress.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }
            @Override
            public void onScroll(AbsListView absListView,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = true;
                // Pull-to-refresh is enabled only when the first row is shown with its top at the
                // very top of the list. Otherwise a downward swipe while scrolled down would start
                // a reload instead of scrolling. With no rows shown, refresh stays enabled.
                if(listViewFavoriteAddress != null && listViewFavoriteAddress.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listViewFavoriteAddress.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listViewFavoriteAddress.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_fav_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Opens the same editor the row edit icon uses, but passes only a title extra and no
        // address fields; the list reloads through onResume when the editor closes.
        if (id == R.id.addFavAddress) {
            Intent intent = new Intent(UserAddressActivity.this, EditUserAddressActivity.class);
            intent.putExtra(Constants.EDIT_USER_ADDRESS_TITLE,
                    getResources().getString(R.string.options_menu_add_new));
            startActivity(intent);
            return true;
        }

        // Any other item id falls through to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Each swipe starts a new task; the spinner stays until setRefreshing(false) runs in that
        // task's onPostExecute.
        new FavoriteAddressDownloader().execute();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on first show right after onCreate, and again on each return, for example after
        // adding or editing an address, so those changes appear without a swipe.
        new FavoriteAddressDownloader().execute();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and only the network call runs in
     * doInBackground.
     */
    private class FavoriteAddressDownloader extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starts each download from an empty list. The adapter on screen keeps the list it
            // was built with until the new result arrives.
            favoriteAddresses = new ArrayList<FavoriteAddress>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The result replaces the shared static list on the background thread. The adapter's
            // count and rows read the list it was built with, not this field. A null result is
            // handled in onPostExecute.
            favoriteAddresses = JsonClient.getFavoriteAddresses(
                    optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    optimalTaxiPreferences.getString(Constants.USER_CITY, ""));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // There are three outcomes: a non-empty list gets a new adapter and a scale animation,
            // while an empty list and a null result both hide the list and show the no-result
            // text.
            if(favoriteAddresses != null){
                if(favoriteAddresses.size() > 0){

                    // A new adapter is built each time instead of updating the old one, so it
                    // captures the freshly returned list; with 3 addresses, getCount returns 3.
                    favoriteAddressAdapter = new FavoriteAddressAdapter
                            (activity, R.layout.list_view_user_address_item, favoriteAddresses);

                    listViewFavoriteAddress.setAdapter(favoriteAddressAdapter);
                    Animation alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale);
                    listViewFavoriteAddress.startAnimation(alphaAnimation);

                    circularProgressFavoriteAddress.setVisibility(View.GONE);
                    textViewNoResult.setVisibility(View.GONE);
                    listViewFavoriteAddress.setVisibility(View.VISIBLE);
                }
                else{
                    circularProgressFavoriteAddress.setVisibility(View.GONE);
                    listViewFavoriteAddress.setVisibility(View.GONE);
                    textViewNoResult.setVisibility(View.VISIBLE);
                }
            }else {
                circularProgressFavoriteAddress.setVisibility(View.GONE);
                listViewFavoriteAddress.setVisibility(View.GONE);
                textViewNoResult.setVisibility(View.VISIBLE);
            }
            //UI refresh
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows a confirm dialog, and only its positive button starts the delete; addressID is final
     * so the button listener can still read it when tapped.
     */
    private void showDeleteDialog(final String addressID){
        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        // Back presses and outside taps do not dismiss the dialog, so the user has to choose one
        // of the buttons.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getString(R.string.user_addresses_dialog_title));
        dialogBuilder.setMessage(R.string.user_addresses_dialog_text);
        dialogBuilder.setPositiveButton(R.string.user_addresses_dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        favAddressIdDelete = addressID;
                        new DeleteFavoriteAddressDownloader().execute();
                    }
                });
        // Cancel does nothing beyond closing the dialog, so no request is sent.
        dialogBuilder.setNegativeButton(R.string.user_addresses_dialog_button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialogBuilder.show();
    }

    /**
     * Deletes one address on the server and reports the outcome with a Toast; it changes the list
     * on screen only by starting a new download.
     */
    private class DeleteFavoriteAddressDownloader extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Sends the user id, the password and the address id; unlike the list download, the
            // city is not sent.
            deleteStatus = JsonClient.deleteFavoriteAddress(
                    optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    favAddressIdDelete);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(deleteStatus != null){
                // Only the status "3" shows the deleted message and starts
                // FavoriteAddressDownloader to redraw the list; any other string shows the
                // not-deleted message and leaves the list as it is.
                if(deleteStatus.equals("3")){
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.user_address_delete_message),
                            Toast.LENGTH_LONG).show();
                    new FavoriteAddressDownloader().execute();
                }else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.user_address_not_delete_message),
                            Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Binds each FavoriteAddress to a card row with a title, the street and house, a type icon,
     * and edit and delete icons.
     */
    public class FavoriteAddressAdapter extends ArrayAdapter<FavoriteAddress> {

        /**
         * These fields hold only the views of the row currently being built; each getCustomView
         * call overwrites them.
         */
        private TextView textViewTittle;
        private TextView textViewAddress;
        private CardView cardHome;
        private ImageView imageViewAdressType;
        private ImageView imageViewEditTittle;
        private ImageView imageViewDelete;
        private LayoutInflater inflater;
        private View view;
        private final List<FavoriteAddress> favoriteAddresses;

        public FavoriteAddressAdapter(Context context, int resource, List<FavoriteAddress> addressList) {
            super(context, resource, addressList);
            this.favoriteAddresses = addressList;
        }


        /**
         * Drop-down rows and normal rows are built by the same method from the same layout.
         */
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
            // The count comes from the list passed to the constructor, not from the static
            // favoriteAddresses field. Resetting that field does not change an adapter already on
            // screen; onPostExecute installs a new one.
            return favoriteAddresses.size();
        }

        /**
         * Inflates a new row on every call without using convertView, then fills it from the item
         * at position in the adapter's own list.
         */
        public View getCustomView(final int position, View convertView, ViewGroup parent) {

            inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_view_user_address_item, parent, false);


            textViewTittle = (TextView) view.findViewById(R.id.textViewTittle);
            textViewAddress = (TextView) view.findViewById(R.id.textViewAddress);

            cardHome = (CardView) view.findViewById(R.id.cardHome);

            imageViewAdressType = (ImageView) view.findViewById(R.id.imageView);

            // Home is checked first, so an address flagged as both home and work shows the home
            // icon; with neither flag, the layout's own image stays.
            if(favoriteAddresses.get(position).getIsFavIsHome())
                imageViewAdressType.setImageResource(R.drawable.ic_home_black_24dp);
            else if(favoriteAddresses.get(position).getIsFavIsWork())
                imageViewAdressType.setImageResource(R.drawable.ic_city_blue);

            // In select mode the card gets a grey selector foreground, giving press feedback to
            // show that a tap picks the address.
            if(trip != null){
                if(trip.equals(OPEN_ARCHIVE_SELECT))
                    cardHome.setForeground(getResources().getDrawable(R.drawable.selector_button_grey));
            }


            textViewTittle.setText(favoriteAddresses.get(position).getFavAddressName());

            // Street and house are joined with one space; for example, street "Main" and house "5"
            // show as "Main 5".
            textViewAddress.setText(favoriteAddresses.get(position).getFavAddressStreet()
                    + " " + favoriteAddresses.get(position).getFavAddressHouse());

            imageViewEditTittle = (ImageView) view.findViewById(R.id.imageViewEditTittle);
            // position is final, so the listener reads the item from this adapter's list at tap
            // time, not from the static field.
            imageViewEditTittle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes every field the editor needs, including the id, the city id, the
                    // coordinates and the home and work flags; the list reloads in onResume once
                    // the editor closes.
                    intent = new Intent(getContext(), EditUserAddressActivity.class);
                    intent.putExtra("id", favoriteAddresses.get(position).getFavAddressId());
                    intent.putExtra("name", favoriteAddresses.get(position).getFavAddressName());
                    intent.putExtra("street", favoriteAddresses.get(position).getFavAddressStreet());
                    intent.putExtra("house", favoriteAddresses.get(position).getFavAddressHouse());
                    intent.putExtra("apart", favoriteAddresses.get(position).getFavAddressApartment());
                    intent.putExtra("note", favoriteAddresses.get(position).getFavAddressNote());
                    intent.putExtra("type", favoriteAddresses.get(position).getFavAddressType());
                    intent.putExtra("fav_city_id", favoriteAddresses.get(position).getFavCityId());
                    intent.putExtra("fav_house_latitude", favoriteAddresses.get(position).getFavLatitude());
                    intent.putExtra("fav_house_longitude", favoriteAddresses.get(position).getFavLongitude());
                    intent.putExtra("fav_is_home", favoriteAddresses.get(position).getIsFavIsHome());
                    intent.putExtra("fav_is_work", favoriteAddresses.get(position).getIsFavIsWork());
                    startActivity(intent);
                }
            });

            imageViewDelete = (ImageView) view.findViewById(R.id.imageViewDelete);
            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes only the id; the confirmation and the network call happen in
                    // showDeleteDialog and DeleteFavoriteAddressDownloader.
                    showDeleteDialog(favoriteAddresses.get(position).getFavAddressId());
                }
            });

            return view;
        }


    }
}
