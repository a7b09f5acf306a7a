/*
 * Connects a CarDetailActivity to the views of its layout. The constructor looks up each view by
 * id, casts it to the field's type and stores it in the activity's fields, and it attaches click
 * listeners that call seven of the activity's methods. The views that carry listeners are kept in
 * this object so that unbind can later detach them. unbind reverses the constructor by nulling
 * every field it set on the activity and removing the listeners, and it may run only once per
 * binding. The activity's view fields are therefore usable only between construction and unbind.
 */
package ua.tormero.taxiclient.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.liuguangqiang.ripplelayout.RippleLayout;
import com.raizlabs.universalfontcomponents.widget.UniversalFontTextView;

import ua.tormero.taxiclient.R;

public class CarDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null and treats a null value as the sign that the
   * bindings were already cleared.
   */
  private CarDetailActivity target;

  /**
   * Views that received a click listener, kept only so unbind can remove those listeners; each is
   * the same object stored in the matching activity field.
   */
  private View cancel1ClickView;
  private View cancel2ClickView;
  private View cancel3ClickView;
  private View myLocationClickView;
  private View menuClickView;
  private View callDriverClickView;
  private View callDispatcherClickView;

  @UiThread
  public CarDetailActivity_ViewBinding(CarDetailActivity target) {
    // Binds against the window's decor view, so any id in the activity's whole view tree can be
    // found. The content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarDetailActivity_ViewBinding(final CarDetailActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming its description string, if the id is absent from the
    // source tree or the view is not of the requested class. So a layout change that drops or
    // retypes one of these views fails at bind time instead of leaving a null field.
    target.mConstraintLayoutWait = Utils.findRequiredViewAsType(source, R.id.constraintLayoutWait, "field 'mConstraintLayoutWait'", ConstraintLayout.class);
    target.mTextViewWaitStatus = Utils.findRequiredViewAsType(source, R.id.textViewWaitStatus, "field 'mTextViewWaitStatus'", TextView.class);
    target.mTextViewWaitTime = Utils.findRequiredViewAsType(source, R.id.textViewWaitTime, "field 'mTextViewWaitTime'", TextView.class);

    target.mTextViewCarInfo = Utils.findRequiredViewAsType(source, R.id.textViewCarInfo, "field 'mTextViewCarInfo'", TextView.class);
    target.mTextViewCarInfoOnTheWay = Utils.findRequiredViewAsType(source, R.id.textViewCarInfoOnTheWay, "field 'mTextViewCarInfoOnTheWay'", TextView.class);
    target.mTextViewCost = Utils.findRequiredViewAsType(source, R.id.textViewCost, "field 'mTextViewCost'", TextView.class);
    target.mTextViewCostOnTheWay = Utils.findRequiredViewAsType(source, R.id.textViewCostOnTheWay, "field 'mTextViewCostOnTheWay'", TextView.class);
    target.mTextViewTimerIdle = Utils.findRequiredViewAsType(source, R.id.textViewTimerIdle, "field 'mTextViewTimerIdle'", TextView.class);
    target.mTextViewPayType = Utils.findRequiredViewAsType(source, R.id.textViewPayType, "field 'mTextViewPayType'", TextView.class);

    // For each click target the view is found once as a plain View, then cast for the field and
    // reused for the listener, so the field and the listener always refer to the same object.
    View view;
    view = Utils.findRequiredView(source, R.id.imageViewCanlel1, "field 'mImageViewCanlel1' and method 'messageCancel1'");
    target.mImageViewCanlel1 = Utils.castView(view, R.id.imageViewCanlel1, "field 'mImageViewCanlel1'", ImageView.class);
    cancel1ClickView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks. The anonymous class captures the
    // final target, so the activity stays reachable from this view until unbind removes the
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messageCancel1();
      }
    });

    view = Utils.findRequiredView(source, R.id.imageViewCanlel2, "field 'mImageViewCanlel2' and method 'messageCancel2'");
    target.mImageViewCanlel2 = Utils.castView(view, R.id.imageViewCanlel2, "field 'mImageViewCanlel2'", ImageView.class);
    cancel2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messageCancel2();
      }
    });

    view = Utils.findRequiredView(source, R.id.imageViewCanlel3, "field 'mImageViewCanlel3' and method 'messageCancel3'");
    target.mImageViewCanlel3 = Utils.castView(view, R.id.imageViewCanlel3, "field 'mImageViewCanlel3'", ImageView.class);
    cancel3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messageCancel3();
      }
    });

    view = Utils.findRequiredView(source, R.id.imageViewMyLocation, "field 'mImageViewMyLocation' and method 'showMyLocation'");
    target.mImageViewMyLocation = Utils.castView(view, R.id.imageViewMyLocation, "field 'mImageViewMyLocation'", ImageView.class);
    myLocationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMyLocation();
      }
    });

    view = Utils.findRequiredView(source, R.id.imageViewMenu, "field 'mImageViewMenu' and method 'callOpenOrCloseDrawer'");
    target.mImageViewMenu = Utils.castView(view, R.id.imageViewMenu, "field 'mImageViewMenu'", ImageView.class);
    menuClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callOpenOrCloseDrawer();
      }
    });

    target.mImageViewPayType = Utils.findRequiredViewAsType(source, R.id.imageViewPayTypeIcon, "field 'mImageViewPayType'", ImageView.class);

    target.mRelativeLayoutViewMessage = Utils.findRequiredViewAsType(source, R.id.relativeLayoutDriverIsLate, "field 'mRelativeLayoutViewMessage'", RelativeLayout.class);
    target.mRelativeLayoutDriverArrived = Utils.findRequiredViewAsType(source, R.id.relativeLayoutDriverArrived, "field 'mRelativeLayoutDriverArrived'", RelativeLayout.class);
    target.mRelativeLayoutDriverPlainWarning = Utils.findRequiredViewAsType(source, R.id.relativeLayoutDriverPlainWarning, "field 'mRelativeLayoutDriverPlainWarning'", RelativeLayout.class);
    target.mRelativeLayoutPayType = Utils.findRequiredViewAsType(source, R.id.relativeLayoutPayType, "field 'mRelativeLayoutPayType'", RelativeLayout.class);
    // Both call buttons are RelativeLayout views, so the cast targets RelativeLayout, and the
    // click listener is set on the layout itself.
    view = Utils.findRequiredView(source, R.id.buttonCallDriver, "field 'mButtonCallDriver' and method 'callDriver'");
    target.mButtonCallDriver = Utils.castView(view, R.id.buttonCallDriver, "field 'mButtonCallDriver'", RelativeLayout.class);
    callDriverClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callDriver();
      }
    });

    view = Utils.findRequiredView(source, R.id.buttonCallDispatcher, "field 'mButtonCallDispatcher' and method 'callDispatcher'");
    target.mButtonCallDispatcher = Utils.castView(view, R.id.buttonCallDispatcher, "field 'mButtonCallDispatcher'", RelativeLayout.class);
    callDispatcherClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callDispatcher();
      }
    });

    target.activity_target = Utils.findRequiredViewAsType(source, R.id.activity_target, "field 'activity_target'", RelativeLayout.class);

    // Both bottom sheets are bound as plain View with no cast, so any view class in the layout is
    // accepted for these ids.
    target.mBottomSheet = Utils.findRequiredView(source, R.id.bottom_sheet_car_detail_wait_new, "field 'mBottomSheet'");
    target.mBottomSheetOnTheWay = Utils.findRequiredView(source, R.id.bottom_sheet_on_the_way, "field 'mBottomSheetOnTheWay'");

    target.mCircularProgressWaitTime = Utils.findRequiredViewAsType(source, R.id.circularProgressWaitTime, "field 'mCircularProgressWaitTime'", ProgressBar.class);
    target.mRatingBarDriver = Utils.findRequiredViewAsType(source, R.id.ratingBarDriver, "field 'mRatingBarDriver'", RatingBar.class);
    target.mDriverReviewsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewDrivaerReviews, "field 'mDriverReviewsRecyclerView'", RecyclerView.class);
    target.rippleLayout = Utils.findRequiredViewAsType(source, R.id.ripple, "field 'rippleLayout'", RippleLayout.class);
    target.universalTextViewStartStreet = Utils.findRequiredViewAsType(source, R.id.universalTextViewStartStreet, "field 'universalTextViewStartStreet'", UniversalFontTextView.class);
    target.universalTextViewEndStreet = Utils.findRequiredViewAsType(source, R.id.universalTextViewEndStreet, "field 'universalTextViewEndStreet'", UniversalFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarDetailActivity target = this.target;
    // A second call finds target null and fails here with a clear message, instead of failing with
    // a NullPointerException on the first field write below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field bound in the constructor stops the activity from holding views after
    // unbind. Any field added to the constructor needs a matching line here.
    target.mConstraintLayoutWait = null;
    target.mTextViewWaitStatus = null;
    target.mTextViewWaitTime = null;
    target.mTextViewCarInfo = null;
    target.mTextViewCarInfoOnTheWay = null;
    target.mTextViewCost = null;
    target.mTextViewCostOnTheWay = null;
    target.mTextViewTimerIdle = null;
    target.mTextViewPayType = null;
    target.mImageViewCanlel1 = null;
    target.mImageViewCanlel2 = null;
    target.mImageViewCanlel3 = null;
    target.mImageViewMyLocation = null;
    target.mImageViewMenu = null;
    target.mImageViewPayType = null;
    target.mRelativeLayoutViewMessage = null;
    target.mRelativeLayoutDriverArrived = null;
    target.mRelativeLayoutDriverPlainWarning = null;
    target.mRelativeLayoutPayType = null;
    target.mButtonCallDriver = null;
    target.mButtonCallDispatcher = null;
    target.activity_target = null;
    target.mBottomSheet = null;
    target.mBottomSheetOnTheWay = null;
    target.mCircularProgressWaitTime = null;
    target.mRatingBarDriver = null;
    target.mDriverReviewsRecyclerView = null;
    target.rippleLayout = null;
    target.universalTextViewStartStreet = null;
    target.universalTextViewEndStreet = null;

    // Removing each listener drops the view's reference to its anonymous class and, through it, to
    // the activity. Each stored view field is then cleared so this binding no longer holds the
    // view either.
    cancel1ClickView.setOnClickListener(null);
    cancel1ClickView = null;
    cancel2ClickView.setOnClickListener(null);
    cancel2ClickView = null;
    cancel3ClickView.setOnClickListener(null);
    cancel3ClickView = null;
    myLocationClickView.setOnClickListener(null);
    myLocationClickView = null;
    menuClickView.setOnClickListener(null);
    menuClickView = null;
    callDriverClickView.setOnClickListener(null);
    callDriverClickView = null;
    callDispatcherClickView.setOnClickListener(null);
    callDispatcherClickView = null;
  }
}
