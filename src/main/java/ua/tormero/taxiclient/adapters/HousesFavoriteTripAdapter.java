/*
 * Lists StreetsHouses entries as rows showing the full name beside a home icon, with the second
 * text line hidden. A tap on a row sends its entry to EditUserAddressActivity.HouseStartClickable.
 * filterSearch keeps only entries whose full name contains the typed text, ignoring case. It reads
 * from arraylist, the untouched constructor list, and stores the result in walletsList, which
 * drives binding and the item count.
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
import ua.tormero.taxiclient.activities.EditUserAddressActivity;
import ua.tormero.taxiclient.model.StreetsHouses;

public class HousesFavoriteTripAdapter extends RecyclerView.Adapter<HousesFavoriteTripAdapter.WalletViewHolder> {

    /**
     * The rows on screen; filterSearch swaps in a newly built list each time.
     */
    private List<StreetsHouses> walletsList;
    private Context mainContext;
    /**
     * Points at the constructor list and is never reassigned, so every search runs over all
     * houses.
     */
    private java.util.List<StreetsHouses> arraylist;

    public HousesFavoriteTripAdapter(List<StreetsHouses> walletsList, Context mainContext) {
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
        // Made final so the click listener reports the house that belongs to this row.
        final StreetsHouses wallet = walletsList.get(position);

        holder.textViewLanguageSubNameNew.setVisibility(View.GONE);
        holder.textViewLanguageNameNew.setText(wallet.getFullName());

        holder.imageViewAddressType.setImageDrawable(mainContext.getResources().getDrawable(R.drawable.ic_home_black_24dp));

        holder.relativeLayoutParentNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditUserAddressActivity.HouseStartClickable(wallet);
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
        // charText must be non-null. Lower-casing both sides with the default locale makes the
        // match case-blind; for example, "5B" becomes "5b" and matches "Oak 5b".
        charText = charText.toLowerCase(Locale.getDefault());
        // A new list is needed rather than a clear, since at first walletsList and arraylist are
        // the same object and clearing would wipe the source.
        walletsList = new ArrayList<>();
        // An empty query puts every house back.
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
