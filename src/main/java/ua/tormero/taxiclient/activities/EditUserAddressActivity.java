/*
 * Lets the user create or edit a saved favourite address by typing a street, picking a street or
 * house from a suggestion list fetched through JsonClient, or choosing a point on a map screen.
 * Typing in the street field is debounced through a Handler for 700 ms before getStreetsAsyncTask
 * fetches suggestions. Picks made in that list arrive through the static StartStreetClickable and
 * HouseStartClickable methods, which fill the shared static selectedAddressToSave, coordinates and
 * street type. tempStreet holds the text the code itself last put in the field, so
 * afterTextChanged can tell its own writes from user typing. The accept menu item checks the pick
 * and then sends an add or edit request on a background task, finishing the screen on success.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import su.j2e.rvjoiner.JoinableAdapter;
import su.j2e.rvjoiner.JoinableLayout;
import su.j2e.rvjoiner.RvJoiner;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.adapters.HousesFavoriteTripAdapter;
import ua.tormero.taxiclient.adapters.StreetFavoriteTripAdapter;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.FavoriteAddress;
import ua.tormero.taxiclient.model.Streets;
import ua.tormero.taxiclient.model.StreetsHouses;
import ua.tormero.taxiclient.utils.Utils;

/**
 * Most pick state is static so the static click handlers can reach it without an instance;
 * onCreate must have run first, because those handlers use the activity and views it stores.
 */
public class EditUserAddressActivity extends BaseActivity {

    private Intent intent;
    /**
     * Read by the background tasks for user id, password, language and city.
     */
    private static SharedPreferences optimalTaxiPreferences;
    private static final String TAG = "OptimalTaxi";

    private Context context;
    /**
     * Static copy of this screen, used by the static handlers as the context for adapters and
     * street-name formatting.
     */
    private static Activity activity;
    private static RecyclerView listViewFavGoogleStreets;
    private static AutoCompleteTextView autoCompleteTextViewFavStreet;

    private RelativeLayout relativeLayoutFavProgress;
    private LinearLayout linearLayoutFavRecycleParent;
    private TextView textViewNonStreetFav;
    private EditText floatingEditTextHouse, floatingEditTextNote;
    private CheckBox mCheckBoxIsHome, mCheckBoxIsWork;

    private Handler handler;

    private StreetFavoriteTripAdapter streetStartTripAdapter;

    private List<Streets> streetsList;
    private static List<StreetsHouses> streetsHousesList;
    private static HousesFavoriteTripAdapter housesStartTripAdapter;

    /**
     * True once a street with houses was picked: from then on, typing filters that street's house
     * list instead of querying streets.
     */
    private static boolean isSearchHouse = false;
    /**
     * Null means nothing is picked; accepting in that state only shows the not-added toast.
     */
    private static FavoriteAddress selectedAddressToSave;
    /**
     * Type sent with the request: the handlers set 1 when a house number is present and 2 for a
     * street or object without one; the intent and map result may supply other values.
     */
    private static int streetType;
    private String favCityId, addressId;
    private static Double houseLatitude, houseLongitude;
    /**
     * Last text the code wrote into the street field; afterTextChanged skips the street query when
     * the field still equals it.
     */
    private static String tempStreet = "", googleStreetId;
    /**
     * Set after a list pick so the next focus loss or back press only hides the list instead of
     * clearing the field.
     */
    private static boolean houseSelected;

    private String addStatus, editStatus;

