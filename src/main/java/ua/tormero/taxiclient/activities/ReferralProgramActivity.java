/*
 * Shows the user's referral screen and lets them register a friend's promo code. On creation it
 * checks connectivity and then starts ReferralAsyncTask, which fetches the Referral using the
 * stored user id and password, fills in the promo code and points, and publishes the result in
 * Constants.REFERRAL_CONSTANT. It then chains UserQRCodeAsyncTask, which loads a cached Base64 PNG
 * QR image from preferences or encodes the promo code into a new one and caches it. A friend's
 * code is typed or scanned via IntentIntegrator, with the scan arriving in onActivityResult, and
 * AddPromoCodeAsyncTask submits it and reloads the referral on success. optimalTaxiPreferences,
 * QRBitmap and REFERRAL_CONSTANT are the state shared across these steps.
 */
package ua.tormero.taxiclient.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.model.Referral;
import ua.tormero.taxiclient.utils.Utils;

public class ReferralProgramActivity extends BaseActivity
{
    //Layout
    @BindView(R.id.rootView) RelativeLayout rootView;
    /**
     * Toggled only by showLoadingProgress around the referral fetch.
     */
    @BindView(R.id.progressBarReferral) ProgressBar progressBarReferral;
    /**
     * Made visible only when onCreate finds no connection; nothing hides it again.
     */
    @BindView(R.id.cardViewNoData) CardView cardViewNoData;
    /**
     * Hidden while loading or offline and shown together with buttonInviteFriends by
     * showBonusReferralInfo.
     */
    @BindView(R.id.scrollViewReferral) ScrollView scrollViewReferral;
    @BindView(R.id.cardViewUserPromoCod) CardView cardViewUserPromoCod;
    @BindView(R.id.textViewPromoCode) TextView textViewPromoCode;
    @BindView(R.id.textViewUserBonus) TextView textViewUserBonus;
    @BindView(R.id.imageViewQRCode) ImageView imageViewQRCode;
    @BindView(R.id.cardViewFriendPromoCod) CardView cardViewFriendPromoCod;
    @BindView(R.id.editTextPromoCod) EditText editTextPromoCod;
    @BindView(R.id.imageViewScanQRCode) ImageView imageViewScanQRCode;
    /**
     * This label and imageViewWarning are shown by showWarningMessage and hidden on every edit of
     * editTextPromoCod.
     */
    @BindView(R.id.textViewLabelWarning) TextView textViewLabelWarning;
    @BindView(R.id.imageViewWarning) ImageView imageViewWarning;
    /**
     * Bound as a TextView but used only as a clickable target for addPromoCod.
     */
    @BindView(R.id.buttonAddPromoCod) TextView buttonAddPromoCod;
    @BindView(R.id.buttonMyReferral) TextView buttonMyReferral;
    @BindView(R.id.buttonPaperInfo) TextView buttonPaperInfo;
    @BindView(R.id.buttonInviteFriends) TextView buttonInviteFriends;

    //Preferences
    private SharedPreferences optimalTaxiPreferences;

