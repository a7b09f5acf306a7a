/*
 * Lists streets near the user as one-line "street, building" rows and narrows them by typed text.
 * Tapping a row passes its GeoStreet to NewStreetStartActivity.NearbyStreetClickable. The
 * constructor keeps two copies of the caller's list: arraylist holds the full result set, and
 * walletsList holds the subset that is visible. filterSearch rebuilds the visible subset and then
 * refreshes the view.
 */
package ua.tormero.taxiclient.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.activities.NewStreetStartActivity;
import ua.tormero.taxiclient.model.GeoStreet;

public class StreetNearbyAdapter extends RecyclerView.Adapter<StreetNearbyAdapter.WalletViewHolder> {

    /**
     * The visible rows; getItemCount and onBindViewHolder read only this list.
     */
    private List<GeoStreet> walletsList = new ArrayList<>();
    private Context mainContext;
    /**
     * The full nearby list, set only in the constructor; each filter starts again from it.
     */
    private List<GeoStreet> arraylist;

    public StreetNearbyAdapter(List<GeoStreet> walletsList, Context mainContext) {
        this.walletsList.addAll(walletsList);
        this.mainContext = mainContext;
        this.arraylist = new ArrayList<GeoStreet>();
        this.arraylist.addAll(walletsList);
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.street_item, parent, false);
        return new WalletViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WalletViewHolder holder, int position) {

        final GeoStreet wallet = walletsList.get(position);

        // The sub-name line is hidden in each row.
        holder.textViewLanguageSubNameNew.setVisibility(View.GONE);

        // Every "null" in the building text is removed. filterSearch builds the identical string.
        holder.textViewLanguageNameNew.setText(wallet.getStreetName() + ", " + wallet.getBuldingStreet().replaceAll("null",""));

        // Set on every bind because holders are recycled; the click handler captures this row's
        // GeoStreet.
        holder.relativeLayoutParentNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewStreetStartActivity.NearbyStreetClickable(wallet);
            }
        });
    }

    @Override
    public int getItemCount() {
        return walletsList.size();
    }

    /**
     * charText must not be null. Empty text restores all rows. Otherwise the test is a
     * case-insensitive substring on "street, building"; for example, "Sadova, 3null" shows as
     * "Sadova, 3" and matches "VA, 3".
     */
    public void filterSearch(String charText){
        charText = charText.toLowerCase();
        walletsList.clear();
        if (charText.length() == 0) {
            // An empty query shows all nearby streets again, in their original order.
            walletsList.addAll(arraylist);
        } else {
            for (int i=0; i < arraylist.size(); i++) {
                String streetName = arraylist.get(i).getStreetName()+ ", " + arraylist.get(i).getBuldingStreet().replaceAll("null","");
                if (streetName.toLowerCase().contains(charText)) {
                    walletsList.add(arraylist.get(i));
                }
            }
        }
        // Refreshes the whole list, since the number of matching rows can change freely.
        notifyDataSetChanged();
    }

    public class WalletViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewLanguageNameNew;
        private LinearLayout relativeLayoutParentNew;
        private TextView textViewLanguageSubNameNew;

        private WalletViewHolder(View itemView) {
            super(itemView);

            textViewLanguageNameNew = (TextView) itemView.findViewById(R.id.textViewLanguageNameNew);
            relativeLayoutParentNew = (LinearLayout) itemView.findViewById(R.id.relativeLayoutParentNew);
            textViewLanguageSubNameNew = (TextView) itemView.findViewById(R.id.textViewLanguageSubNameNew);
        }
    }
}
