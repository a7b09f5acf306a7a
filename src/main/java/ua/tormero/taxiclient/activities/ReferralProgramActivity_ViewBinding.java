/*
 * Connects ReferralProgramActivity's annotated fields and handler methods to its layout. The
 * constructor finds each required view in source by id, checks and casts its type, and assigns it
 * to the matching activity field. For views that have handlers, it keeps the view in a field and
 * attaches a debouncing click listener, or a text watcher, that calls the activity method. unbind
 * undoes all of this and can run only once, because the cleared target marks it as done.
 */
package ua.tormero.taxiclient.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ua.tormero.taxiclient.R;

public class ReferralProgramActivity_ViewBinding implements Unbinder
{
    /**
     * Set to null by unbind, which also serves as the flag that blocks a second unbind.
     */
    private ReferralProgramActivity target;

    /**
     * Views that carry listeners are kept so unbind can detach them; the other views are held only
     * through the activity's fields.
     */
    private View view2131297227;
    private View view2131296666;
    private View view2131296523;
    /**
     * Kept because removeTextChangedListener needs the same watcher instance that was added.
     */
    private TextWatcher view2131296523TextWatcher;
    private View view2131296671;
    private View view2131296355;
    private View view2131296371;
    private View view2131296375;
    private View view2131296368;