    /**
     * Written by UserQRCodeAsyncTask and read by showLargeQRCode, so it stays null until that task
     * has produced an image.
     */
    private Bitmap QRBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_referral_program);
        // Binding must follow setContentView so the annotated fields resolve against the inflated
        // layout.
        ButterKnife.bind(this);

        toolbarBackNewSettings(R.id.toolbar);

        // Holds the user id, password and cached QR string that the tasks below read.
        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        // When offline, the no-data card is shown and no fetch is started, so the content stays
        // hidden for the life of this screen.
        if(!Utils.checkConnectionOnClickButton(getApplicationContext()))
        {
            cardViewNoData.setVisibility(View.VISIBLE);
            showBonusReferralInfo(false);
        }
        else
        {
            new ReferralAsyncTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // parseActivityResult gives null for results that are not from the scanner, and those are
        // passed on to super.
        IntentResult scanResult =   IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanResult != null)
        {
            // A scan that returns no contents, such as a cancelled one, leaves the field
            // untouched.
            if(scanResult.getContents() != null)
            {
                // Setting the text also fires onTextChanged, which hides any earlier warning.
                editTextPromoCod.setText(scanResult.getContents());
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Sends one promo code, strings[0], to the server and maps the returned Id to a message.
     */
    private class AddPromoCodeAsyncTask extends AsyncTask<String, Void, JSONObject>
    {
        @Override
        protected JSONObject doInBackground(String... strings)
        {
            // Missing credentials fall back to empty strings rather than null.
            return JsonClient.addPromoCod(optimalTaxiPreferences.getString(Constants.USER_ID,""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD,""),
                        strings[0]);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);

            // A null response ends the task with no feedback to the user.
            if(jsonObject != null)
            {
                try
                {
                    // A response without an integer "Id" throws here; the catch only prints it and
                    // the UI stays unchanged.
                    int id = jsonObject.getInt("Id");

                    // Id 0 is accepted: the field is cleared, a 3500 snackbar is shown and the
                    // referral is fetched again so the new points appear.
                    if(id == 0)
                    {
                        editTextPromoCod.setText("");
                        Utils.showSnackBar(getString(R.string.text_promo_code_add_ok),
                                rootView, (short) 3500);

                        new ReferralAsyncTask().execute();
                    }
                    else if(id == -118)
                    {
                        // -118 selects the already-exists message; every other non-zero Id falls
                        // to the not-found message.
                        showWarningMessage(getString(R.string.text_promo_code_already_exist));
                    }
                    else
                    {
                        showWarningMessage(getString(R.string.text_promo_code_no_exist));
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ReferralAsyncTask extends AsyncTask<Void, Void, Referral>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Content is hidden while the request runs, so stale values are not shown during a
            // reload.
            showLoadingProgress(true);
            showBonusReferralInfo(false);
        }

        @Override
        protected Referral doInBackground(Void... voids)
        {
            return JsonClient.getReferral(optimalTaxiPreferences.getString(Constants.USER_ID,""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD,""));
        }

        @Override
        protected void onPostExecute(Referral referral)
        {
            super.onPostExecute(referral);

            showLoadingProgress(false);
            showBonusReferralInfo(true);

            // Started before the text fields are set and runs on its own; the referral is passed
            // so its promo code can be encoded when nothing is cached.
            new UserQRCodeAsyncTask().execute(referral);

            textViewPromoCode.setText(referral.getPromoCode());
            textViewUserBonus.setText(referral.getUserPoints());

            // Published globally so showMyReferral can later check the referral list without
            // refetching.
            Constants.REFERRAL_CONSTANT = referral;
        }
    }

    private class UserQRCodeAsyncTask extends AsyncTask<Referral, Void, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(Referral... referrals)
        {
            // The cached value is a single-line Base64 PNG written by the else branch below.
            String imageUserQRCode = optimalTaxiPreferences.getString(Constants.USER_QRCODE,"");
            byte[] decodedString = null;

            // A non-empty cache is decoded and used without consulting referrals, so the promo
            // code only affects the image the first time it is built.
            if(imageUserQRCode != null && !imageUserQRCode.isEmpty())
            {
                decodedString = Base64.decode(optimalTaxiPreferences.getString(Constants.USER_QRCODE,""), Base64.DEFAULT);
                QRBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }
            else
            {
                try
                {
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    // Encodes the promo code text as a 400 by 400 pixel QR image.
                    QRBitmap = barcodeEncoder.encodeBitmap(referrals[0].getPromoCode(), BarcodeFormat.QR_CODE, 400, 400);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 85 has no effect on the output.
                    QRBitmap.compress(Bitmap.CompressFormat.PNG, 85, baos);

                    imageUserQRCode = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    // Base64.DEFAULT inserts line breaks; removing spaces, tabs and newlines
                    // stores the image as one unbroken string.
                    imageUserQRCode = imageUserQRCode.replaceAll(" ","").replaceAll("\t","").replaceAll("\n","");

                    SharedPreferences.Editor editor = optimalTaxiPreferences.edit();
                    editor.putString(Constants.USER_QRCODE, imageUserQRCode);
                    // apply() writes in the background, so the cache persists across launches
                    // without blocking this thread.
                    editor.apply();
                }
                catch (Exception e)
                {
                    // On failure nothing is cached and QRBitmap keeps its previous value, so the
                    // next run tries encoding again.
                    e.printStackTrace();
                }
            }

            return QRBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);

            // A null bitmap leaves the image view empty.
            imageViewQRCode.setImageBitmap(bitmap);
        }
    }

    private void showLoadingProgress(boolean enableProgress)
    {
        progressBarReferral.setVisibility(enableProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Controls both the scrollable content and the invite button, which is outside it.
     */
    private void showBonusReferralInfo(boolean enableDriverInfo)
    {
        scrollViewReferral.setVisibility(enableDriverInfo ? View.VISIBLE : View.GONE);
        buttonInviteFriends.setVisibility(enableDriverInfo ? View.VISIBLE : View.GONE);
    }

    private void showWarningMessage(String message)
    {
        textViewLabelWarning.setText(message);
        textViewLabelWarning.setVisibility(View.VISIBLE);
        imageViewWarning.setVisibility(View.VISIBLE);
    }

    private void hideWarningMessage()
    {
        textViewLabelWarning.setVisibility(View.GONE);
        // The icon becomes INVISIBLE while the label becomes GONE, so the icon keeps its space in
        // the layout.
        imageViewWarning.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.imageViewScanQRCode) void scanQRCode()
    {
        // Starts the external scanner activity; its result comes back through onActivityResult.
        final IntentIntegrator integrator = new IntentIntegrator(ReferralProgramActivity.this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt(getString(R.string.text_hint_scan_qr_code));
        // Camera 0 is requested, typically the back camera.
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    @OnClick(R.id.buttonAddPromoCod) void addPromoCod()
    {
        // Only an empty field is rejected; whitespace is sent to the server as is.
        if(editTextPromoCod.getText().toString().isEmpty())
        {
            showWarningMessage(getString(R.string.text_promo_code_no));
        }
        else
        {
            new AddPromoCodeAsyncTask().execute(editTextPromoCod.getText().toString());
        }
    }

    /**
     * Runs on every change, including programmatic ones, to clear the warning as soon as the code
     * is edited.
     */
    @OnTextChanged(value = R.id.editTextPromoCod,
            callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTextChanged(CharSequence charSequence)
    {
        hideWarningMessage();
    }

    @OnClick(R.id.buttonMyReferral) void showMyReferral()
    {
        // A null referral and a null or empty referral list both end in the same snackbar; only a
        // non-empty list opens UserReferralActivity.
        if(Constants.REFERRAL_CONSTANT != null)
        {
            if(Constants.REFERRAL_CONSTANT.getUserReferralList() != null &&
                    Constants.REFERRAL_CONSTANT.getUserReferralList().size() > 0)
            {
                Intent myReferralActivityIntent = new Intent(ReferralProgramActivity.this, UserReferralActivity.class);
                startActivity(myReferralActivityIntent);
            }
            else
            {
                Utils.showSnackBar(getString(R.string.no_referral_message), rootView,
                        (short) 3500);
            }
        }
        else
        {
            Utils.showSnackBar(getString(R.string.no_referral_message), rootView,
                    (short) 3500);
        }
    }

    @OnClick(R.id.buttonInviteFriends) void shareApp()
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  getResources().getString(R.string.app_name));
        // The share text is formatted with whatever the promo code view currently shows, which is
        // empty before the fetch completes.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text, textViewPromoCode.getText().toString()));
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.sare_from_text)));
    }

    @OnClick(R.id.buttonPaperInfo) void openDetailReferralURL()
    {
        Intent browserReferralActivityIntent = new Intent(ReferralProgramActivity.this, BrowserReferralActivity.class);
        startActivity(browserReferralActivityIntent);
    }

    @OnClick(R.id.textViewPromoCode) void copyToClipboard()
    {
        // Below Honeycomb the older text ClipboardManager is used; newer systems get a ClipData
        // with an empty label.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(textViewPromoCode.getText().toString());
        }
        else
        {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("", textViewPromoCode.getText().toString());
            clipboard.setPrimaryClip(clip);
        }

        Utils.showSnackBar(getString(R.string.copy_to_clipboard), rootView, (short) 3500);
    }

    @OnClick(R.id.imageViewQRCode) void showLargeQRCode()
    {
        // Opens a full-screen translucent dialog that back or the close button can dismiss.
        final Dialog nagDialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nagDialog.setCancelable(true);
        nagDialog.setContentView(R.layout.preview_image);
        ImageView ivPreview = (ImageView)nagDialog.findViewById(R.id.iv_preview_image);
        Button buttonClose = (Button) nagDialog.findViewById(R.id.buttonClose);
        // If the QR task has not finished yet, the preview is shown with no image.
        ivPreview.setImageBitmap(QRBitmap);

        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nagDialog.dismiss();
            }
        });
        nagDialog.show();
    }
}
