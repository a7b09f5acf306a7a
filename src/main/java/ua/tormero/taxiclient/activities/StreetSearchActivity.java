package ua.tormero.taxiclient.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.FavoriteAddress;
import ua.tormero.taxiclient.model.Streets;
import ua.tormero.taxiclient.model.StreetsHouses;
import ua.tormero.taxiclient.utils.Utils;

/**
 * The address search both trip screens share (NewStreetStartActivity, NewStreetEndActivity).
 * Typing searches streets and places, a street shows its houses, and the favourites and the
 * screen's other list are filtered by the typed text. "Apply" returns the chosen address with its
 * coordinates and a comment. The adapters call the static *Clickable methods; the state is static
 * and belongs to the screen opened last (only one search screen is open at a time).
 */
public abstract class StreetSearchActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_MAP = 1;

    protected static StreetSearchActivity activity;
    protected static SharedPreferences optimalTaxiPreferences;

    private static EditText editTextStreetSearch;
    private static RecyclerView recyclerViewStreets;
    private static TextView textViewNonStreet;
    private EditText editTextComment;
    private ProgressBar progressBarStreet;
    protected LinearLayout linearLayoutFavorites;
    protected RecyclerView recyclerViewFavorites;

    private Handler handler;

    protected Double startLat, startLng;

    private static boolean isSearchHouse;
    /**
     * Text set by a pick; the watcher ignores it so a pick does not start a new search.
     */
    private static String tempStreet = "";
    private static boolean isSelected;
    private static String selectedStreet, selectedHouse;
    private static double selectedLat, selectedLng;

    protected abstract int layoutId();

    /** The adapter for the found streets and places. */
    protected abstract RecyclerView.Adapter<?> streetsAdapter(List<Streets> streets);

    /** Keeps and returns the adapter for a chosen street's houses. */
    protected abstract RecyclerView.Adapter<?> housesAdapter(List<StreetsHouses> houses);

    protected abstract void filterHouses(String text);

    /** Filters the favourites and the screen's other list, those loaded so far. */
    protected abstract void filterLists(String text);

    /** Lists the loaded favourites (see showList). */
    protected abstract void showFavorites(List<FavoriteAddress> favorites);

    /** Extras the screen returns besides the address and comment. */
    protected void putResultExtras(Intent intent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        toolbarBackNewSettings(R.id.toolbar);

        activity = this;
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        handler = new Handler(hc);

        isSearchHouse = false;
        isSelected = false;
        tempStreet = "";

        // Both may be absent or null (MainActivity sends boxed Doubles).
        startLat = (Double) getIntent().getSerializableExtra(Constants.MAIN_ACTIVITY_INTENT_USER_LAT_TO_STREET);
        startLng = (Double) getIntent().getSerializableExtra(Constants.MAIN_ACTIVITY_INTENT_USER_LNG_TO_STREET);

        editTextStreetSearch = (EditText) findViewById(R.id.editTextStreetSearch);
        editTextComment = (EditText) findViewById(R.id.editTextComment);
        textViewNonStreet = (TextView) findViewById(R.id.textViewNonStreet);
        progressBarStreet = (ProgressBar) findViewById(R.id.progressBarStreet);
        linearLayoutFavorites = (LinearLayout) findViewById(R.id.linearLayoutFavorites);
        recyclerViewStreets = (RecyclerView) findViewById(R.id.recyclerViewStreets);
        recyclerViewFavorites = (RecyclerView) findViewById(R.id.recyclerViewFavorites);
        ((Button) findViewById(R.id.buttonStreetDone)).setOnClickListener(this);
        ((Button) findViewById(R.id.buttonStreetOnMap)).setOnClickListener(this);

        setUpList(recyclerViewStreets);
        setUpList(recyclerViewFavorites);

        editTextStreetSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.equals(tempStreet)) {
                    // Only the text set by the pick itself is ignored; later edits back to it are handled.
                    tempStreet = null;
                    return;
                }
                // Typing drops a finished pick.
                isSelected = false;
                textViewNonStreet.setVisibility(View.GONE);

                filterLists(text);

                if (isSearchHouse) {
                    // The chosen street's houses are filtered locally.
                    if (text.length() > 1) {
                        filterHouses(text);
                        return;
                    }
                    isSearchHouse = false;
                }

                if (text.length() > 1) {
                    // Debounce: a search runs once typing pauses for 700 ms.
                    progressBarStreet.setVisibility(View.VISIBLE);
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 700);
                } else {
                    progressBarStreet.setVisibility(View.GONE);
                    recyclerViewStreets.setVisibility(View.GONE);
                    handler.removeMessages(1);
                }
            }
        });

        new GetFavoritesAsyncTask().execute();
    }

    protected void setUpList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setNestedScrollingEnabled(false);
    }

    /**
     * Shows a loaded list; true when it is to be filtered by the typed text now (no pick made and
     * no street's houses shown).
     */
    protected boolean showList(RecyclerView list, View layout, RecyclerView.Adapter<?> adapter) {
        list.setAdapter(adapter);
        layout.setVisibility(View.VISIBLE);
        return !isSelected && !isSearchHouse;
    }

    protected static String searchText() {
        return editTextStreetSearch.getText().toString();
    }

    // Handler to load streets after typing has paused for a short delay
    Handler.Callback hc = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!isSearchHouse && editTextStreetSearch.getText().toString().length() > 1) {
                    new GetStreetsAsyncTask().execute();
                } else {
                    progressBarStreet.setVisibility(View.GONE);
                }
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonStreetDone:
                // Only a full address (a house, a place, a list entry or a map pick with
                // coordinates) is returned; a street alone shows "nothing found".
                if (isSelected && selectedStreet != null && !selectedStreet.equals("")
                        && selectedLat != 0 && selectedLng != 0) {
                    Intent intent = new Intent();
                    intent.putExtra(Constants.RESULT_STREET, selectedStreet);
                    intent.putExtra(Constants.RESULT_BUILDER_NUMBER, selectedHouse);
                    putResultExtras(intent);
                    intent.putExtra(Constants.RESULT_SELECT_HOUSE_LAT, selectedLat);
                    intent.putExtra(Constants.RESULT_SELECT_HOUSE_LNG, selectedLng);
                    intent.putExtra(Constants.RESULT_SELECT_COMMENT, editTextComment.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The lists stay, so a house of the chosen street can still be picked.
                    textViewNonStreet.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.buttonStreetOnMap:
                Intent intent = new Intent(this, UserLocationActivity.class);
                if (startLat != null && startLng != null) {
                    intent.putExtra(Constants.INTENT_LATITUDE_USER_CITY, startLat.doubleValue());
                    intent.putExtra(Constants.INTENT_LONGITUDE_USER_CITY, startLng.doubleValue());
                }
                startActivityForResult(intent, REQUEST_CODE_MAP);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MAP && resultCode == RESULT_OK && data != null
                && data.getStringExtra(Constants.RESULT_STREET) != null) {
            String houseNumber = data.getStringExtra(Constants.RESULT_BUILDER_NUMBER);
            if (houseNumber == null || houseNumber.equals("null")) {
                houseNumber = "";
            }
            selectAddress(data.getStringExtra(Constants.RESULT_STREET), houseNumber,
                    data.getDoubleExtra(Constants.RESULT_SELECT_HOUSE_LAT, 0d),
                    data.getDoubleExtra(Constants.RESULT_SELECT_HOUSE_LNG, 0d));
        }
    }

    private static void showNothingFound() {
        isSelected = false;
        recyclerViewStreets.setVisibility(View.GONE);
        textViewNonStreet.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps a full address as the choice and shows it in the search field.
     */
    protected static void selectAddress(String street, String house, double lat, double lng) {
        selectedStreet = street;
        selectedHouse = house;
        selectedLat = lat;
        selectedLng = lng;
        isSelected = true;
        isSearchHouse = false;

        // tempStreet is set before the text so the watcher does not search again.
        tempStreet = house.equals("") ? street : street + ", " + house;
        editTextStreetSearch.setText(tempStreet);
        editTextStreetSearch.setSelection(editTextStreetSearch.getText().length());

        recyclerViewStreets.setVisibility(View.GONE);
        textViewNonStreet.setVisibility(View.GONE);
    }

    /**
     * A street (type 1, or a Google route) shows its houses to choose from; a place (type 2, or
     * another Google result) is taken as it is.
     */
    public static void StartStreetClickable(Streets streets) {
        if (streets.getTypeStreet() == 1
                || (streets.getTypeStreet() == 3 && "1".equals(streets.getTypeGoogleStreet()))) {
            isSelected = false;
            List<StreetsHouses> streetsHousesList = streets.getStreetsHousesList();
            if (streetsHousesList != null && streetsHousesList.size() > 0) {
                isSearchHouse = true;
                RecyclerView.Adapter<?> housesAdapter = activity.housesAdapter(streetsHousesList);

                tempStreet = Utils.getStreetName(activity, streetsHousesList.get(0).getStreetNameTitle()) + ", ";
                editTextStreetSearch.setText(tempStreet);
                editTextStreetSearch.setSelection(editTextStreetSearch.getText().length());

                recyclerViewStreets.setAdapter(housesAdapter);
                recyclerViewStreets.setVisibility(View.VISIBLE);
                textViewNonStreet.setVisibility(View.GONE);
            } else {
                showNothingFound();
            }
        } else {
            if (streets.getNameStreet() != null && !streets.getNameStreet().equals("")
                    && !streets.getNameStreet().equals("null")
                    && streets.getLatStreet() != 0.0 && streets.getLngStreet() != 0.0) {
                selectAddress(streets.getNameStreet(), "", streets.getLatStreet(), streets.getLngStreet());
            } else {
                showNothingFound();
            }
        }
    }

    public static void HouseStartClickable(StreetsHouses houses) {
        String house = houses.getHouseNumber() == null ? "" : houses.getHouseNumber().replaceAll("null", "");
        // The street as the list showed it: ru/uk names in their display form.
        String street = houses.getStreetNameTitle();
        if ("ru".equals(houses.getCityLocale()) || "uk".equals(houses.getCityLocale())) {
            street = Utils.getStreetName(activity, street);
        }
        selectAddress(street, house, houses.getHouseLat(), houses.getHouseLng());
    }

    public static void FavoriteStreetClickable(FavoriteAddress favoriteAddress) {
        String house = favoriteAddress.getFavAddressHouse() == null ? "" : favoriteAddress.getFavAddressHouse().replaceAll("null", "");
        selectAddress(favoriteAddress.getFavAddressStreet(), house,
                favoriteAddress.getFavLatitude() == null ? 0 : favoriteAddress.getFavLatitude(),
                favoriteAddress.getFavLongitude() == null ? 0 : favoriteAddress.getFavLongitude());
    }

    private class GetStreetsAsyncTask extends AsyncTask<Void, Void, Void> {

        private String typedAddress;
        private List<Streets> streetsList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            typedAddress = editTextStreetSearch.getText().toString();
            recyclerViewStreets.setAdapter(null);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The language and city come from preferences, and each defaults to "1" when unset.
            streetsList = JsonClient.getAddressStreet(typedAddress,
                    optimalTaxiPreferences.getString(Constants.USER_LANG, "1"),
                    optimalTaxiPreferences.getString(Constants.USER_CITY, "1"),
                    Utils.cityLocale(activity), activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBarStreet.setVisibility(View.GONE);
            // A pick or further typing made since the request wins over this answer.
            if (isSearchHouse || isSelected || !typedAddress.equals(editTextStreetSearch.getText().toString())) {
                return;
            }
            if (streetsList != null && streetsList.size() > 0) {
                recyclerViewStreets.setAdapter(streetsAdapter(streetsList));
                recyclerViewStreets.setVisibility(View.VISIBLE);
                textViewNonStreet.setVisibility(View.GONE);
            } else {
                showNothingFound();
            }
        }
    }

    private class GetFavoritesAsyncTask extends AsyncTask<Void, Void, Void> {

        private List<FavoriteAddress> favoriteAddressList;

        @Override
        protected Void doInBackground(Void... params) {
            favoriteAddressList = JsonClient.getFavoriteAddresses(
                    optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    optimalTaxiPreferences.getString(Constants.USER_CITY, ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (favoriteAddressList != null && favoriteAddressList.size() > 0) {
                showFavorites(favoriteAddressList);
            }
        }
    }
}
