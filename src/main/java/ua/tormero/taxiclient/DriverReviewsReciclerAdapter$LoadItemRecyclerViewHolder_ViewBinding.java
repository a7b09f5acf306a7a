/*
 * Binds the single text view of the list's loading row into its holder field and clears it on
 * unbind, using the same lookup and one-time unbind pattern as the review row binding.
 */
package ua.tormero.taxiclient;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DriverReviewsReciclerAdapter$LoadItemRecyclerViewHolder_ViewBinding implements Unbinder {
  private DriverReviewsReciclerAdapter.LoadItemRecyclerViewHolder target;

  @UiThread
  public DriverReviewsReciclerAdapter$LoadItemRecyclerViewHolder_ViewBinding(
      DriverReviewsReciclerAdapter.LoadItemRecyclerViewHolder target, View source) {
    this.target = target;

    // Throws if the loading layout has no textViewLoad or that view is not a TextView.
    target.textViewLoad = Utils.findRequiredViewAsType(source, R.id.textViewLoad, "field 'textViewLoad'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverReviewsReciclerAdapter.LoadItemRecyclerViewHolder target = this.target;
    // A second call throws because the first call set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewLoad = null;
  }
}
