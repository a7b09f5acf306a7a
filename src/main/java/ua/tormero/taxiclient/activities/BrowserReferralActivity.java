/*
 * Opens a JavaScript-enabled WebView on the referral page, adding the stored USER_LANG as a last
 * path segment when one is set. Links followed inside the page load in the same WebView.
 */
package ua.tormero.taxiclient.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;

public class BrowserReferralActivity extends BaseActivity {

    private WebView webViewReferralInfo;
    private SharedPreferences optimalTaxiPreferences;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_referral_info);
        toolbarBackNewSettings(R.id.toolbar);

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        webViewReferralInfo = (WebView) findViewById(R.id.webViewReferralInfo);
        webViewReferralInfo.getSettings().setJavaScriptEnabled(true);
        webViewReferralInfo.setWebViewClient(new WebViewClientAddCard());

        // The language segment is added only when the stored value is neither empty nor the text
        // "null". For example, a stored "2" loads REFERRAL_URL + "/2", while a missing key falls
        // back to the bare REFERRAL_URL.
        if(optimalTaxiPreferences.getString(Constants.USER_LANG, "") != null && !optimalTaxiPreferences.getString(Constants.USER_LANG, "").equals("") && !optimalTaxiPreferences.getString(Constants.USER_LANG, "").equals("null")) {
            webViewReferralInfo.loadUrl(Constants.REFERRAL_URL + "/" + optimalTaxiPreferences.getString(Constants.USER_LANG, "1"));
        }
        else{
            webViewReferralInfo.loadUrl(Constants.REFERRAL_URL);
        }
    }

    private class WebViewClientAddCard extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Delegates to the default WebViewClient handling of certificate errors, which cancels
            // the load.
            super.onReceivedSslError(view, handler, error);
        }
    }
}
