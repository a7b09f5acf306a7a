/*
 * Binds the three views of a review row (date text, review text and rating bar) into the fields of
 * its holder, and clears them again. The constructor looks up each view by id in the row layout
 * and casts it to the expected type. unbind nulls the fields and can run only once.
 */
package ua.tormero.taxiclient;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DriverReviewsReciclerAdapter$BaseItemRecyclerViewHolder_ViewBinding implements Unbinder {
  private DriverReviewsReciclerAdapter.BaseItemRecyclerViewHolder target;

  @UiThread
  public DriverReviewsReciclerAdapter$BaseItemRecyclerViewHolder_ViewBinding(
      DriverReviewsReciclerAdapter.BaseItemRecyclerViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing from the
    // layout or the view has a different type, so the layout ids and field types must stay in
    // step.
    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.textViewDate, "field 'textViewDate'", TextView.class);
    target.textViewReview = Utils.findRequiredViewAsType(source, R.id.textViewReview, "field 'textViewReview'", TextView.class);
    target.ratingBarReview = Utils.findRequiredViewAsType(source, R.id.ratingBarReview, "field 'ratingBarReview'", AppCompatRatingBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied and the field cleared, so a second unbind finds null and throws instead
    // of running again.
    DriverReviewsReciclerAdapter.BaseItemRecyclerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewDate = null;
    target.textViewReview = null;
    target.ratingBarReview = null;
  }
}
