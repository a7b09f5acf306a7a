/*
 * Start-address variant of StreetSearchActivity, which drives the typing, searching and picking.
 * It supplies the start-trip adapters for found streets, for a street's houses and for favourites,
 * and it adds an entrance field whose trimmed text is returned with the result. When start
 * coordinates arrive, a background request lists nearby houses and places. The answer is flattened
 * into one GeoStreet row per house or place, and the adapter calls the static
 * NearbyStreetClickable to pass a picked row to the base's selectAddress.
 */
package ua.tormero.taxiclient.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.adapters.HousesStartTripAdapter;
import ua.tormero.taxiclient.adapters.StreetFavoriteAdapter;
import ua.tormero.taxiclient.adapters.StreetNearbyAdapter;
import ua.tormero.taxiclient.adapters.StreetStartTripAdapter;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.FavoriteAddress;
import ua.tormero.taxiclient.model.GeoStreet;
import ua.tormero.taxiclient.model.ObjectStreetLatitude;
import ua.tormero.taxiclient.model.Streets;
import ua.tormero.taxiclient.model.StreetsHouses;

/**
 * Search for the trip's start address (MainActivity, request 102). Typing searches streets and
 * places, a street shows its houses, and favourites and the houses and places near the start are
 * listed and filtered by the typed text. "Apply" returns the chosen address with its
 * coordinates, the entrance and a comment. The search itself is StreetSearchActivity.
 * Uses layout: activity_new_street_start.xml
 */
public class NewStreetStartActivity extends StreetSearchActivity {

    /**
     * Its trimmed text goes back as RESULT_APARTMENT through putResultExtras.
     */
    private EditText editTextEntrance;
    private LinearLayout linearLayoutNearby;
    private RecyclerView recyclerViewNearby;

    /**
     * Kept static so filterHouses reaches the adapter made in housesAdapter, which happens only
     * after a street with houses is chosen.
     */
    private static HousesStartTripAdapter housesStartTripAdapter;
    private StreetFavoriteAdapter streetFavoriteAdapter;
    private StreetNearbyAdapter streetNearbyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editTextEntrance = (EditText) findViewById(R.id.editTextEntrance);
        linearLayoutNearby = (LinearLayout) findViewById(R.id.linearLayoutNearby);
        recyclerViewNearby = (RecyclerView) findViewById(R.id.recyclerViewNearby);
        setUpList(recyclerViewNearby);

        // startLat and startLng are boxed and null when the intent lacks them. Trace: a missing
        // extra gives null and 0.0 gives false, and either one skips the nearby request.
        if (startLat != null && startLat != 0 && startLng != null && startLng != 0) {
            new GetNearbyAsyncTask().execute();
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_new_street_start;
    }

    @Override
    protected RecyclerView.Adapter<?> streetsAdapter(List<Streets> streets) {
        return new StreetStartTripAdapter(streets, this);
    }

    @Override
    protected RecyclerView.Adapter<?> housesAdapter(List<StreetsHouses> houses) {
        return housesStartTripAdapter = new HousesStartTripAdapter(houses, this);
    }

    @Override
    protected void filterHouses(String text) {
        housesStartTripAdapter.filterSearch(text);
    }

    @Override
    protected void filterLists(String text) {
        // Either adapter is still null until its list has loaded with at least one entry.
        if (streetFavoriteAdapter != null) streetFavoriteAdapter.filterSearch(text);
        if (streetNearbyAdapter != null) streetNearbyAdapter.filterSearch(text);
    }

    @Override
    protected void showFavorites(List<FavoriteAddress> favorites) {
        streetFavoriteAdapter = new StreetFavoriteAdapter(favorites, this);
        // The typed text is applied only when showList allows it, so a list arriving after a pick
        // is not filtered by the picked address.
        if (showList(recyclerViewFavorites, linearLayoutFavorites, streetFavoriteAdapter)) {
            streetFavoriteAdapter.filterSearch(searchText());
        }
    }

    @Override
    protected void putResultExtras(Intent intent) {
        // Called by the base's Apply just before the coordinates are added; a blank field returns
        // "".
        intent.putExtra(Constants.RESULT_APARTMENT, editTextEntrance.getText().toString().trim());
    }

    public static void NearbyStreetClickable(GeoStreet geoStreet) {
        // Trace: "null" gives "" and "7null" gives "7". The places built below already carry "",
        // so they show the name alone.
        String house = geoStreet.getBuldingStreet() == null ? "" : geoStreet.getBuldingStreet().replaceAll("null", "");
        // Missing coordinates become 0, which the base's Apply rejects.
        selectAddress(geoStreet.getStreetName(), house,
                geoStreet.getStreetLat() == null ? 0 : geoStreet.getStreetLat(),
                geoStreet.getStreetLng() == null ? 0 : geoStreet.getStreetLng());
    }

    /**
     * Houses and places around the start point, one row per house or place.
     */
    private class GetNearbyAsyncTask extends AsyncTask<Void, Void, Void> {

        private ObjectStreetLatitude objectStreetLatitude;

        @Override
        protected Void doInBackground(Void... params) {
            // City and authorization data come from preferences and default to "" when unset.
            objectStreetLatitude = JsonClient.getObjectStreetLatitude(
                    optimalTaxiPreferences.getString(Constants.USER_CITY, ""), startLat, startLng, 100,
                    optimalTaxiPreferences.getString(Constants.AUTHORIZATION_DATA_PREFS, ""),
                    1, true, getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Streets come first, one row per house, then one row per place. Trace: a street with
            // 3 houses and 2 places gives 5 rows.
            List<GeoStreet> nearbyList = new ArrayList<>();
            if (objectStreetLatitude != null) {
                if (objectStreetLatitude.getGeoStreetList() != null) {
                    for (GeoStreet street : objectStreetLatitude.getGeoStreetList()) {
                        // A street with no house list adds no rows.
                        if (street.getStreetHouse() == null) continue;
                        for (int j = 0; j < street.getStreetHouse().size(); j++) {
                            GeoStreet geoStreet = new GeoStreet();
                            geoStreet.setStreetName(street.getStreetName());
                            geoStreet.setBuldingStreet(street.getStreetHouse().get(j).getHouseNumber());
                            geoStreet.setStreetLat(street.getStreetHouse().get(j).getHouseLat());
                            geoStreet.setStreetLng(street.getStreetHouse().get(j).getHouseLng());
                            nearbyList.add(geoStreet);
                        }
                    }
                }
                if (objectStreetLatitude.getGeoObjectList() != null) {
                    for (int i = 0; i < objectStreetLatitude.getGeoObjectList().size(); i++) {
                        // A place has no house; the adapter needs a non-null building.
                        GeoStreet geoStreet = new GeoStreet();
                        geoStreet.setStreetName(objectStreetLatitude.getGeoObjectList().get(i).getObjectName());
                        geoStreet.setBuldingStreet("");
                        geoStreet.setStreetLat(objectStreetLatitude.getGeoObjectList().get(i).getObjectLat());
                        geoStreet.setStreetLng(objectStreetLatitude.getGeoObjectList().get(i).getObjectLng());
                        nearbyList.add(geoStreet);
                    }
                }
            }
            // No rows leaves the nearby section as the layout set it.
            if (nearbyList.size() > 0) {
                streetNearbyAdapter = new StreetNearbyAdapter(nearbyList, NewStreetStartActivity.this);
                if (showList(recyclerViewNearby, linearLayoutNearby, streetNearbyAdapter)) {
                    streetNearbyAdapter.filterSearch(searchText());
                }
            }
        }
    }
}
