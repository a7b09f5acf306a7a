/*
 * Destination variant of StreetSearchActivity, which drives the typing, searching and picking. It
 * supplies the end-trip adapters for found streets, for a street's houses and for favourites, and
 * it adds a list of recent trip addresses that is loaded once on create. The base calls
 * filterLists on each edit and filterHouses while a street's houses are shown. The adapters call
 * the static HistoryStreetClickable, which hands the address to the base's selectAddress.
 */
package ua.tormero.taxiclient.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import java.util.List;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.adapters.HousesEndTripAdapter;
import ua.tormero.taxiclient.adapters.StreetEndTripAdapter;
import ua.tormero.taxiclient.adapters.StreetFavoriteEndAdapter;
import ua.tormero.taxiclient.adapters.StreetHistoryAdapter;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.FavoriteAddress;
import ua.tormero.taxiclient.model.Streets;
import ua.tormero.taxiclient.model.StreetsHouses;
import ua.tormero.taxiclient.model.UserTraveledStreet;

/**
 * Search for a destination (MainActivity, request 103). Typing searches streets and places, a
 * street shows its houses, and favourites and the user's recent addresses are listed and filtered
 * by the typed text. "Apply" returns the chosen address with its coordinates and a comment.
 * The search itself is StreetSearchActivity.
 * Uses layout: activity_new_street_end.xml
 */
public class NewStreetEndActivity extends StreetSearchActivity {

    private LinearLayout linearLayoutHistory;
    private RecyclerView recyclerViewHistory;

    /**
     * Kept static so filterHouses reaches the adapter made in housesAdapter. The base only filters
     * houses after StartStreetClickable has built this adapter.
     */
    private static HousesEndTripAdapter housesEndTripAdapter;
    private StreetFavoriteEndAdapter streetFavoriteEndAdapter;
    private StreetHistoryAdapter streetHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        linearLayoutHistory = (LinearLayout) findViewById(R.id.linearLayoutHistory);
        recyclerViewHistory = (RecyclerView) findViewById(R.id.recyclerViewHistory);
        // The history list gets the same layout manager and non-nested scrolling as the base's
        // lists.
        setUpList(recyclerViewHistory);

        // The history is fetched once per creation and can arrive before or after the favourites
        // the base loads.
        new GetHistoryAsyncTask().execute();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_new_street_end;
    }

    @Override
    protected RecyclerView.Adapter<?> streetsAdapter(List<Streets> streets) {
        return new StreetEndTripAdapter(streets, this);
    }

    @Override
    protected RecyclerView.Adapter<?> housesAdapter(List<StreetsHouses> houses) {
        return housesEndTripAdapter = new HousesEndTripAdapter(houses, this);
    }

    @Override
    protected void filterHouses(String text) {
        housesEndTripAdapter.filterSearch(text);
    }

    @Override
    protected void filterLists(String text) {
        // Either adapter is still null until its list has loaded with at least one entry.
        if (streetFavoriteEndAdapter != null) streetFavoriteEndAdapter.filterSearch(text);
        if (streetHistoryAdapter != null) streetHistoryAdapter.filterSearch(text);
    }

    @Override
    protected void showFavorites(List<FavoriteAddress> favorites) {
        streetFavoriteEndAdapter = new StreetFavoriteEndAdapter(favorites, this);
        // The typed text is applied only when showList allows it, so a list arriving after a pick
        // is not filtered by the picked address.
        if (showList(recyclerViewFavorites, linearLayoutFavorites, streetFavoriteEndAdapter)) {
            streetFavoriteEndAdapter.filterSearch(searchText());
        }
    }

    public static void HistoryStreetClickable(UserTraveledStreet userTraveledStreet) {
        // Trace: null or "null" gives ""; "12null" gives "12".
        String house = userTraveledStreet.getHouseNumber() == null ? "" : userTraveledStreet.getHouseNumber().replaceAll("null", "");
        // The coordinates pass through unchanged. If either is 0, the base's Apply shows the
        // nothing-found text instead of returning.
        selectAddress(userTraveledStreet.getStreetName(), house,
                userTraveledStreet.getLatitude(), userTraveledStreet.getLongitude());
    }

    /**
     * The addresses of the user's recent trips.
     */
    private class GetHistoryAsyncTask extends AsyncTask<Void, Void, Void> {

        private List<UserTraveledStreet> userTraveledStreetList;

        @Override
        protected Void doInBackground(Void... params) {
            // Missing credentials are sent as empty strings.
            userTraveledStreetList = JsonClient.getUserTraveledStreet(
                    optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed or empty answer leaves the history section as the layout set it.
            if (userTraveledStreetList != null && userTraveledStreetList.size() > 0) {
                streetHistoryAdapter = new StreetHistoryAdapter(userTraveledStreetList, NewStreetEndActivity.this);
                if (showList(recyclerViewHistory, linearLayoutHistory, streetHistoryAdapter)) {
                    streetHistoryAdapter.filterSearch(searchText());
                }
            }
        }
    }
}
