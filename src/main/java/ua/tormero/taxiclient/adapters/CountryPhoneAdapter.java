/*
 * Shows a searchable list of LoginCountry entries in a RecyclerView; each row gives the name with
 * its upper-cased ISO code, the phone code and a flag, and a null entry is drawn as a divider row
 * instead. Tapping a row hands that country to CountryPhoneListDialog.selectedItem. Searching goes
 * through getFilter. CustomFilter keeps the list given to the constructor and matches names
 * against the typed text. Its publishResults then swaps the adapter's mCountries for the result
 * and refreshes, so every later bind, count and click reads the filtered list.
 */
package ua.tormero.taxiclient.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.dialog.CountryPhoneListDialog;
import ua.tormero.taxiclient.model.LoginCountry;
import ua.tormero.taxiclient.utils.Utils;

public class CountryPhoneAdapter extends RecyclerView.Adapter<CountryPhoneAdapter.CountryCodeViewHolder> implements Filterable {

    /**
     * The list currently on screen. It starts as the constructor list and is replaced by each
     * filter result, so binding positions and clicks index into it.
     */
    private List<LoginCountry> mCountries;
    private Context mainContext;

    private CustomFilter mFilter;

    /**
     * Keeps the constructor list for good. It is what CustomFilter searches, so each query starts
     * from every country rather than from the previous result.
     */
    private List<LoginCountry> filteredList;

    public CountryPhoneAdapter(Context mainContext, List<LoginCountry> countries) {
        this.mainContext = mainContext;
        this.mCountries = countries;

        this.filteredList = mCountries ;

    }

    @Override
    public CountryCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_list_view_item, parent, false);
        return new CountryCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CountryCodeViewHolder holder, int position) {
        // The listener captures this index and reads mCountries only when tapped, so the country
        // delivered is whatever sits at that index in the list current at tap time.
        final int adapterPosition = holder.getAdapterPosition();
        holder.setCountry(mCountries.get(adapterPosition));

        holder.rlyMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryPhoneListDialog.selectedItem(mCountries.get(adapterPosition));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mCountries.size();
    }


    @Override
    public Filter getFilter()
    {
        // Built once and then reused; it holds the original list, so repeated searches all start
        // from the full set.
        if(mFilter==null)
        {
            mFilter=new CustomFilter(filteredList, CountryPhoneAdapter.this);
        }

        return mFilter;
    }

    class CountryCodeViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlyMain;

        AppCompatTextView tvName;
        AppCompatTextView tvCode;
        AppCompatImageView imvFlag;

        LinearLayout llyFlagHolder;
        View viewDivider;

        CountryCodeViewHolder(View itemView) {
            super(itemView);

            rlyMain = (RelativeLayout) itemView;

            tvName = rlyMain.findViewById(R.id.country_name_tv);
            tvCode = rlyMain.findViewById(R.id.code_tv);
            imvFlag = rlyMain.findViewById(R.id.flag_imv);

            llyFlagHolder = rlyMain.findViewById(R.id.flag_holder_lly);
            viewDivider = rlyMain.findViewById(R.id.preference_divider_view);
        }

        private void setCountry(LoginCountry country) {
            // A null country turns the row into a divider. Both branches set every visibility
            // because recycled holders may have shown the other kind of row.
            if (country != null) {
                viewDivider.setVisibility(View.GONE);

                tvName.setVisibility(View.VISIBLE);
                tvCode.setVisibility(View.VISIBLE);
                llyFlagHolder.setVisibility(View.VISIBLE);

                // For example, name "Ukraine" with ISO "ua" is formatted through
                // country_name_and_code with "UA" as the second argument.
                String countryName =  tvName.getContext().getString(R.string.country_name_and_code, country.getName(), country.getIso().toUpperCase());
                tvName.setText(countryName);
                tvCode.setText(country.getPhoneCode());
                imvFlag.setImageResource(Utils.getFlagDrawableResId(country));
            } else {
                viewDivider.setVisibility(View.VISIBLE);

                tvName.setVisibility(View.GONE);
                tvCode.setVisibility(View.GONE);
                llyFlagHolder.setVisibility(View.GONE);
            }
        }
    }

    public class CustomFilter extends Filter
    {
        CountryPhoneAdapter adapter;
        List<LoginCountry> filterList;

        public CustomFilter(List<LoginCountry> filterList,CountryPhoneAdapter adapter)
        {
            this.adapter=adapter;
            this.filterList=filterList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results=new FilterResults();

            //EMPTY CONSTRAINT KEEPS THE FULL LIST
            if(constraint != null && constraint.length() > 0)
            {
                //CHANGE TO UPPER
                constraint=constraint.toString().toUpperCase();
                //STORE MATCHING COUNTRIES
                List<LoginCountry> filteredPlayers=new ArrayList<>();

                for (int i=0;i<filterList.size();i++)
                {
                    // Null entries are skipped, so divider rows drop out of any non-empty search.
                    // Matching is a case-insensitive substring test on the name only; for example,
                    // "kr" becomes "KR" and matches "UKRAINE".
                    if(filterList.get(i) != null && filterList.get(i).getName().toUpperCase().contains(constraint))
                    {
                        filteredPlayers.add(filterList.get(i));
                    }
                }

                results.count=filteredPlayers.size();
                results.values=filteredPlayers;
            }else
            {
                // Null or empty text returns the original list object itself, dividers included.
                results.count=filterList.size();
                results.values=filterList;

            }
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Replacing mCountries changes getItemCount and what every later bind and click reads.
            adapter.mCountries=(List<LoginCountry>) results.values;

            //REFRESH
            adapter.notifyDataSetChanged();
        }
    }
}
