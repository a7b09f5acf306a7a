/*
 * Draws a horizontal divider drawable under each attached row of a RecyclerView, spanning the
 * list's width inside its left and right padding. The drawable is loaded once in the constructor,
 * and its bounds are reset before each row's draw.
 */
package ua.tormero.taxiclient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DriverReviewsDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public DriverReviewsDividerItemDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.list_divider_driver_reviews);
    }

    /**
     * onDrawOver runs after the rows are drawn, so the dividers are painted on top of the rows,
     * not beneath them.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // A divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height; for example, child bottom 200, margin 8 and height 2
            // give bounds from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
