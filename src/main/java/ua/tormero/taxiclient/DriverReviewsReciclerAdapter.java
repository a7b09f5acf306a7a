/*
 * Feeds a list of driver comments to a RecyclerView using two row kinds chosen per position. A
 * non-null CommentDriver becomes a review row with date, rating and text. A null entry becomes a
 * loading row whose text view gets the click listener passed to the constructor. getItemViewType
 * decides the kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it. setData replaces the list contents in place and rebinds all rows.
 */
package ua.tormero.taxiclient;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import ua.tormero.taxiclient.model.CommentDriver;

public class DriverReviewsReciclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The list is held by reference, not copied, so setData's clear and addAll change the caller's
     * list too.
     */
    private List<CommentDriver> mListCommentDriver;
    private View.OnClickListener mOnClickListener;


    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static int TYPE_BASE = 1;
    public static int TYPE_LOAD = 2;



    public DriverReviewsReciclerAdapter(Context context, List<CommentDriver> listCommentDriver, View.OnClickListener onClickListener)  {
        mListCommentDriver = listCommentDriver;
        mContext = context;
        mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any type other than TYPE_BASE inflates the loading row.
        if (viewType == TYPE_BASE)
        {
            return new BaseItemRecyclerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recicler_view_reviews_item, parent, false));
        }
        else {
            return new LoadItemRecyclerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recicler_view_reviews_load, parent, false));
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // For a loading row this entry is null; it is read before the branch but used only in the
        // review branch.
        CommentDriver commentDriver = mListCommentDriver.get(position);

        if (holder.getItemViewType() == TYPE_BASE)
        {
            BaseItemRecyclerViewHolder baseItemRecyclerViewHolder = (BaseItemRecyclerViewHolder)holder;
            baseItemRecyclerViewHolder.textViewDate.setText(commentDriver.getDate());
            baseItemRecyclerViewHolder.ratingBarReview.setRating(commentDriver.getRating());
            // Indicator mode makes the rating bar display-only, so users cannot change the stars.
            baseItemRecyclerViewHolder.ratingBarReview.setIsIndicator(true);
            baseItemRecyclerViewHolder.textViewReview.setText(commentDriver.getComment());
        }
        else {
            LoadItemRecyclerViewHolder loadItemRecyclerViewHolder = (LoadItemRecyclerViewHolder)holder;
            // The loading row carries no data; binding it only attaches the listener.
            loadItemRecyclerViewHolder.textViewLoad.setOnClickListener(mOnClickListener);
        }

    }

    @Override
    public int getItemCount() {
        return mListCommentDriver.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; for example, with [c1, c2, null], positions 0 and 1
        // are reviews and position 2 is the loading row.
        if (mListCommentDriver.get(position)!= null)
            return  TYPE_BASE;
        else
            return TYPE_LOAD;

    }

    /**
     * Holder for a review row; ButterKnife fills its fields through the matching _ViewBinding
     * class when the holder is constructed.
     */
    class BaseItemRecyclerViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textViewDate)
        TextView textViewDate;

        @BindView(R.id.textViewReview)
        TextView textViewReview;

        @BindView(R.id.ratingBarReview)
        AppCompatRatingBar ratingBarReview;


        BaseItemRecyclerViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    class LoadItemRecyclerViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.textViewLoad)
        TextView textViewLoad;

        LoadItemRecyclerViewHolder(View view){
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    /**
     * Copies the new entries into the held list instead of swapping the reference, then
     * notifyDataSetChanged rebinds every row; a trailing null entry keeps a loading row at the
     * end.
     */
    public void setData(List<CommentDriver> listCommentDriver) {
        mListCommentDriver.clear();
        mListCommentDriver.addAll(listCommentDriver);
        notifyDataSetChanged();
    }
}
