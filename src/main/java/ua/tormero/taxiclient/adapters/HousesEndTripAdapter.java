/*
 * Lists StreetsHouses entries as rows that show the full name with a home icon and hide the second
 * text line. A tap passes the row's entry to NewStreetEndActivity.HouseStartClickable.
 * filterSearch narrows the rows by a case-insensitive substring of the full name. It always
 * searches arraylist, which keeps the constructor list, while walletsList holds what is shown.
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
import ua.tormero.taxiclient.activities.NewStreetEndActivity;
import ua.tormero.taxiclient.model.StreetsHouses;

public class HousesEndTripAdapter extends RecyclerView.Adapter<HousesEndTripAdapter.WalletViewHolder> {

    /**
     * The rows shown now; each filterSearch replaces it with a new list.
     */
    private List<StreetsHouses> walletsList;
    private Context mainContext;
    /**
     * Same reference as the constructor list and never reassigned, so it stays the full set that
     * filterSearch searches.
     */
    private java.util.List<StreetsHouses> arraylist;

    public HousesEndTripAdapter(List<StreetsHouses> walletsList, Context mainContext) {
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
        // Captured for the click listener, so a tap reports exactly the house bound to this row.
        final StreetsHouses wallet = walletsList.get(position);

        holder.textViewLanguageSubNameNew.setVisibility(View.GONE);
        holder.textViewLanguageNameNew.setText(wallet.getFullName());

        holder.imageViewAddressType.setImageDrawable(mainContext.getResources().getDrawable(R.drawable.ic_home_black_24dp));

        holder.relativeLayoutParentNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewStreetEndActivity.HouseStartClickable(wallet);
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
        // charText must not be null. Both sides are lower-cased with the default locale, so "12A"
        // becomes "12a" and matches a full name like "Main 12a".
        charText = charText.toLowerCase(Locale.getDefault());
        // A fresh list is built instead of clearing, because walletsList starts as the same object
        // as arraylist and clearing it would empty the search source.
        walletsList = new ArrayList<>();
        // Empty text restores every entry from the source list.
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
