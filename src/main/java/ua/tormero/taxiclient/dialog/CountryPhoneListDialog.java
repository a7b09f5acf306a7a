/*
 * Shows a dialog with no title, a scrollable list of LoginCountry entries and a search box.
 * onCreate builds the RecyclerView with a CountryPhoneAdapter over the list given to the
 * constructor. Every text change in the search box passes the full current text to the adapter's
 * filter. A chosen country reaches LoginFragment through the static selectedItem, which needs no
 * dialog instance.
 */
package ua.tormero.taxiclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;

import java.util.List;

import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.adapters.CountryPhoneAdapter;
import ua.tormero.taxiclient.fragments.LoginFragment;
import ua.tormero.taxiclient.model.LoginCountry;

/**
 * Dialog listing countries with their phone codes, with a search field to filter the list.
 * Uses layout: layout_country_picker_dialog.xml
 */
public class CountryPhoneListDialog extends Dialog{

    private RecyclerView mRvCountryDialog;
    private AppCompatEditText mEdtSearch;
    private AppCompatTextView mTvTitle, mTvNoResult;

    private Context context;

    /**
     * Held from construction until onCreate hands it to the adapter; the dialog itself neither
     * filters nor changes it.
     */
    private List<LoginCountry> countryList;
    private CountryPhoneAdapter countryPhoneAdapter;

    public CountryPhoneListDialog(@NonNull Context context, List<LoginCountry> countryList) {
        super(context);
        this.countryList = countryList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws; this removes
        // the default dialog title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_country_picker_dialog);

        context = getContext();

        mRvCountryDialog = (RecyclerView) findViewById(R.id.country_dialog_rv);
        mEdtSearch          = (AppCompatEditText) findViewById(R.id.search_edt);
        mTvNoResult = (AppCompatTextView) findViewById(R.id.no_result_tv);

        mRvCountryDialog.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter is built on creation, so it sees the list given to the constructor as it
        // stands at that moment.
        countryPhoneAdapter = new CountryPhoneAdapter(context, countryList);

        mRvCountryDialog.setAdapter(countryPhoneAdapter);

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Filtering runs on every keystroke with the whole field text, so clearing the box
            // passes an empty string to the filter.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // filter the list by the typed text
                    countryPhoneAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Static so that a caller holding only a LoginCountry can update LoginFragment's phone code
     * without a reference to this dialog; it does not close the dialog.
     */
    public static void selectedItem(LoginCountry country){

        LoginFragment.changeCountryPhoneCode(country);
    }

}