    /**
     * Stays true unless a title extra is given; true makes accept send an edit of addressId, false
     * makes it send an add.
     */
    private boolean addOrEditStatus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_user_address_activity_new);
        toolbarBackNewSettings(R.id.toolbar);

        // A title extra both renames the toolbar and switches accept to the add request.
        if(getIntent().getExtras().getString(Constants.EDIT_USER_ADDRESS_TITLE) != null){
            getSupportActionBar().setTitle(getIntent().getExtras().getString(Constants.EDIT_USER_ADDRESS_TITLE));
            addOrEditStatus = false;
        }

        activity = this;

        // hc is an instance-field initializer, so it already exists when the constructor body and
        // onCreate run.
        handler = new Handler(hc);

        // These fields are static and would otherwise keep the last screen's coordinates; 0.0 is
        // the "no point" value that accept rejects.
        houseLatitude = 0.0;
        houseLongitude = 0.0;
        // the pick state is static: a new screen starts without the last screen's pick
        selectedAddressToSave = null;
        isSearchHouse = false;
        houseSelected = false;
        tempStreet = "";

        context = this;

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        autoCompleteTextViewFavStreet = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewFavStreet);
        textViewNonStreetFav = (TextView) findViewById(R.id.textViewNonStreetFav);
        relativeLayoutFavProgress = (RelativeLayout) findViewById(R.id.relativeLayoutFavProgress);
        floatingEditTextHouse = (EditText) findViewById(R.id.floatingEditTextHouse);
        floatingEditTextNote = (EditText) findViewById(R.id.floatingEditTextNote);
        mCheckBoxIsHome = (CheckBox) findViewById(R.id.checkBoxIsHome);
        mCheckBoxIsWork = (CheckBox) findViewById(R.id.checkBoxIsWork);

        // An id that is present and not the literal string "null" means the form is prefilled from
        // the extras of an existing address.
        if(getIntent().getExtras().getString("id") != null && !(getIntent().getExtras().getString("id")).equals("null")){

            addressId = getIntent().getExtras().getString("id");

            // Starts a pick from the extras so an unchanged address can be saved without choosing
            // it again.
            selectedAddressToSave = new FavoriteAddress();

            if(getIntent().getExtras().getString("name") != null
                    && !(getIntent().getExtras().getString("name")).equals("null")){

                floatingEditTextHouse.setText(getIntent().getExtras().getString("name"));
            }

            mCheckBoxIsHome.setChecked(getIntent().getExtras().getBoolean("fav_is_home", false));
            mCheckBoxIsWork.setChecked(getIntent().getExtras().getBoolean("fav_is_work", false));

            // Home and work are exclusive: checking one unchecks the other, while unchecking
            // changes nothing. These two listeners are installed inside this id branch.
            mCheckBoxIsHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked){
                        mCheckBoxIsWork.setChecked(false);
                    }
                }
            });

            mCheckBoxIsWork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked){
                        mCheckBoxIsHome.setChecked(false);
                    }
                }
            });

            if(getIntent().getExtras().getString("street") != null
                    && !(getIntent().getExtras().getString("street")).equals("null")){

                selectedAddressToSave.setFavAddressStreet(getIntent().getStringExtra("street"));
                isSearchHouse = false;

                if(getIntent().getExtras().getString("house") != null
                        && !(getIntent().getExtras().getString("house")).equals("")
                        && !(getIntent().getExtras().getString("house")).equals("null")){

                    // replaceAll removes every "null" substring, so a house extra of "12null" is
                    // stored as "12".
                    selectedAddressToSave.setFavAddressHouse((getIntent().getExtras().getString("house")).replaceAll("null", ""));

                    // tempStreet is set before setText because setText fires afterTextChanged at
                    // once; with both equal, no street query is scheduled for this prefill.
                    tempStreet = getIntent().getStringExtra("street") + " " + getIntent().getExtras().getString("house");

                    autoCompleteTextViewFavStreet.setText(getIntent().getStringExtra("street") + " " + (getIntent().getExtras().getString("house")));
                }
                else{

                    tempStreet = getIntent().getStringExtra("street");

                    autoCompleteTextViewFavStreet.setText(getIntent().getStringExtra("street"));
                }

                // Moves the cursor to the end of the prefilled text.
                autoCompleteTextViewFavStreet.setSelection(autoCompleteTextViewFavStreet.getText().length());
            }

            if(getIntent().getExtras().getString("note") != null
                    && !(getIntent().getExtras().getString("note")).equals("null")){

                floatingEditTextNote.setText(getIntent().getExtras().getString("note"));
            }

            // Defaults to 1; a missing type or one that does not parse, such as "abc", leaves it
            // at 1.
            streetType = 1;

            if(getIntent().getExtras().getString("type") != null) {

                try {
                    streetType = Integer.parseInt(getIntent().getExtras().getString("type"));
                } catch (NumberFormatException nfe) {

                    Log.d(TAG, "Could not parse " + nfe);
                }
            }

            selectedAddressToSave.setFavAddressType(streetType + "");

            if(getIntent().getExtras().getString("fav_city_id") != null) {

                favCityId = getIntent().getExtras().getString("fav_city_id");
            }
            // Missing coordinates fall back to 0.0, which the accept check rejects until a new
            // point is picked.
            houseLatitude = getIntent().getExtras().getDouble("fav_house_latitude", 0.0);
            houseLongitude = getIntent().getExtras().getDouble("fav_house_longitude", 0.0);

            selectedAddressToSave.setFavLatitude(houseLatitude);
            selectedAddressToSave.setFavLongitude(houseLongitude);

            Log.d(TAG, "Address = " + selectedAddressToSave.getFavAddressStreet() + ", Type = " + selectedAddressToSave.getFavAddressType() + ", Lat = " + selectedAddressToSave.getFavLatitude() + "< Lng = " + selectedAddressToSave.getFavLongitude());
        }

        linearLayoutFavRecycleParent = (LinearLayout) findViewById(R.id.linearLayoutFavRecycleParent);

        listViewFavGoogleStreets = (RecyclerView) findViewById(R.id.listViewFavGoogleStreets);
        listViewFavGoogleStreets.setFocusable(false);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        listViewFavGoogleStreets.setLayoutManager(mLayoutManager);
        listViewFavGoogleStreets.setItemAnimator(new DefaultItemAnimator());

        // Puts the first focus on the parent layout so the street field starts unfocused and its
        // focus handler does not run at once.
        linearLayoutFavRecycleParent.requestFocus();

        autoCompleteTextViewFavStreet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.d(TAG, "temp = \'" + tempStreet + "\', text = \'" + autoCompleteTextViewFavStreet.getText().toString() + "\'");

                // Emptying the field hides the no-street hint and the list; a delayed query still
                // pending is stopped by the length check in hc.
                if (s.length() == 0) {

                    textViewNonStreetFav.setVisibility(View.GONE);
                    listViewFavGoogleStreets.setVisibility(View.GONE);
                } else {

                    if (isSearchHouse == false) {

                        // Text equal to tempStreet was written by the code, so no query is made
                        // for it.
                        if(!tempStreet.equals(autoCompleteTextViewFavStreet.getText().toString())) {


                            // With two or more characters, each change cancels the pending message
                            // and schedules a new one 700 ms later. For example, "Ma" at 0 ms and
                            // "Mai" at 300 ms lead to a single query at about 1000 ms.
                            if (autoCompleteTextViewFavStreet.getText().toString().length() > 1) {

                                textViewNonStreetFav.setVisibility(View.GONE);
                                relativeLayoutFavProgress.setVisibility(View.VISIBLE);
                                handler.removeMessages(1);
                                handler.sendEmptyMessageDelayed(1, 700);
                            } else {


                                // A single character is too short to search: the hint is shown,
                                // the pick is dropped and any pending query is cancelled.
                                relativeLayoutFavProgress.setVisibility(View.GONE);
                                textViewNonStreetFav.setVisibility(View.VISIBLE);
                                selectedAddressToSave = null;
                                listViewFavGoogleStreets.setVisibility(View.GONE);
                                handler.removeMessages(1);
                            }
                        }
                    } else {

                        if (autoCompleteTextViewFavStreet.getText().toString().length() > 1) {

                            Log.d(TAG, "googleStreetHouseRecycleAdapter length > 2");
                            // In house mode the text filters the current house adapter; the guard
                            // skips filtering before any house list has arrived.
                            if (housesStartTripAdapter != null && streetsHousesList != null && streetsHousesList.size() > 0) {
                                housesStartTripAdapter.filterSearch(autoCompleteTextViewFavStreet.getText().toString());
                            }
                        } else {

                            // Cutting the text down to one character leaves house mode; with
                            // tempStreet empty, the next change of two or more characters will
                            // query streets again.
                            tempStreet = "";
                            isSearchHouse = false;
                            selectedAddressToSave = null;
                            Log.d(TAG, "googleStreetHouseRecycleAdapter length == 0");
                        }
                    }
                }
            }
        });

        autoCompleteTextViewFavStreet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    // After a list pick, losing focus just hides the list and clears the flag so
                    // later focus losses act normally.
                    if(houseSelected){

                        listViewFavGoogleStreets.setVisibility(View.GONE);
                        houseSelected = false;
                    } else {

                        if (listViewFavGoogleStreets.getVisibility() == View.VISIBLE) {

                            listViewFavGoogleStreets.setVisibility(View.GONE);

                            // An open list left without a pick clears the field, unless the text
                            // still matches the street the screen was opened with.
                            if (!autoCompleteTextViewFavStreet.getText().toString().equals(getIntent().getStringExtra("street"))) {

                                autoCompleteTextViewFavStreet.setText("");
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.add_fav_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.locationFavOnMap:

                // Request code 1 is the one onActivityResult waits for.
                intent = new Intent(this, UserLocationActivity.class);
                startActivityForResult(intent, 1);
                return true;

            // Resets the text fields, checkboxes, pick, search mode, lists and pending query,
            // showing the no-street hint.
            case R.id.clearFavFields:

                textViewNonStreetFav.setVisibility(View.VISIBLE);
                relativeLayoutFavProgress.setVisibility(View.GONE);
                tempStreet = "";
                isSearchHouse = false;
                selectedAddressToSave = null;
                autoCompleteTextViewFavStreet.setText(null);
                floatingEditTextHouse.setText(null);
                floatingEditTextNote.setText(null);
                mCheckBoxIsHome.setChecked(false);
                mCheckBoxIsWork.setChecked(false);

                // Clears the lists the adapters hold, so rows still shown from them are emptied as
                // well.
                if(streetsList != null) streetsList.clear();
                if(streetsHousesList != null) streetsHousesList.clear();

                listViewFavGoogleStreets.setVisibility(View.GONE);
                handler.removeMessages(1);

                return true;

            case R.id.acceptFavStreet:

                // The field filled from the "name" extra must not be blank; it is sent as the
                // house argument of both requests.
                if (!floatingEditTextHouse.getText().toString().trim().isEmpty()) {

                    floatingEditTextHouse.setError(null);

                    // The pick needs a street that is not empty or "null", a type that is not
                    // empty or "null", and both coordinates non-null and not 0.0; a point whose
                    // latitude or longitude is exactly 0.0 is rejected.
                    if (selectedAddressToSave != null
                            && selectedAddressToSave.getFavAddressStreet() != null
                            && !selectedAddressToSave.getFavAddressStreet().equals("")
                            && !selectedAddressToSave.getFavAddressStreet().equals("null")
                            && !selectedAddressToSave.getFavAddressType().equals("")
                            && !selectedAddressToSave.getFavAddressType().equals("null")
                            && selectedAddressToSave.getFavLatitude() != null
                            && selectedAddressToSave.getFavLatitude() != 0.0
                            && selectedAddressToSave.getFavLongitude() != null
                            && selectedAddressToSave.getFavLongitude() != 0.0) {

                        // With addOrEditStatus true, accept edits addressId; with it false, set by
                        // a title extra, it adds a new address.
                        if(addOrEditStatus){

                            new EditFavoriteAddressAsyncTask().execute();
                        }
                        else {

                            new AddFavoriteAddressAsyncTask().execute();
                        }


                    } else {

                        Toast.makeText(this, context.getResources().getString(R.string.user_address_not_add_message), Toast.LENGTH_LONG).show();
                    }
                } else {

                    // The error text is built from two strings with the field's own hint between
                    // them.
                    floatingEditTextHouse.setError(context.getResources().getString(R.string.edit_text_field)
                            + " " + floatingEditTextHouse.getHint().toString() + " "
                            + context.getResources().getString(R.string.edit_text_field_not_empty));
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Handler to load streets after typing has paused for a short delay
    Handler.Callback hc = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 1) {

                if (autoCompleteTextViewFavStreet.getText().toString().length() > 1) {

                    new getStreetsAsyncTask().execute();
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result of the map screen opened by the map menu item.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                if (data.getStringExtra("street") != null) {

                    String StreetLocationName, houseNumber;

                    StreetLocationName = data.getStringExtra("street");

                    // An empty or "null" building number becomes "", so the field shows the street
                    // followed by a single space.
                    if(data.getStringExtra("buildingNumber") != null
                            && !(data.getStringExtra("buildingNumber")).equals("")
                            && !(data.getStringExtra("buildingNumber")).equals("null")){

                        houseNumber = data.getStringExtra("buildingNumber");
                    } else {

                        houseNumber = "";
                    }

                    // Type and coordinates come from the map result; missing values default to 1
                    // and 0.0, and 0.0 fails the accept check.
                    streetType = data.getIntExtra("street_type", 1);
                    houseLatitude = data.getDoubleExtra("result_select_house_lat", 0.0);
                    houseLongitude = data.getDoubleExtra("result_select_house_lng", 0.0);

                    selectedAddressToSave = new FavoriteAddress();
                    selectedAddressToSave.setFavAddressStreet(StreetLocationName);
                    selectedAddressToSave.setFavAddressHouse(houseNumber.replaceAll("null", ""));
                    selectedAddressToSave.setFavAddressType(streetType + "");
                    selectedAddressToSave.setFavLatitude(houseLatitude);
                    selectedAddressToSave.setFavLongitude(houseLongitude);

                    isSearchHouse = false;
                    // tempStreet is set before setText with the same text, so the change does not
                    // start a street query; this format joins with a space, not with ", ".
                    tempStreet = StreetLocationName + " " + houseNumber.replaceAll("null", "");

                    autoCompleteTextViewFavStreet.setText(StreetLocationName + " " + houseNumber.replaceAll("null", ""));
                }
            }
        }
    }

    /**
     * Called for a tapped street row. Types 1, 2 and 3 are checked by separate ifs; any other type
     * changes nothing. Type 1, and type 3 whose Google type is "1", switch to house search when
     * the street has houses; type 2 and the other type 3 streets are saved directly as an object.
     */
    public static void StartStreetClickable(Streets streets) {

        if (streets.getTypeStreet() == 1) {

            isSearchHouse = true;

            // Empties the old house list before the new street's list is put in its place.
            if (streetsHousesList != null) streetsHousesList.clear();

            if (streets.getStreetsHousesList() != null
                    && streets.getStreetsHousesList().size() > 0) {

                streetsHousesList = streets.getStreetsHousesList();

                housesStartTripAdapter = new HousesFavoriteTripAdapter(streetsHousesList, activity);

                // The field and tempStreet both get the formatted street name plus ", ", so
                // afterTextChanged treats this write as the code's own.
                tempStreet = Utils.getStreetName(activity, streetsHousesList.get(0).getStreetNameTitle()) + ", ";
                autoCompleteTextViewFavStreet.setText(Utils.getStreetName(activity, streetsHousesList.get(0).getStreetNameTitle()) + ", ");
                autoCompleteTextViewFavStreet.setSelection(autoCompleteTextViewFavStreet.getText().length());

                RvJoiner joiner = new RvJoiner();

                // The header row is joined in front of the house rows into one adapter.
                joiner.add(new JoinableLayout(R.layout.header_street_google));
                joiner.add(new JoinableAdapter(housesStartTripAdapter));

                listViewFavGoogleStreets.setAdapter(joiner.getAdapter());

                // The text was just set to "name, ", which is longer than one character, so the
                // new house list is filtered by it once.
                if (autoCompleteTextViewFavStreet.getText().toString().length() > 1) {

                    if (housesStartTripAdapter != null && streetsHousesList != null && streetsHousesList.size() > 0) {

                        housesStartTripAdapter.filterSearch(autoCompleteTextViewFavStreet.getText().toString());
                    }
                }

                // Shown only when the street has houses; a street without houses only switches
                // isSearchHouse on.
                listViewFavGoogleStreets.setVisibility(View.VISIBLE);
            }
        }

        if (streets.getTypeStreet() == 2) {

            ObjectStartClickable(streets);
        }

        if (streets.getTypeStreet() == 3) {

            // A type 3 street whose Google type is "1" is handled like a type 1 street, except
            // that the old house list is not cleared first.
            if (streets.getTypeGoogleStreet().equals("1")) {

                isSearchHouse = true;

                if (streets.getStreetsHousesList() != null
                        && streets.getStreetsHousesList().size() > 0) {

                    streetsHousesList = streets.getStreetsHousesList();

                    housesStartTripAdapter = new HousesFavoriteTripAdapter(streetsHousesList, activity);

                    tempStreet = Utils.getStreetName(activity, streetsHousesList.get(0).getStreetNameTitle()) + ", ";
                    autoCompleteTextViewFavStreet.setText(Utils.getStreetName(activity, streetsHousesList.get(0).getStreetNameTitle()) + ", ");
                    autoCompleteTextViewFavStreet.setSelection(autoCompleteTextViewFavStreet.getText().length());

                    RvJoiner joiner = new RvJoiner();

                    joiner.add(new JoinableLayout(R.layout.header_street_google));
                    joiner.add(new JoinableAdapter(housesStartTripAdapter));

                    listViewFavGoogleStreets.setAdapter(joiner.getAdapter());

                    if (autoCompleteTextViewFavStreet.getText().toString().length() > 1) {

                        if (housesStartTripAdapter != null && streetsHousesList != null && streetsHousesList.size() > 0) {

                            housesStartTripAdapter.filterSearch(autoCompleteTextViewFavStreet.getText().toString());
                        }
                    }

                    listViewFavGoogleStreets.setVisibility(View.VISIBLE);
                }
            } else {

                ObjectStartClickable(streets);
            }
        }

    }

    /**
     * Saves a street or object without a house number as the pick; rows with no name, a "null"
     * name or a 0.0 coordinate are ignored and leave the previous pick in place.
     */
    private static void ObjectStartClickable(Streets streets) {

        if (streets.getNameStreet() != null
                && !streets.getNameStreet().equals("")
                && !streets.getNameStreet().equals("null")
                && streets.getLatStreet() != 0.0
                && streets.getLngStreet() != 0.0) {

            // Type 2 marks an address with no house number, matching the empty house set below.
            streetType = 2;
            houseLatitude = streets.getLatStreet();
            houseLongitude = streets.getLngStreet();

            selectedAddressToSave = new FavoriteAddress();
            selectedAddressToSave.setFavAddressStreet(streets.getNameStreet());
            selectedAddressToSave.setFavAddressHouse("");
            selectedAddressToSave.setFavAddressType(streetType + "");
            selectedAddressToSave.setFavLatitude(houseLatitude);
            selectedAddressToSave.setFavLongitude(houseLongitude);

            // isSearchHouse is set true after the pick, so further typing filters the house list
            // rather than querying streets.
            isSearchHouse = true;
            tempStreet = streets.getNameStreet();

            autoCompleteTextViewFavStreet.setText(streets.getNameStreet());

            // Makes the next focus loss or back press only hide the list.
            houseSelected = true;
        }
    }

    /**
     * Saves a tapped house row as the pick, with type 1 when the number is not empty or "null" and
     * type 2 otherwise.
     */
    public static void HouseStartClickable(StreetsHouses houses){

        if(houses.getHouseNumber() != null
                && !houses.getHouseNumber().equals("")
                && !houses.getHouseNumber().equals("null")) {

            streetType = 1;
        }
        else {

            streetType = 2;
        }

        houseLatitude = houses.getHouseLat();
        houseLongitude = houses.getHouseLng();

        // A null number becomes "", and "null" substrings are removed, so a "null" number also
        // ends up as "".
        String houseNumber = houses.getHouseNumber() != null ? houses.getHouseNumber().replaceAll("null", "") : "";

        selectedAddressToSave = new FavoriteAddress();
        selectedAddressToSave.setFavAddressStreet(houses.getStreetNameTitle());
        selectedAddressToSave.setFavAddressHouse(houseNumber);
        selectedAddressToSave.setFavAddressType(streetType + "");
        selectedAddressToSave.setFavLatitude(houseLatitude);
        selectedAddressToSave.setFavLongitude(houseLongitude);

        // Set before setText so the field's own change is not taken for typing; the result looks
        // like "street, 12", or "street, " with no number.
        tempStreet = houses.getStreetNameTitle() + ", " + houseNumber;

        autoCompleteTextViewFavStreet.setText(houses.getStreetNameTitle() + ", " + houseNumber);

        houseSelected = true;
    }

    @Override
    public void onBackPressed() {

        // First press after a pick only hides the list. With the list open and no pick, the field
        // is cleared unless it still holds the starting street, in which case the screen closes.
        if(houseSelected){

            listViewFavGoogleStreets.setVisibility(View.GONE);
            houseSelected = false;

        } else if (listViewFavGoogleStreets.getVisibility() == View.VISIBLE) {

            listViewFavGoogleStreets.setVisibility(View.GONE);

            if (!autoCompleteTextViewFavStreet.getText().toString().equals(this.getIntent().getStringExtra("street"))) {

                autoCompleteTextViewFavStreet.setText("");
            } else {

                super.onBackPressed();
            }

        } else {

            super.onBackPressed();
        }
    }

    /**
     * Fetches street suggestions for the current field text and shows them under a header row, or
     * hides the list when nothing comes back.
     */
    private class getStreetsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


                // Clears the previous results before the new request so old rows are not shown
                // while it runs.
                if (listViewFavGoogleStreets != null) listViewFavGoogleStreets.setAdapter(null);
                if (streetStartTripAdapter != null) streetStartTripAdapter = null;
                if (streetsList != null) streetsList.clear();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Language and city default to "1" when the preferences hold none.
            streetsList = JsonClient.getAddressStreet(autoCompleteTextViewFavStreet.getText().toString(), optimalTaxiPreferences.getString(Constants.USER_LANG, "1"), optimalTaxiPreferences.getString(Constants.USER_CITY, "1"), Utils.cityLocale(activity), activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The spinner shown when the query was scheduled is hidden whatever the result.
            relativeLayoutFavProgress.setVisibility(View.GONE);

                if (streetsList != null && streetsList.size() > 0) {

                    streetStartTripAdapter = new StreetFavoriteTripAdapter(streetsList, activity);

                    RvJoiner joiner = new RvJoiner();

                    joiner.add(new JoinableLayout(R.layout.header_street_google));
                    joiner.add(new JoinableAdapter(streetStartTripAdapter));

                    listViewFavGoogleStreets.setAdapter(joiner.getAdapter());
                    listViewFavGoogleStreets.setVisibility(View.VISIBLE);
                } else {

                    listViewFavGoogleStreets.setVisibility(View.GONE);
                }

        }
    }

    /**
     * Sends the current pick as a new favourite address and reports the result code with a toast.
     */
    private class AddFavoriteAddressAsyncTask extends AsyncTask<Void, Void, Void> {

        private String house, houseNumber, note;
        private boolean isHome, isWork;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Field and checkbox values are read here, on the UI thread, so doInBackground uses a
            // snapshot taken at the moment of accept.
            house = floatingEditTextHouse.getText().toString();
            note = floatingEditTextNote.getText().toString();

            // An empty or "null" house number on the pick is sent as "".
            if (selectedAddressToSave.getFavAddressHouse() != null
                    && !selectedAddressToSave.getFavAddressHouse().equals("")
                    && !selectedAddressToSave.getFavAddressHouse().equals("null")) {

                houseNumber = selectedAddressToSave.getFavAddressHouse();
            } else {

                houseNumber = "";
            }

            isHome = mCheckBoxIsHome.isChecked();
            isWork = mCheckBoxIsWork.isChecked();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Coordinates and type are taken from the static fields, which the pick handlers set
            // together with selectedAddressToSave; the city comes from preferences.
            addStatus = JsonClient.addFavoriteAddress(
                    optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    house,
                    selectedAddressToSave.getFavAddressStreet(),
                    houseNumber,
                    "",
                    note,
                    String.valueOf(streetType),
                    optimalTaxiPreferences.getString(Constants.USER_CITY, ""),
                    houseLatitude,
                    houseLongitude,
                    isHome, isWork);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // "1" means added and closes the screen, "-111" means the address already exists, any
            // other code means it was not added, and null is reported as service offline.
            if (addStatus != null) {

                if (addStatus.equals("1")) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_address_add_message), Toast.LENGTH_LONG).show();
                    finish();
                } else if (addStatus.equals("-111")) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_address_add_exist_message), Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_address_not_add_message), Toast.LENGTH_LONG).show();
                }
            } else {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Sends the current pick as an edit of addressId; unlike the add task, the city is the one
     * received in the intent, not the preferred one.
     */
    private class EditFavoriteAddressAsyncTask extends AsyncTask<Void, Void, Void> {

        private String house, houseNumber, note;
        private boolean isHome, isWork;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The snapshot is taken on the UI thread before the request runs, as in the add task.
            house = floatingEditTextHouse.getText().toString();
            note = floatingEditTextNote.getText().toString();

            if (selectedAddressToSave.getFavAddressHouse() != null
                    && !selectedAddressToSave.getFavAddressHouse().equals("")
                    && !selectedAddressToSave.getFavAddressHouse().equals("null")) {

                houseNumber = selectedAddressToSave.getFavAddressHouse();
            } else {

                houseNumber = "";
            }

            isHome = mCheckBoxIsHome.isChecked();
            isWork = mCheckBoxIsWork.isChecked();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // favCityId stays null when the intent has no city extra, and it is sent as it is.
            editStatus = JsonClient.editFavoriteAddress(
                    optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    addressId,
                    house,
                    selectedAddressToSave.getFavAddressStreet(),
                    houseNumber,
                    "",
                    note,
                    String.valueOf(streetType),
                    favCityId,
                    houseLatitude,
                    houseLongitude,
                    isHome, isWork);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Only code "3" means the edit worked and closes the screen; other codes show a
            // not-edited toast, and null is reported as service offline.
            if (editStatus != null) {

                if (editStatus.equals("3")) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_address_edit_message), Toast.LENGTH_LONG).show();
                    finish();
                } else {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_address_not_edit_message), Toast.LENGTH_LONG).show();
                }
            } else {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_service_offline), Toast.LENGTH_LONG).show();
            }
        }
    }
}
