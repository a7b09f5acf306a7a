/*
 * Shows saved favourite addresses as one-line "street, house" rows, each with an icon for home,
 * work or another favourite, and narrows them by typed text. The constructor copies the caller's
 * list twice. One copy, arraylist, keeps the full set and is left alone. The other, walletsList,
 * holds the visible rows: filterSearch rebuilds it, and getItemCount and onBindViewHolder read it.
 * Tapping a row passes its FavoriteAddress to the static
 * NewStreetEndActivity.FavoriteStreetClickable.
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

import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.activities.NewStreetEndActivity;
import ua.tormero.taxiclient.model.FavoriteAddress;

public class StreetFavoriteEndAdapter extends RecyclerView.Adapter<StreetFavoriteEndAdapter.WalletViewHolder> {

    /**
     * The visible rows, which may be a filtered subset of arraylist; positions from RecyclerView
     * index into this list, so it must only change together with a notify call.
     */
    private List<FavoriteAddress> walletsList = new ArrayList<>();
    private Context mainContext;
    /**
     * The full unfiltered set, filled once in the constructor; each filterSearch call starts from
     * it, so clearing walletsList never loses entries.
     */
    private List<FavoriteAddress> arraylist;

    public StreetFavoriteEndAdapter(List<FavoriteAddress> walletsList, Context mainContext) {
        // Because the elements are copied into the adapter's own lists, later changes to the
        // caller's list are not shown.
        this.walletsList.addAll(walletsList);
        this.mainContext = mainContext;
        this.arraylist = new ArrayList<FavoriteAddress>();
        this.arraylist.addAll(walletsList);
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.street_item, parent, false);
        return new WalletViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WalletViewHolder holder, int position) {

        final FavoriteAddress wallet = walletsList.get(position);

        // The layout's second text line is hidden for every favourite, so only the combined
        // address line shows.
        holder.textViewLanguageSubNameNew.setVisibility(View.GONE);

        // Removes every "null" from the house text. filterSearch builds the same string, so a
        // search matches exactly what the row shows.
        holder.textViewLanguageNameNew.setText(wallet.getFavAddressStreet() + ", " + wallet.getFavAddressHouse().replaceAll("null",""));

        // Home is checked before work, so an address flagged as both gets the home icon; an
        // address with neither flag gets the star.
        if (wallet.getIsFavIsHome()) {
            holder.imageViewAddressType.setImageDrawable(mainContext.getResources().getDrawable(R.drawable.ic_home_black_24dp));
        } else if (wallet.getIsFavIsWork()) {
            holder.imageViewAddressType.setImageDrawable(mainContext.getResources().getDrawable(R.drawable.ic_city_blue));
        } else {
            holder.imageViewAddressType.setImageDrawable(mainContext.getResources().getDrawable(R.drawable.ic_star_blue));
        }

        // The listener is set again on every bind because holders are recycled; it captures this
        // position's address, not the holder.
        holder.relativeLayoutParentNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewStreetEndActivity.FavoriteStreetClickable(wallet);
            }
        });
    }

    @Override
    public int getItemCount() {
        return walletsList.size();
    }

    /**
     * charText must not be null. Matching is a case-insensitive substring test on "street, house".
     * For example, street "Shevchenka" with house "12null" shows as "Shevchenka, 12" and matches
     * "KA, 1". Empty text restores every row.
     */
    public void filterSearch(String charText){
        charText = charText.toLowerCase();
        walletsList.clear();
        if (charText.length() == 0) {
            // Empty text copies back every saved entry in its original order.
            walletsList.addAll(arraylist);
        } else {
            for (int i=0; i < arraylist.size(); i++) {
                String streetName = arraylist.get(i).getFavAddressStreet() + ", " + arraylist.get(i).getFavAddressHouse().replaceAll("null","");
                if (streetName.toLowerCase().contains(charText)) {
                    walletsList.add(arraylist.get(i));
                }
            }
        }
        // A full refresh is used because the filter can add or drop any number of rows at once.
        notifyDataSetChanged();
    }

    public class WalletViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewLanguageNameNew;
        private LinearLayout relativeLayoutParentNew;
        private TextView textViewLanguageSubNameNew;
        private ImageView imageViewAddressType;

        private WalletViewHolder(View itemView) {
            super(itemView);

            textViewLanguageNameNew = (TextView) itemView.findViewById(R.id.textViewLanguageNameNew);
            relativeLayoutParentNew = (LinearLayout) itemView.findViewById(R.id.relativeLayoutParentNew);
            textViewLanguageSubNameNew = (TextView) itemView.findViewById(R.id.textViewLanguageSubNameNew);
            imageViewAddressType = (ImageView) itemView.findViewById(R.id.imageViewAddressType);
        }
    }
}
