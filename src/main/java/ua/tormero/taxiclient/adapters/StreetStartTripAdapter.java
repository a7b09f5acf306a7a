/*
 * Lists street search results for picking a trip's start point, with an icon and no filtering.
 * Tapping a row passes its Streets entry to NewStreetStartActivity.StartStreetClickable. The
 * caller's list is kept by reference, so changes to it need a notify call here. Each bind chooses
 * between the stored street name and Utils.getStreetName using the city locale and the street
 * type, then picks the icon from the type and the Google type.
 */
package ua.tormero.taxiclient.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.activities.NewStreetStartActivity;
import ua.tormero.taxiclient.model.Streets;
import ua.tormero.taxiclient.utils.Utils;

public class StreetStartTripAdapter extends RecyclerView.Adapter<StreetStartTripAdapter.WalletViewHolder> {

    /**
     * Not copied: this is the caller's list, read directly by getItemCount and onBindViewHolder.
     */
    private List<Streets> walletsList;
    private Context mainContext;

    public StreetStartTripAdapter(List<Streets> walletsList, Context mainContext) {
        this.walletsList = walletsList;
        this.mainContext = mainContext;
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.street_item, parent, false);
        return new WalletViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WalletViewHolder holder, int position) {

        final Streets wallet = walletsList.get(position);

        // The city locale must be non-null. For a locale other than "ru" or "uk" the stored name
        // is shown. For those two locales, type 2 and type 3 with Google type "2" stay raw, and
        // everything else goes through Utils.getStreetName. Example: locale "ru", type 1 uses
        // Utils.getStreetName.
        if((!wallet.getCityLocale().equals("ru"))&&(!wallet.getCityLocale().equals("uk"))){
            holder.textViewLanguageNameNew.setText(wallet.getNameStreet());
        } else {
            if(wallet.getTypeStreet() == 2) {
                holder.textViewLanguageNameNew.setText(wallet.getNameStreet());
            } else {
                if(wallet.getTypeStreet() == 3){
                    // A type 3 street must have a non-null Google type here, because equals is
                    // called on it.
                    if(wallet.getTypeGoogleStreet().equals("2")){
                        holder.textViewLanguageNameNew.setText(wallet.getNameStreet());
                    } else {
                        holder.textViewLanguageNameNew.setText(Utils.getStreetName(mainContext,wallet.getNameStreet()));
                    }
                } else {
                    holder.textViewLanguageNameNew.setText(Utils.getStreetName(mainContext, wallet.getNameStreet()));
                }
            }
        }

        holder.textViewLanguageSubNameNew.setVisibility(View.GONE);

        // This icon stays unless the type is 1, or the type is 3 with Google type "1", which both
        // switch to the city icon.
        Drawable drawable = mainContext.getResources().getDrawable(R.drawable.ic_account_balance_black_24dp);

        if(wallet.getTypeStreet() == 1){
            drawable = mainContext.getResources().getDrawable(R.drawable.ic_city_blue);
        }
        if(wallet.getTypeStreet() == 3) {
            if (wallet.getTypeGoogleStreet().equals("1")) {
                drawable = mainContext.getResources().getDrawable(R.drawable.ic_city_blue);
            }
        }

        holder.imageViewAddressType.setImageDrawable(drawable);

        // Re-set on every bind for recycled holders; the listener captures this position's Streets
        // object.
        holder.relativeLayoutParentNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewStreetStartActivity.StartStreetClickable(wallet);
            }
        });
    }

    @Override
    public int getItemCount() {
        return walletsList.size();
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
            imageViewAddressType = (ImageView) itemView.findViewById(R.id.imageViewAddressType);
            textViewLanguageSubNameNew = (TextView) itemView.findViewById(R.id.textViewLanguageSubNameNew);
        }
    }
}
