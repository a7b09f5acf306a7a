/*
 * Shows the signed-in user's past taxi orders in a pull-to-refresh list and runs actions on them:
 * details, rating, deletion, repeat or return trip, and adding or removing the driver from a
 * blacklist. ArchivesDownloader fetches the orders with the stored user id and password, puts them
 * in the activity's archives field and attaches a new ArchivesAdapter. Each row's popup menu
 * copies the chosen order's ids into fields that the network tasks read on a background thread.
 * Each task then shows a Toast and may start a new download. All network work goes through
 * JsonClient inside AsyncTasks, and every UI update happens in onPostExecute on the main thread.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.material.widget.CircularProgress;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.MainActivity;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.Archive;
import ua.tormero.taxiclient.model.ArchiveRoute;

public class ArchivesOrdersActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Star values sent to the server as strings. The rating dialog copies one of them into
     * ratingValue, and AddRatingAsyncTask passes that to JsonClient.addRating.
     */
    private static final String RATING_ONE_STAR = "1";
    private static final String RATING_TWO_STAR = "2";
    private static final String RATING_THREE_STAR = "3";
    private static final String RATING_FOUR_STAR = "4";
    private static final String RATING_FIVE_STAR = "5";
    /**
     * Set in every onCreate, so getInstance returns the most recently created screen. It is null
     * until onCreate first runs and after that screen is destroyed.
     */
    private static ArchivesOrdersActivity archivesOrderActivity;
    /**
     * Static and replaced on each onCreate. The tasks read USER_ID and USER_PASSWORD from it as
     * credentials, with "" when absent, and the repeat and back actions compare USER_CITY with the
     * order's city id.
     */
    private static SharedPreferences optimalTaxiPreferences;
    private Activity activity;
    private ListView listViewArchive;
    private ArchivesAdapter archivesAdapter;
    private CircularProgress circularProgressArchive;
    private TextView textViewNoResult;
    /**
     * Stays null until the first download returns at least one order. After that it is replaced
     * only by a later non-empty download, so an empty or failed reload keeps the old list in
     * memory while hiding the view.
     */
    private List<Archive> archives;
    /**
     * Scratch field that each row rendering overwrites with that row's route list. It holds no
     * lasting state.
     */
    private List<ArchiveRoute> routeList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Reused by the item click and the "about driver" menu action. Each use builds a new Intent
     * before starting a screen.
     */
    private Intent intent;
    private ArrayList<ArchiveRoute> archiveRouteArrayList;
    private Archive archiveItem;
    /**
     * Written in doInBackground of AsyncTaskDeleteFromArchive and read in its onPostExecute. A
     * null value there means the request gave no status and produces the service-offline message.
     */
    private String deleteFromArchiveStatus;
    private String addStatus;
    private String deleteDriverFromBlackListStatus;
    private String addDriverBlackListStatus;
    /**
     * The order and driver the next network task acts on. The popup menu sets them just before it
     * starts a task, and the task reads them on a background thread, so they must be assigned
     * before execute is called.
     */
    private String archiveOrderId;
    private String driverID;
    /**
     * Null when a rating dialog opens and "" after a rating request finishes. Otherwise it holds
     * one of the RATING_*_STAR strings chosen in the dialog.
     */
    private String ratingValue;
    /**
     * Taken from the dialog's comment box when Save is pressed and cleared to "" after the request
     * completes.
     */
    private String ratingComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_order);

        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutArchiveScreen, R.id.navigationViewArchiveScreen, false);
        // Published through getInstance for other screens. onDestroy clears it only if it still
        // points at this instance.
        archivesOrderActivity = this;
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
        activity = this;
        routeList = new ArrayList<>();
        circularProgressArchive = (CircularProgress) findViewById(R.id.circularProgressArchive);
        textViewNoResult = (TextView) findViewById(R.id.textViewNoResult);
        listViewArchive = (ListView) findViewById(R.id.listViewArchive);
        // Tapping a row opens the details screen. Every field of the tapped order is passed as an
        // extra, together with its route list as a parcelable list.
        listViewArchive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                archiveItem = (Archive) parent.getItemAtPosition(position);
                archiveRouteArrayList = archiveItem.getArchiveRouteList();
                intent = new Intent(getApplication(), DetailsOrderActivity.class);
                intent.putExtra("archive_id", archiveItem.getArchiveId());
                intent.putExtra("dateCreateOrder", archiveItem.getArchiveDateCreate());
                intent.putExtra("cityId", archiveItem.getArchiveCItyId());
                intent.putExtra("addressFrom", archiveItem.getArchiveAddressFrom());
                intent.putExtra("houseFrom", archiveItem.getArchiveHouseFrom());
                intent.putExtra("entranceFrom", archiveItem.getArchiveEntranceFrom());
                intent.putExtra("addressTo", archiveItem.getArchiveAddressTo());
                intent.putExtra("houseTo", archiveItem.getArchiveHouseTo());
                intent.putExtra("archiveOrderCost", archiveItem.getArchiveOrderCost());
                intent.putExtra("carInfo", archiveItem.getArchiveCarInfo());
                intent.putExtra("driverPhone", archiveItem.getArchiveDriverPhone());
                intent.putExtra("rating_trip", archiveItem.getArchiveRatingTrip());
                intent.putExtra("driver_rating", archiveItem.getArchiveDriverRating());
                intent.putParcelableArrayListExtra("second_routes", archiveRouteArrayList);
                // The three checks run in order, so when both flags are 1 the card label
                // overwrites the bonuses label. Cash is chosen only when both are 0. With any
                // other flag values no payment type extra is added.
                if (archiveItem.getPayBonuses() == 1) {
                    intent.putExtra("archive_payment_type", getResources().getString(R.string.current_order_pay_bonuses));
                }
                if (archiveItem.getPayCard() == 1) {
                    intent.putExtra("archive_payment_type", getResources().getString(R.string.tab_two_pay_type_card));
                }
                if (archiveItem.getPayBonuses() == 0 && archiveItem.getPayCard() == 0) {
                    intent.putExtra("archive_payment_type", getResources().getString(R.string.tab_two_pay_type_cash));
                }
                intent.putExtra("archive_driver_id", archiveItem.getDriverId());
                intent.putExtra("archive_driver_in_blacklist", archiveItem.getDriverInBlacklist());
                intent.putExtra("archive_from_lat", archiveItem.getFromLat());
                intent.putExtra("archive_from_lng", archiveItem.getFromLng());
                intent.putExtra("archive_to_lat", archiveItem.getToLat());
                intent.putExtra("archive_to_lng", archiveItem.getToLng());
                // Request code 13 is the one onActivityResult checks. When the details screen
                // returns RESULT_OK, the archive is reloaded.
                startActivityForResult(intent, 13);
            }
        });
        // The first download starts before swipeRefreshLayout is looked up. This works because
        // onPostExecute, which calls setRefreshing(false), runs on the main thread only after
        // onCreate has returned and the field has been assigned.
        new ArchivesDownloader().execute();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        swipeRefreshLayout.setOnRefreshListener(this);

        listViewArchive.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only at the list's very top, or while it shows no rows
                boolean enable = true;
                // A list with no child views has no first child to measure, so the swipe gesture
                // stays enabled. For example, with the first row scrolled up by 5 pixels getTop()
                // is -5 and refreshing is disabled.
                if (listViewArchive != null && listViewArchive.getChildCount() > 0) {
                    boolean firstItemVisible = listViewArchive.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listViewArchive.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Each pull starts its own ArchivesDownloader. The spinning indicator is cleared at the
        // end of that task's onPostExecute.
        new ArchivesDownloader().execute();
    }

    /**
     * Row adapter for the archive list. Its rows and count are read from the activity's archives
     * field, not from the list handed to the superclass. Each non-empty download reassigns that
     * field on the main thread just before a new adapter is set.
     */
    public class ArchivesAdapter extends ArrayAdapter<Archive> {
        private LayoutInflater inflater;
        private View view;
        private TextView textViewDate;
        private TextView textViewStartTrip;
        private TextView textViewEndTrip;
        private TextView textViewRoutes;
        private ImageView imageViewDetail;
        private RatingBar ratingBarTrip;
        private TextView textViewOrderNumber;
        private RelativeLayout relativeLayoutRoutes;
        private TextView textViewPaymentType;

        public ArchivesAdapter(Context context, int resource, List<Archive> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public int getCount() {
            // Follows the archives field. This changes on the main thread right before a new
            // adapter is set.
            return archives.size();
        }

        /**
         * A new row is inflated on every call, and convertView is ignored. All values come from
         * archives.get(position), and the adapter's view fields are overwritten on each call, so
         * they only hold the row last built.
         */
        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_view_archives_orders_item, parent, false);

            textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            textViewStartTrip = (TextView) view.findViewById(R.id.textViewStartTrip);
            textViewEndTrip = (TextView) view.findViewById(R.id.textViewEndTrip);
            textViewRoutes = (TextView) view.findViewById(R.id.textViewRoutes);
            ratingBarTrip = (RatingBar) view.findViewById(R.id.ratingBarTrip);
            imageViewDetail = (ImageView) view.findViewById(R.id.imageViewDetail);
            textViewOrderNumber = (TextView) view.findViewById(R.id.textViewOrderNumber);
            relativeLayoutRoutes = (RelativeLayout) view.findViewById(R.id.relativeLayoutRoutes);
            textViewPaymentType = (TextView) view.findViewById(R.id.textViewPaymentType);

            // The listener captures this row's position and looks the order up when clicked, so it
            // acts on whatever archives holds at that index then.
            imageViewDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, archives.get(position));
                }
            });

            textViewDate.setText(archives.get(position).getArchiveDateCreate());
            textViewStartTrip.setText(archives.get(position).getArchiveAddressFrom());
            // The house number is appended after a space only when it is non-null, non-empty and
            // not the literal text "null". Example: "Main St" with house "5" becomes "Main St 5",
            // and with "null" it stays "Main St".
            if (archives.get(position).getArchiveHouseFrom() != null && !archives.get(position).getArchiveHouseFrom().equals("") && !archives.get(position).getArchiveHouseFrom().equals("null")) {
                textViewStartTrip.setText(textViewStartTrip.getText().toString() + " " + archives.get(position).getArchiveHouseFrom());
            }
            textViewEndTrip.setText(archives.get(position).getArchiveAddressTo());
            if (archives.get(position).getArchiveHouseTo() != null && !archives.get(position).getArchiveHouseTo().equals("") && !archives.get(position).getArchiveHouseTo().equals("null")) {
                textViewEndTrip.setText(textViewEndTrip.getText().toString() + " " + archives.get(position).getArchiveHouseTo());
            }
            // The row's trip rating goes straight into the RatingBar. The order number view is
            // filled with the city name, not an order number.
            ratingBarTrip.setRating(archives.get(position).getArchiveRatingTrip());
            textViewOrderNumber.setText(getContext().getString(R.string.text_view_city_name) + ": " + archives.get(position).getArchiveCityName());

            // Only the intermediate stops are listed, one per line; the first and last entries are
            // skipped. Example: a list of 4 entries shows indices 1 and 2. A list of 2 or fewer
            // leaves the routes block with its layout visibility and text.
            if (archives.get(position).getArchiveRouteList() != null) {
                routeList = archives.get(position).getArchiveRouteList();
                if (routeList.size() > 0 && routeList.size() > 2) {
                    relativeLayoutRoutes.setVisibility(View.VISIBLE);
                    for (int i = 1; i < routeList.size() - 1; i++) {
                        // The first stop replaces the text, so earlier content in the freshly
                        // inflated view is discarded. Later stops are appended after a newline,
                        // each with its number when that is non-empty and not "null".
                        if (i == 1) {
                            textViewRoutes.setText(routeList.get(i).getArchiveRouteName());
                            if (routeList.get(i).getArchiveRouteNumber() != null && !routeList.get(i).getArchiveRouteNumber().equals("") && !routeList.get(i).getArchiveRouteNumber().equals("null")) {
                                textViewRoutes.setText(routeList.get(i).getArchiveRouteName() + " " + routeList.get(i).getArchiveRouteNumber());
                            }
                        } else {
                            textViewRoutes.setText(textViewRoutes.getText().toString() + "\n" + routeList.get(i).getArchiveRouteName());
                            if (routeList.get(i).getArchiveRouteNumber() != null && !routeList.get(i).getArchiveRouteNumber().equals("") && !routeList.get(i).getArchiveRouteNumber().equals("null")) {
                                textViewRoutes.setText(textViewRoutes.getText().toString() + " " + routeList.get(i).getArchiveRouteNumber());
                            }
                        }
                    }
                }
            }
            // Same precedence as the details extra: card overrides bonuses when both are 1, and
            // cash is shown only when both flags are 0.
            if (archives.get(position).getPayBonuses() == 1) {
                textViewPaymentType.setText(getResources().getString(R.string.current_order_pay_bonuses));
            }
            if (archives.get(position).getPayCard() == 1) {
                textViewPaymentType.setText(getResources().getString(R.string.tab_two_pay_type_card));
            }
            if (archives.get(position).getPayBonuses() == 0 && archives.get(position).getPayCard() == 0) {
                textViewPaymentType.setText(getResources().getString(R.string.tab_two_pay_type_cash));
            }

            return view;
        }

    }

    /**
     * Builds the per-row action menu. Only one of the two blacklist items is enabled, according to
     * the order's driver flag.
     */
    private void showPopupMenu(View view, final Archive archiveList) {
        PopupMenu menu = new PopupMenu(getApplicationContext(), view);
        menu.inflate(R.menu.pop_up_menu_order);
        // A flag of exactly 1 means the add item is disabled and delete is offered. Any other
        // value, including 0, disables delete.
        if (archiveList.getDriverInBlacklist() != 1) {
            menu.getMenu().findItem(R.id.deleteDriverBlacklist).setEnabled(false);
        } else {
            menu.getMenu().findItem(R.id.addDriverBlacklist).setEnabled(false);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.addDriverBlacklist:
                        // Both ids must be stored before execute, because the task reads these
                        // fields in doInBackground.
                        archiveOrderId = archiveList.getArchiveId();
                        driverID = archiveList.getDriverId();
                        new AsyncTaskAddDriverBlacklist().execute();
                        return true;
                    case R.id.deleteDriverBlacklist:
                        archiveOrderId = archiveList.getArchiveId();
                        driverID = archiveList.getDriverId();
                        new AsyncTaskDeleteDriverFromBlacklist().execute();
                        return true;
                    case R.id.aboutDriver:
                        intent = new Intent(getApplicationContext(), CommentAboutDriver.class);
                        intent.putExtra("intent_about_driver_phone", archiveList.getArchiveDriverPhone());
                        intent.putExtra("intent_about_driver_car_info", archiveList.getArchiveCarInfo());
                        startActivity(intent);
                        return true;
                    case R.id.back:
                        // Allowed only when the saved city id equals the order's city id. If no
                        // city is saved, "" is compared, and that matches only an order whose city
                        // id is also "".
                        if (optimalTaxiPreferences.getString(Constants.USER_CITY, "").equals(archiveList.getArchiveCItyId())) {
                            // This screen is finished before the static MainActivity call that
                            // loads the addresses, coordinates and route list. The true flag marks
                            // a return trip.
                            finish();
                            MainActivity.isHideApp = false;
                            // "Back" passes the order's destination as the new start and the
                            // original start as the new destination. The route list is passed as
                            // it is, and its stops are taken in reverse order.
                            MainActivity.repeatOrBackAddress(archiveList.getArchiveAddressTo(), archiveList.getArchiveHouseTo(), archiveList.getArchiveAddressFrom(), archiveList.getArchiveHouseFrom(), archiveList.getToLat(), archiveList.getToLng(), archiveList.getFromLat(), archiveList.getFromLng(), archiveList.getArchiveRouteList(), true, getApplicationContext());
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.order_was_in_other_city_text_message), Toast.LENGTH_LONG).show();
                        }
                        return true;
                    case R.id.repeat:
                        if (optimalTaxiPreferences.getString(Constants.USER_CITY, "").equals(archiveList.getArchiveCItyId())) {
                            finish();
                            MainActivity.isHideApp = false;
                            // Repeat passes start, destination and coordinates in their original
                            // order, and its flag is false.
                            MainActivity.repeatOrBackAddress(archiveList.getArchiveAddressFrom(), archiveList.getArchiveHouseFrom(), archiveList.getArchiveAddressTo(), archiveList.getArchiveHouseTo(), archiveList.getFromLat(), archiveList.getFromLng(), archiveList.getToLat(), archiveList.getToLng(), archiveList.getArchiveRouteList(), false, getApplicationContext());
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.order_was_in_other_city_text_message), Toast.LENGTH_LONG).show();
                        }
                        return true;
                    case R.id.rate:
                        archiveOrderId = archiveList.getArchiveId();
                        rateAdd();
                        return true;
                    case R.id.delete:
                        archiveOrderId = archiveList.getArchiveId();
                        // The spinner replaces the list while deletion runs.
                        // AsyncTaskDeleteFromArchive either reloads, keeping the spinner up until
                        // the download ends, or shows the list again on failure.
                        circularProgressArchive.setVisibility(View.VISIBLE);
                        listViewArchive.setVisibility(View.GONE);
                        textViewNoResult.setVisibility(View.GONE);
                        new AsyncTaskDeleteFromArchive().execute();
                        return true;
                    default:
                        return false;
                }
            }
        });
        menu.show();
    }

    /**
     * Builds and shows the rating dialog. Five clickable rows and their radio buttons behave as a
     * single-choice group, and Save sends the rating only if a star was chosen.
     */
    private void rateAdd() {
        // Cleared first, so a rating chosen in an earlier dialog cannot be sent when no star was
        // picked in this one.
        ratingValue = null;
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_trip_rating_element, null, false);
        final RadioButton radioButtonOneStar = (RadioButton) view.findViewById(R.id.radioButtonOneStar);
        final RadioButton radioButtonTwoStar = (RadioButton) view.findViewById(R.id.radioButtonTwoStar);
        final RadioButton radioButtonThreeStar = (RadioButton) view.findViewById(R.id.radioButtonThreeStar);
        final RadioButton radioButtonFourStar = (RadioButton) view.findViewById(R.id.radioButtonFourStar);
        final RadioButton radioButtonFiveStar = (RadioButton) view.findViewById(R.id.radioButtonFiveStar);
        final RelativeLayout relativeLayoutOneStart = (RelativeLayout) view.findViewById(R.id.relativeLayoutOneStart);
        final RelativeLayout relativeLayoutTwoStart = (RelativeLayout) view.findViewById(R.id.relativeLayoutTwoStart);
        final RelativeLayout relativeLayoutThreeStart = (RelativeLayout) view.findViewById(R.id.relativeLayoutThreeStart);
        final RelativeLayout relativeLayoutFourStart = (RelativeLayout) view.findViewById(R.id.relativeLayoutFourStart);
        final RelativeLayout relativeLayoutFiveStart = (RelativeLayout) view.findViewById(R.id.relativeLayoutFiveStart);
        // Tapping a star's row checks its radio button, unchecks the other four and records that
        // star's value. The same pattern repeats for each of the five rows.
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
        // A direct tap on a radio button records its value and clears the others only if the
        // button ends up checked. A tap that leaves it unchecked changes nothing.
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
        final EditText editTextAddRatingComment = (EditText) view.findViewById(R.id.editTextComment);
        // The dialog is built with the activity as context and a custom style. The inflated view
        // holds both the star choices and the comment box.
        AlertDialog.Builder builder = new AlertDialog.Builder(ArchivesOrdersActivity.this, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.user_comments_edit_text_rating);
        builder.setView(view);
        builder.setPositiveButton(R.string.edit_user_address_rectangle_button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ratingComment = editTextAddRatingComment.getText().toString();
                // ratingValue is null before any choice in this dialog and "" after a rating
                // request completes. Both are rejected so that no request is sent without a chosen
                // star.
                if (ratingValue != null) {
                    if (!ratingValue.equals("")) {
                        new AddRatingAsyncTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.invalid_field, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.invalid_field, Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.show();
    }

    /**
     * Loads the whole archive for the stored credentials. It replaces the adapter on success and
     * shows the no-result text when nothing comes back.
     */
    private class ArchivesDownloader extends AsyncTask<Void, Void, Void> {
        private List<Archive> downloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread. The result is kept in a task-local field, so the
            // activity's archives field changes only later on the main thread.
            downloaded = JsonClient.getOrderArchive(optimalTaxiPreferences.getString(Constants.USER_ID, ""), optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null result and an empty list both hide the list and the spinner and show the
            // no-result text. Only a non-empty list replaces archives and the adapter.
            if (downloaded != null) {
                if (downloaded.size() > 0) {
                    archives = downloaded;
                    // A fresh adapter is built on each successful load instead of updating the old
                    // one. This keeps getCount, which reads archives, in line with the list just
                    // assigned.
                    archivesAdapter = new ArchivesAdapter(activity, R.layout.list_view_archives_orders_item, archives);
                    listViewArchive.setAdapter(archivesAdapter);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale);
                    listViewArchive.startAnimation(animation);
                    circularProgressArchive.setVisibility(View.GONE);
                    listViewArchive.setVisibility(View.VISIBLE);
                    textViewNoResult.setVisibility(View.GONE);
                } else {
                    circularProgressArchive.setVisibility(View.GONE);
                    listViewArchive.setVisibility(View.GONE);
                    textViewNoResult.setVisibility(View.VISIBLE);
                }
            } else {
                circularProgressArchive.setVisibility(View.GONE);
                listViewArchive.setVisibility(View.GONE);
                textViewNoResult.setVisibility(View.VISIBLE);
            }
            // Runs in every branch, so the pull-to-refresh indicator always stops after a
            // download, even when it failed or was empty.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Deletes the order in archiveOrderId from the server archive. The row menu has already hidden
     * the list and shown the spinner.
     */
    private class AsyncTaskDeleteFromArchive extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteFromArchiveStatus = JsonClient.deleteItemFromArchive(optimalTaxiPreferences.getString(Constants.USER_ID, ""), optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), archiveOrderId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (deleteFromArchiveStatus != null) {
                // Only the status "3" counts as success. The archive is then downloaded again, and
                // the spinner stays visible until that download finishes.
                if (deleteFromArchiveStatus.equals("3")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_message_ok), Toast.LENGTH_LONG).show();
                    new ArchivesDownloader().execute();
                } else {
                    // On any other status the spinner is hidden and the old list is shown again
                    // unchanged.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_address_not_delete_message), Toast.LENGTH_LONG).show();
                    circularProgressArchive.setVisibility(View.GONE);
                    listViewArchive.setVisibility(View.VISIBLE);
                    textViewNoResult.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
                circularProgressArchive.setVisibility(View.GONE);
                listViewArchive.setVisibility(View.VISIBLE);
                textViewNoResult.setVisibility(View.GONE);
            }
        }
    }

    private class AddRatingAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends archiveOrderId, the chosen star string and the comment, all fields set by the
            // popup menu and the rating dialog before execute.
            addStatus = JsonClient.addRating(optimalTaxiPreferences.getString(Constants.USER_ID, ""), optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), archiveOrderId, ratingValue, ratingComment, "");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (addStatus != null) {
                // Only the status "4" produces the success message. Any other non-null status
                // produces the not-added message.
                if (addStatus.equals("4")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_comments_add_rating), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_comments_not_add_rating), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
            // Runs whatever the outcome. The "" value makes a later Save in a dialog where no star
            // was picked fail the rating check.
            ratingValue = "";
            ratingComment = "";
        }
    }

    /**
     * Adds the driver of the selected order to the user's blacklist, using the driverID and
     * archiveOrderId fields set by the popup menu.
     */
    private class AsyncTaskAddDriverBlacklist extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            addDriverBlackListStatus = JsonClient.addDriverToBlackList(optimalTaxiPreferences.getString(Constants.USER_ID, ""), optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), driverID, archiveOrderId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (addDriverBlackListStatus != null) {
                // The status "1" means success. The list is hidden behind the spinner and
                // reloaded, so the changed blacklist flag reaches the rows and their menus. On
                // failure the list stays as it was.
                if (addDriverBlackListStatus.equals("1")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_driver_to_black_list_message_ok), Toast.LENGTH_LONG).show();
                    textViewNoResult.setVisibility(View.GONE);
                    listViewArchive.setVisibility(View.GONE);
                    circularProgressArchive.setVisibility(View.VISIBLE);
                    new ArchivesDownloader().execute();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_driver_to_black_list_message_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Removes the selected order's driver from the blacklist, using the same shared driverID and
     * archiveOrderId fields as the add task.
     */
    private class AsyncTaskDeleteDriverFromBlacklist extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteDriverFromBlackListStatus = JsonClient.deleteDriverFromBlackList(optimalTaxiPreferences.getString(Constants.USER_ID, ""), optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), driverID, archiveOrderId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (deleteDriverFromBlackListStatus != null) {
                // "5" means success and triggers a reload, and "-111" gets its own error message.
                // Every other status shares the generic failure message.
                if (deleteDriverFromBlackListStatus.equals("5")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_driver_from_black_list_message_ok), Toast.LENGTH_LONG).show();
                    textViewNoResult.setVisibility(View.GONE);
                    listViewArchive.setVisibility(View.GONE);
                    circularProgressArchive.setVisibility(View.VISIBLE);
                    new ArchivesDownloader().execute();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 13, the details screen, triggers a reload. Other
        // results leave the list untouched.
        if (requestCode == 13 && resultCode == RESULT_OK) {
            textViewNoResult.setVisibility(View.GONE);
            listViewArchive.setVisibility(View.GONE);
            circularProgressArchive.setVisibility(View.VISIBLE);
            new ArchivesDownloader().execute();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the static reference only when it still points here means a newer instance,
        // created before this one is destroyed, stays registered.
        if (archivesOrderActivity == this) {
            archivesOrderActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Gives other screens the last created instance, or null if none exists or it was destroyed.
     */
    public static ArchivesOrdersActivity getInstance() {
        return archivesOrderActivity;
    }
}
