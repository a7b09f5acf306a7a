/*
 * Lists StreetsHouses entries as rows that display the full name with a home icon, leaving the
 * second text line hidden. Tapping a row forwards its entry to
 * NewStreetStartActivity.HouseStartClickable. filterSearch narrows the rows to full names
 * containing the query, case-insensitively. It searches arraylist, which keeps the constructor
 * list intact, and puts matches in walletsList, which binding and getItemCount read.
 */
package ua.tormero.taxiclient.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.activities.NewStreetStartActivity;
import ua.tormero.taxiclient.model.StreetsHouses;

public class HousesStartTripAdapter extends RecyclerView.Adapter<HousesStartTripAdapter.WalletViewHolder> {

    /**
     * Currently displayed rows; replaced by a new list on every search.
     */
    private List<StreetsHouses> walletsList;
    private Context mainContext;
    /**
     * Shares the constructor list reference and is never reassigned, so it remains the complete
     * set to search.
     */
    private java.util.List<StreetsHouses> arraylist;

    public HousesStartTripAdapter(List<StreetsHouses> walletsList, Context mainContext) {
        this.walletsList = walletsList;
        this.mainContext = mainContext;
        this.arraylist = walletsList;
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.street_item, parent, false);
        return new WalletViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final WalletViewHolder holder, int position) {
        // Kept final for the click listener, tying each tap to the house bound at this position.
        final StreetsHouses wallet = walletsList.get(position);

        holder.textViewLanguageSubNameNew.setVisibility(View.GONE);
        holder.textViewLanguageNameNew.setText(wallet.getFullName());

        holder.imageViewAddressType.setImageDrawable(mainContext.getResources().getDrawable(R.drawable.ic_home_black_24dp));

        holder.relativeLayoutParentNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewStreetStartActivity.HouseStartClickable(wallet);
            }
        });

    }

    @Override
    public int getItemCount() {
        return walletsList.size();
    }

   public class WalletViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewLanguageNameNew, textViewLanguageSubNameNew;
        private LinearLayout relativeLayoutParentNew;
        private ImageView imageViewAddressType;


        private WalletViewHolder(View itemView) {
            super(itemView);
            textViewLanguageNameNew = (TextView) itemView.findViewById(R.id.textViewLanguageNameNew);
            relativeLayoutParentNew = (LinearLayout) itemView.findViewById(R.id.relativeLayoutParentNew);
            imageViewAddressType = (ImageView) itemView.findViewById(R.id.imageViewAddressType);
            textViewLanguageSubNameNew = (TextView) itemView.findViewById(R.id.textViewLanguageSubNameNew);
        }
    }

    public void filterSearch(String charText) {
        // The query must not be null. Lower-casing query and names with the default locale makes
        // matching ignore case: "7C" turns into "7c" and matches "Park 7c".
        charText = charText.toLowerCase(Locale.getDefault());
        // Building a new list instead of clearing matters because walletsList begins as the same
        // object as arraylist, and clearing would empty the source.
        walletsList = new ArrayList<>();
        // An empty query restores all houses.
        if (charText.length() == 0) {
            walletsList.addAll(arraylist);
        } else {
            for (int i = 0; i < arraylist.size(); i++) {
                if (arraylist.get(i).getFullName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    walletsList.add(arraylist.get(i));
                }
            }
        }
        notifyDataSetChanged();

    }

}
