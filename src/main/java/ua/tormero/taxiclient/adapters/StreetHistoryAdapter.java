/*
 * Shows the user's past trip addresses as one-line "street, house" rows and narrows them by typed
 * text. Tapping a row passes its UserTraveledStreet to
 * NewStreetEndActivity.HistoryStreetClickable. The constructor copies the caller's list into two
 * lists: arraylist keeps the full set, and walletsList holds the rows on screen. filterSearch
 * rebuilds walletsList from arraylist and then refreshes the view.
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
import ua.tormero.taxiclient.activities.NewStreetEndActivity;
import ua.tormero.taxiclient.model.UserTraveledStreet;

public class StreetHistoryAdapter extends RecyclerView.Adapter<StreetHistoryAdapter.WalletViewHolder> {

    /**
     * The rows currently shown; bound positions index into it and filterSearch replaces its
     * contents.
     */
    private List<UserTraveledStreet> walletsList = new ArrayList<>();
    private Context mainContext;
    /**
     * The complete history, filled only in the constructor, and the source for every filter pass.
     */
    private List<UserTraveledStreet> arraylist;

    public StreetHistoryAdapter(List<UserTraveledStreet> walletsList, Context mainContext) {
        this.walletsList.addAll(walletsList);
        this.mainContext = mainContext;
        this.arraylist = new ArrayList<UserTraveledStreet>();
        this.arraylist.addAll(walletsList);
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.street_item, parent, false);
        return new WalletViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WalletViewHolder holder, int position) {

        final UserTraveledStreet wallet = walletsList.get(position);

        // The second text line is hidden so each history row shows just the address.
        holder.textViewLanguageSubNameNew.setVisibility(View.GONE);

        // Strips every "null" from the house number, the same way filterSearch does, so searches
        // match the visible text.
        holder.textViewLanguageNameNew.setText(wallet.getStreetName() + ", " + wallet.getHouseNumber().replaceAll("null",""));

        // Re-attached on each bind since holders are reused; the listener holds this row's entry.
        holder.relativeLayoutParentNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewStreetEndActivity.HistoryStreetClickable(wallet);
            }
        });
    }

    @Override
    public int getItemCount() {
        return walletsList.size();
    }

    /**
     * charText must not be null. Matching is a case-insensitive substring test on "street, house",
     * and empty text brings back all rows. For example, "Lesi, 5null" shows as "Lesi, 5" and
     * matches "i, 5".
     */
    public void filterSearch(String charText){
        charText = charText.toLowerCase();
        walletsList.clear();
        if (charText.length() == 0) {
            // Empty text restores the whole history in its original order.
            walletsList.addAll(arraylist);
        } else {
            for (int i=0; i < arraylist.size(); i++) {
                String streetName = arraylist.get(i).getStreetName()+ ", " + arraylist.get(i).getHouseNumber().replaceAll("null","");
                if (streetName.toLowerCase().contains(charText)) {
                    walletsList.add(arraylist.get(i));
                }
            }
        }
        // The entire list is redrawn, as filtering may change any number of rows.
        notifyDataSetChanged();
    }

    /**
     * Unlike the other street adapters, this holder never touches an image view, so any icon comes
     * only from the street_item layout.
     */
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