    @UiThread
    public ReferralProgramActivity_ViewBinding(ReferralProgramActivity target)
    {
        // The window's decor view is used as the search root, so lookups cover the activity's
        // whole layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReferralProgramActivity_ViewBinding(final ReferralProgramActivity target,
                                               View source)
    {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has the wrong type, and
        // the quoted description names the field in that error.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
        target.progressBarReferral = Utils.findRequiredViewAsType(source, R.id.progressBarReferral, "field 'progressBarReferral'", ProgressBar.class);
        target.cardViewNoData = Utils.findRequiredViewAsType(source, R.id.cardViewNoData, "field 'cardViewNoData'", CardView.class);
        target.scrollViewReferral = Utils.findRequiredViewAsType(source, R.id.scrollViewReferral, "field 'scrollViewReferral'", ScrollView.class);
        target.cardViewUserPromoCod = Utils.findRequiredViewAsType(source, R.id.cardViewUserPromoCod, "field 'cardViewUserPromoCod'", CardView.class);
        // The description names both the field and the handler method so a missing view reports
        // what depends on it.
        view = Utils.findRequiredView(source, R.id.textViewPromoCode, "field 'textViewPromoCode' and method 'copyToClipboard'");
        target.textViewPromoCode = Utils.castView(view, R.id.textViewPromoCode, "field 'textViewPromoCode'", TextView.class);
        this.view2131297227 = view;
        // A DebouncingOnClickListener ignores rapid repeated clicks, so copyToClipboard runs once
        // per tap burst.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.copyToClipboard();
            }
        });
        target.textViewUserBonus = Utils.findRequiredViewAsType(source, R.id.textViewUserBonus, "field 'textViewUserBonus'", TextView.class);
        view = Utils.findRequiredView(source, R.id.imageViewQRCode, "field 'imageViewQRCode' and method 'showLargeQRCode'");
        target.imageViewQRCode = Utils.castView(view, R.id.imageViewQRCode, "field 'imageViewQRCode'", ImageView.class);
        this.view2131296666 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.showLargeQRCode();
            }
        });
        target.cardViewFriendPromoCod = Utils.findRequiredViewAsType(source, R.id.cardViewFriendPromoCod, "field 'cardViewFriendPromoCod'", CardView.class);
        view = Utils.findRequiredView(source, R.id.editTextPromoCod, "field 'editTextPromoCod' and method 'onTextChanged'");
        target.editTextPromoCod = Utils.castView(view, R.id.editTextPromoCod, "field 'editTextPromoCod'", EditText.class);
        this.view2131296523 = view;
        // Only onTextChanged is forwarded, matching the TEXT_CHANGED callback the activity asked
        // for, and only the text is passed; the other two callbacks do nothing.
        this.view2131296523TextWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3)
            {
                target.onTextChanged(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3)
            {
            }

            @Override
            public void afterTextChanged(Editable p0)
            {
            }
        };
        ((TextView) view).addTextChangedListener(this.view2131296523TextWatcher);
        // A click on the scan icon forwards to scanQRCode.
        view = Utils.findRequiredView(source, R.id.imageViewScanQRCode, "field 'imageViewScanQRCode' and method 'scanQRCode'");
        target.imageViewScanQRCode = Utils.castView(view, R.id.imageViewScanQRCode, "field 'imageViewScanQRCode'", ImageView.class);
        this.view2131296671 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.scanQRCode();
            }
        });
        target.textViewLabelWarning = Utils.findRequiredViewAsType(source, R.id.textViewLabelWarning, "field 'textViewLabelWarning'", TextView.class);
        target.imageViewWarning = Utils.findRequiredViewAsType(source, R.id.imageViewWarning, "field 'imageViewWarning'", ImageView.class);
        // The add button is cast to TextView, the type declared for the field.
        view = Utils.findRequiredView(source, R.id.buttonAddPromoCod, "field 'buttonAddPromoCod' and method 'addPromoCod'");
        target.buttonAddPromoCod = Utils.castView(view, R.id.buttonAddPromoCod, "field 'buttonAddPromoCod'", TextView.class);
        this.view2131296355 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.addPromoCod();
            }
        });
        // The remaining buttons follow the same pattern of a stored view plus a debounced click
        // forwarding to one activity method.
        view = Utils.findRequiredView(source, R.id.buttonMyReferral, "field 'buttonMyReferral' and method 'showMyReferral'");
        target.buttonMyReferral = Utils.castView(view, R.id.buttonMyReferral, "field 'buttonMyReferral'", TextView.class);
        this.view2131296371 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.showMyReferral();
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonPaperInfo, "field 'buttonPaperInfo' and method 'openDetailReferralURL'");
        target.buttonPaperInfo = Utils.castView(view, R.id.buttonPaperInfo, "field 'buttonPaperInfo'", TextView.class);
        this.view2131296375 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.openDetailReferralURL();
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonInviteFriends, "field 'buttonInviteFriends' and method 'shareApp'");
        target.buttonInviteFriends = Utils.castView(view, R.id.buttonInviteFriends, "field 'buttonInviteFriends'", TextView.class);
        this.view2131296368 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.shareApp();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        ReferralProgramActivity target = this.target;
        // A second call fails fast instead of clearing the same views again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Activity fields are nulled so the views can be released; the activity must not touch
        // them after unbinding.
        target.rootView = null;
        target.progressBarReferral = null;
        target.cardViewNoData = null;
        target.scrollViewReferral = null;
        target.cardViewUserPromoCod = null;
        target.textViewPromoCode = null;
        target.textViewUserBonus = null;
        target.imageViewQRCode = null;
        target.cardViewFriendPromoCod = null;
        target.editTextPromoCod = null;
        target.imageViewScanQRCode = null;
        target.textViewLabelWarning = null;
        target.imageViewWarning = null;
        target.buttonAddPromoCod = null;
        target.buttonMyReferral = null;
        target.buttonPaperInfo = null;
        target.buttonInviteFriends = null;

        // Each listener is detached before its view reference is dropped, so the views no longer
        // point back to the activity.
        this.view2131297227.setOnClickListener(null);
        this.view2131297227 = null;
        this.view2131296666.setOnClickListener(null);
        this.view2131296666 = null;
        ((TextView) this.view2131296523).removeTextChangedListener(this.view2131296523TextWatcher);
        this.view2131296523TextWatcher = null;
        this.view2131296523 = null;
        this.view2131296671.setOnClickListener(null);
        this.view2131296671 = null;
        this.view2131296355.setOnClickListener(null);
        this.view2131296355 = null;
        this.view2131296371.setOnClickListener(null);
        this.view2131296371 = null;
        this.view2131296375.setOnClickListener(null);
        this.view2131296375 = null;
        this.view2131296368.setOnClickListener(null);
        this.view2131296368 = null;
    }
}
