/*
 * Fetches a card-adding page address off the main thread and shows it in an embedded WebView.
 * onCreate opens the shared preferences, configures the WebView, then starts
 * GetAddCardUrlAsyncTask. The task reads the saved user id and password, asks JsonClient for the
 * address and stores it in addCardURL. Back on the main thread, onPostExecute either loads the
 * page and reveals the card, or shows the no-result text. The progress indicator is hidden in
 * every outcome.
 */
package ua.tormero.taxiclient.activities;

import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.material.widget.CircularProgress;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;

/**
 * Этот класс отвечает за добавления карты для оплаты за поездку.
 */
public class AddUserCardActivity extends BaseActivity {

    private CardView cardViewAddCard;
    private CircularProgress circularProgressAddCard;
    private TextView textViewNoResult;
    /**
     * Assigned in onCreate before the task is started, so doInBackground always finds it set.
     */
    private static SharedPreferences optimalTaxiPreferences;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter only after
     * the former returns, so the value is complete when read.
     */
    private String addCardURL;
    private WebView webViewAddCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_card);
        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutCardScreen, R.id.navigationViewCardScreen, false);

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);

        cardViewAddCard = (CardView) findViewById(R.id.cardViewAddCard);

        webViewAddCard = (WebView) findViewById(R.id.webViewAddCard);
        webViewAddCard.getSettings().setJavaScriptEnabled(true);
        webViewAddCard.setWebViewClient(new WebViewClientAddCard());

        circularProgressAddCard = (CircularProgress) findViewById(R.id.circularProgressAddCard);

        textViewNoResult = (TextView) findViewById(R.id.textViewNoResult);

        new GetAddCardUrlAsyncTask().execute();
    }

    /**
     * Этот класс предназначен для загрузки страниц добавления карты и обработки ошибок SSL средствами платформы.
     */
    private class WebViewClientAddCard extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every followed link in this same WebView and returns true, so the system does
            // not hand the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Leaves the decision on an SSL error to the base WebViewClient.
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Этот класс предназначен для получения адреса страницы добавления карты.
     */
    private class GetAddCardUrlAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Missing credentials default to empty strings, which are still passed to JsonClient.
            String userId = optimalTaxiPreferences.getString(Constants.USER_ID, "");
            String userPassword = optimalTaxiPreferences.getString(Constants.USER_PASSWORD, "");
            addCardURL = JsonClient.getUrlForAddUserCard(userId, userPassword);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null address and an empty address lead to the same state: progress and card
            // hidden, no-result text shown.
            if (addCardURL != null) {
                if (!addCardURL.equals("")) {
                    webViewAddCard.loadUrl(addCardURL);

                    circularProgressAddCard.setVisibility(View.GONE);

                    cardViewAddCard.setVisibility(View.VISIBLE);
                    textViewNoResult.setVisibility(View.GONE);
                } else {
                    circularProgressAddCard.setVisibility(View.GONE);
                    cardViewAddCard.setVisibility(View.GONE);

                    textViewNoResult.setVisibility(View.VISIBLE);
                }
            } else {
                circularProgressAddCard.setVisibility(View.GONE);
                cardViewAddCard.setVisibility(View.GONE);

                textViewNoResult.setVisibility(View.VISIBLE);
            }
        }
    }
}
