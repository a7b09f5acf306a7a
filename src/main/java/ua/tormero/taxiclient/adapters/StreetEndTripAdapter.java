/*
 * Lists Streets results and, for each row, picks both the text and the icon from the city locale
 * and the street type fields, hiding the second text line. A tap hands the entry to
 * NewStreetEndActivity.StartStreetClickable. The list passed in is used directly and the adapter
 * has no filtering of its own, so changes to that list appear once its owner notifies the adapter.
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
import ua.tormero.taxiclient.activities.NewStreetEndActivity;
import ua.tormero.taxiclient.model.Streets;
import ua.tormero.taxiclient.utils.Utils;

public class StreetEndTripAdapter extends RecyclerView.Adapter<StreetEndTripAdapter.WalletViewHolder> {

    private List<Streets> walletsList;
    private Context mainContext;

    public StreetEndTripAdapter(List<Streets> walletsList, Context mainContext) {
        this.walletsList = walletsList;
        this.mainContext = mainContext;
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.street_item, parent, false);
        return new WalletViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final WalletViewHolder holder, int position) {
        final Streets wallet = walletsList.get(position);

        // Only locales "ru" and "uk" may route the name through Utils.getStreetName; any other
        // locale shows getNameStreet unchanged. Within those locales, type 2 and type 3 with
        // Google type "2" keep the raw name. Type 3 with any other Google type, and every other
        // type, use Utils.getStreetName. For example, locale "uk", type 3, Google "1" goes through
        // Utils.getStreetName.
        if (wallet.getCityLocale().equals("ru") || wallet.getCityLocale().equals("uk")) {
            if (wallet.getTypeStreet() == 2) {
                holder.textViewLanguageNameNew.setText(wallet.getNameStreet());
            } else if (wallet.getTypeStreet() == 3) {
                if (wallet.getTypeGoogleStreet().equals("2")) {
                    holder.textViewLanguageNameNew.setText(wallet.getNameStreet());
                } else {
                    holder.textViewLanguageNameNew.setText(Utils.getStreetName(mainContext,wallet.getNameStreet()));
                }
            } else {
                holder.textViewLanguageNameNew.setText(Utils.getStreetName(mainContext,wallet.getNameStreet()));
            }
        } else {
            holder.textViewLanguageNameNew.setText(wallet.getNameStreet());
        }

        holder.textViewLanguageSubNameNew.setVisibility(View.GONE);
        // The icon defaults to ic_account_balance. Type 1, or type 3 with Google type "1",
        // switches it to ic_city_blue; for example, type 3 with Google type "2" keeps the default.
        Drawable res = mainContext.getResources().getDrawable(R.drawable.ic_account_balance_black_24dp);
        if (wallet.getTypeStreet() == 1) {
            res = mainContext.getResources().getDrawable(R.drawable.ic_city_blue);
        }
        if (wallet.getTypeStreet() == 3) {
            if (wallet.getTypeGoogleStreet().equals("1")) {
                res = mainContext.getResources().getDrawable(R.drawable.ic_city_blue);
            }
        }


        // Set on every bind, so a recycled row never keeps the previous street's icon.
        holder.imageViewAddressType.setImageDrawable(res);

        holder.relativeLayoutParentNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the captured wallet, so the tap reports the street bound to this row.
                NewStreetEndActivity.StartStreetClickable(wallet);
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

}
