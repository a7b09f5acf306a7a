/*
 * Shows the user's referral promo code and point balance, loaded by one background request when a
 * connection is available, and otherwise shows the no-data card. Taps on the code card copy the
 * code to the clipboard. The info buttons open the referral browser screen, the share button sends
 * a prepared promo text through a chooser, and the my-referral button opens the user's referral
 * list. A successful result with a non-empty referral list is also stored in the static
 * Constants.REFERRAL_CONSTANT.
 */
package ua.tormero.taxiclient.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.material.widget.CircularProgress;
import com.material.widget.PaperButton;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.Referral;
import ua.tormero.taxiclient.utils.Utils;

/**
 * ReferralActivity class implements functional referral
 * shows promoCode, and shows current points user
 */

public class ReferralActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by all instances; initViews reassigns it on every onCreate.
     */
    private static SharedPreferences optimalTaxiPreferences;
    /**
     * Holds the full share text built from the share_text resource, set only when the referral
     * request succeeds.
     */
    private String promoCode;

    private CardView cardViewNoData;
    private CardView cardViewReferral;
    private CircularProgress circularProgressReferral;
    private ImageView imageViewReferral;
    private Intent intentMyReferral;
    private Intent intentWeb;
    private PaperButton paperButtonInfo;
    private PaperButton paperButtonMyReferral;
    private PaperButton paperButtonNoInfo;
    private PaperButton paperButtonShare;
    private Referral referral;
    private TextView textViewPartnerCode;
    private TextView textViewUserPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        toolbarBackNewSettings(R.id.toolbar);
        // Runs before the connection check because both branches change view visibility.
        initViews();

        // Offline path: no request is made, and the progress and image are replaced by the no-data
        // card with sharing hidden.
        if(!Utils.checkConnectionOnClickButton(getApplicationContext())){
            showToast(getResources().getString(R.string.show_message_when_internet_off));
            circularProgressReferral.setVisibility(View.GONE);
            imageViewReferral.setVisibility(View.GONE);
            cardViewNoData.setVisibility(View.VISIBLE);
            paperButtonShare.setVisibility(View.GONE);
        } else {
            new ReferralAsyncTask().execute();
        }
    }

    /**
     * Binds every view and registers this activity as the click listener, so onClick can dispatch
     * on view id.
     */
    private void initViews() {
        cardViewNoData = (CardView) findViewById(R.id.cardViewNoData);
        cardViewReferral = (CardView) findViewById(R.id.cardViewReferral);
        cardViewReferral.setOnClickListener(this);
        paperButtonNoInfo = (PaperButton) findViewById(R.id.paperButtonNoInfo);
        paperButtonNoInfo.setOnClickListener(this);
        circularProgressReferral = (CircularProgress) findViewById(R.id.circularProgressReferral);
        paperButtonShare = (PaperButton) findViewById(R.id.paperButtonShare);
        paperButtonShare.setOnClickListener(this);
        paperButtonMyReferral = (PaperButton) findViewById(R.id.paperButtonMyReferral);
        paperButtonMyReferral.setOnClickListener(this);
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
        textViewPartnerCode = (TextView) findViewById(R.id.textViewPartnerCode);
        textViewUserPoints = (TextView) findViewById(R.id.textViewUserPoints);
        paperButtonInfo = (PaperButton) findViewById(R.id.paperButtonInfo);
        paperButtonInfo.setOnClickListener(this);
        imageViewReferral = (ImageView) findViewById(R.id.imageViewReferral);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paperButtonNoInfo:
                openDetailReferralURL();
                break;
            case R.id.paperButtonInfo:
                openDetailReferralURL();
                break;
            case R.id.paperButtonShare:
                shareApp();
                break;
            case R.id.paperButtonMyReferral:
                intentMyReferral = new Intent(this, UserReferralActivity.class);
                startActivity(intentMyReferral);
                break;
            case R.id.cardViewReferral:
                // Below API 11 only the older text-based clipboard service exists; newer versions
                // store the code as a ClipData item with an empty label.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard =
                            (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(textViewPartnerCode.getText().toString());
                } else {
                    android.content.ClipboardManager clipboard =
                            (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("", textViewPartnerCode.getText().toString());
                    clipboard.setPrimaryClip(clip);
                }
                // The confirmation toast is shown after either clipboard path.
                showToast(getString(R.string.copy_to_clipboard));
                break;
        }
    }

    /**
     * Method to open browser with a detailed referral information
     */

    private void openDetailReferralURL() {
        intentWeb = new Intent(this, BrowserReferralActivity.class);
        startActivity(intentWeb);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shares the referral promo text through a chooser
     */

    private void shareApp() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
        intent.putExtra(android.content.Intent.EXTRA_TEXT,promoCode);
        startActivity(Intent.createChooser(intent,getResources().getString(R.string.sare_from_text)));
    }

    /**
     * Call to create API referral AsyncTask
     */

    private class ReferralAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; missing credentials are sent as empty strings.
            referral = JsonClient.getReferral(optimalTaxiPreferences.getString(Constants.USER_ID,""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD,""));
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // A null result gives the same no-data layout as the offline path and also hides the
            // my-referral button; the early return skips filling the text views.
            if(referral == null) {
                circularProgressReferral.setVisibility(View.GONE);
                imageViewReferral.setVisibility(View.GONE);
                cardViewNoData.setVisibility(View.VISIBLE);
                paperButtonShare.setVisibility(View.GONE);
                paperButtonMyReferral.setVisibility(View.GONE);
                return;
            }
            textViewPartnerCode.setText(referral.getPromoCode());
            // The promo code is passed as a format argument into the share_text resource to build
            // the text shareApp sends.
            promoCode = getResources().getString(R.string.share_text, referral.getPromoCode());
            textViewUserPoints.setText(referral.getUserPoints());
            imageViewReferral.setVisibility(View.VISIBLE);
            cardViewReferral.setVisibility(View.VISIBLE);
            paperButtonShare.setVisibility(View.VISIBLE);
            circularProgressReferral.setVisibility(View.GONE);
            cardViewNoData.setVisibility(View.GONE);
            // The my-referral button appears only when the list has at least one entry, and only
            // then is the referral stored in the process-wide static field, so a result with an
            // empty or null list leaves any earlier stored value unchanged.
            if(referral != null && referral.getUserReferralList() != null && referral.getUserReferralList().size() > 0) {
                paperButtonMyReferral.setVisibility(View.VISIBLE);
                Constants.REFERRAL_CONSTANT = referral;
            } else {
                paperButtonMyReferral.setVisibility(View.GONE);
            }
        }
    }
}
