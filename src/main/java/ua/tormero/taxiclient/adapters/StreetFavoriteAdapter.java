/*
 * Lists FavoriteAddress entries as "street, house" rows, each with an icon for home, work or
 * another favorite, and passes a tapped entry to NewStreetStartActivity.FavoriteStreetClickable.
 * The constructor copies the given list twice. walletsList is what is shown, and arraylist stays
 * the full set. filterSearch can therefore clear and refill walletsList from arraylist, leaving
 * the caller's list as it was. Matching uses the same label the row displays.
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
import ua.tormero.taxiclient.activities.NewStreetStartActivity;
import ua.tormero.taxiclient.model.FavoriteAddress;

public class StreetFavoriteAdapter extends RecyclerView.Adapter<StreetFavoriteAdapter.WalletViewHolder> {
    /**
     * Initialized at declaration so the constructor can addAll into it.
     */
    private List<FavoriteAddress> walletsList = new ArrayList<>();
    private Context mainContext;
    private List<FavoriteAddress> arraylist;

    public StreetFavoriteAdapter(List<FavoriteAddress> walletsList, Context mainContext) {
        // Copied rather than kept by reference, so later changes to the caller's list do not reach
        // these rows.
        this.walletsList.addAll(walletsList);
        this.mainContext = mainContext;
        // A second, separate copy that filterSearch reads from and never changes.
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(walletsList);
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.street_item, parent, false);
        return new WalletViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final WalletViewHolder holder, int position) {
        final FavoriteAddress wallet = walletsList.get(position);

        holder.textViewLanguageSubNameNew.setVisibility(View.GONE);
        // The label is "street, house" with every "null" removed from the house part. For example,
        // street "A" and house "null" give "A, ".
        holder.textViewLanguageNameNew.setText(wallet.getFavAddressStreet() + ", " + wallet.getFavAddressHouse().replaceAll("null",""));

        // Home takes precedence over work: an address flagged as both gets the home icon, and one
        // flagged as neither gets a star.
        if (wallet.getIsFavIsHome()) {
            holder.imageViewAddressType.setImageDrawable(mainContext.getResources().getDrawable(R.drawable.ic_home_black_24dp));
        } else if (wallet.getIsFavIsWork()) {
            holder.imageViewAddressType.setImageDrawable(mainContext.getResources().getDrawable(R.drawable.ic_city_blue));
        } else {
            holder.imageViewAddressType.setImageDrawable(mainContext.getResources().getDrawable(R.drawable.ic_star_blue));
        }

        holder.relativeLayoutParentNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewStreetStartActivity.FavoriteStreetClickable(wallet);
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
            textViewLanguageSubNameNew = (TextView) itemView.findViewById(R.id.textViewLanguageSubNameNew);
            imageViewAddressType = (ImageView) itemView.findViewById(R.id.imageViewAddressType);
        }
    }

    public void filterSearch(String filter) {
        // The no-argument toLowerCase uses the default locale. The filter must not be null.
        filter = filter.toLowerCase();
        // Clearing leaves arraylist intact because the two fields are separate lists.
        walletsList.clear();
        if (filter.length() == 0) {
            walletsList.addAll(arraylist);
        } else {
            for (int i = 0; i < arraylist.size(); i++) {
                // The label is rebuilt exactly as in onBindViewHolder, so a query may span the
                // comma; for example, street "Main" with house "5" gives "main, 5", which contains
                // the query "in, 5".
                if ((arraylist.get(i).getFavAddressStreet() + ", " + arraylist.get(i).getFavAddressHouse().replaceAll("null",""))
                        .toLowerCase()
                        .contains(filter)) {
                    walletsList.add(arraylist.get(i));
                }
            }
        }
        // Refreshes the whole list, since any number of rows may have appeared or disappeared.
        notifyDataSetChanged();
    }
}
