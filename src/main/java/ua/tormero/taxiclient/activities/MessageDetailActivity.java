/*
 * Shows one message's HTML text in a WebView. First, words that look like phone numbers are
 * wrapped in tel: links. Any link tap is handed to an ACTION_VIEW intent instead of loading inside
 * the WebView. The back button sets RESULT_OK and finishes, returning control to the list screen's
 * onActivityResult.
 */
package ua.tormero.taxiclient.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.material.widget.PaperButton;

import java.util.ArrayList;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.model.PhoneMessage;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView webViewMessage;
    private WebSettings settingsWebView;
    private PaperButton paperButtonBack;
    private static final String HTTP_TAG_EQUALS = "http://";
    private static final String HTTPS_TAG_EQUALS = "https://";
    private static final String TEL = "tel:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_detail);

        toolbarBackNewSettings(R.id.toolbar);

        webViewMessage = (WebView) findViewById(R.id.webViewMessage);
        settingsWebView = webViewMessage.getSettings();
        // Sets the WebView's default font size to 16.
        settingsWebView.setDefaultFontSize(16);

        webViewMessage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (url.contains(HTTP_TAG_EQUALS) || url.contains(HTTPS_TAG_EQUALS)) {
                        intent.setData(Uri.parse(url));
                    } else {
                        intent.setData(Uri.parse(url));
                    }
                    startActivity(intent);
                } catch (NoSuchMethodError e) {
                    Log.d("OptimalTaxi", "NoSuchMethodError=" + e);
                } catch (ActivityNotFoundException e) {
                    Log.d("OptimalTaxi", "ActivityNotFoundException=" + e);
                }
                return true;
            }
        });

        paperButtonBack = (PaperButton) findViewById(R.id.paperButtonBack);
        paperButtonBack.setOnClickListener(this);

        // The page is loaded only when the extra is non-null and non-empty; otherwise the WebView
        // stays blank.
        if (getIntent().getStringExtra("message_text") != null
                && !getIntent().getStringExtra("message_text").equals("")) {
            webViewMessage.loadDataWithBaseURL(null,
                    changePhoneNumber(getIntent().getStringExtra("message_text")),
                    "text/html",
                    "UTF-8",
                    null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.paperButtonBack:
                Intent intent = new Intent();
                // The list screen reports the message read whatever the result, so RESULT_OK here
                // only changes its log output.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Splits the text on single spaces and strips commas, dashes, dots and brackets from each
     * word. A word is recorded when the cleaned form fits one of the phone rules below. Each
     * recorded word is then replaced by a link whose href uses the cleaned digits while the
     * visible text keeps the original word.
     */
    private String changePhoneNumber(String phoneNumber) {

        String allText = "";
        String[] allTextMass = phoneNumber.split(" ");

        ArrayList<PhoneMessage> phoneMessageList = new ArrayList<>();
        for (int i = 0; i < allTextMass.length; i++) {
            String withoutCommas = allTextMass[i].replaceAll(",", "");
            String withoutDashes = withoutCommas.replaceAll("-", "");
            String withoutDots = withoutDashes.replaceAll("\\.", "");
            String withoutOpenBrackets = withoutDots.replaceAll("\\(", "");
            String cleaned = withoutOpenBrackets.replaceAll("\\)", "");
            // Country code +38 plus ten digits, e.g. "+38(050)123-45-67" cleans to
            // "+380501234567", which is 13 characters.
            if (cleaned.contains("+38") && cleaned.length() == 13) {
                PhoneMessage phoneMessage = new PhoneMessage();
                phoneMessage.setOriginal(allTextMass[i]);
                phoneMessage.setChanged(cleaned);
                phoneMessageList.add(phoneMessage);
            }
            // +48 followed by nine digits, or +370 followed by eight, both give exactly 12
            // characters.
            if (cleaned.contains("+48") && cleaned.length() == 12) {
                PhoneMessage phoneMessage = new PhoneMessage();
                phoneMessage.setOriginal(allTextMass[i]);
                phoneMessage.setChanged(cleaned);
                phoneMessageList.add(phoneMessage);
            }
            if (cleaned.contains("+370") && cleaned.length() == 12) {
                PhoneMessage phoneMessage = new PhoneMessage();
                phoneMessage.setOriginal(allTextMass[i]);
                phoneMessage.setChanged(cleaned);
                phoneMessageList.add(phoneMessage);
            }
            // Local numbers without a prefix: "050-123-45-67" cleans to "0501234567", 10
            // characters, and must also match the platform phone pattern.
            if ((cleaned.length() == 9 || cleaned.length() == 10)
                    && Patterns.PHONE.matcher(cleaned).matches()) {
                PhoneMessage phoneMessage = new PhoneMessage();
                phoneMessage.setOriginal(allTextMass[i]);
                phoneMessage.setChanged(cleaned);
                phoneMessageList.add(phoneMessage);
            }
        }

        // wrap every recognised phone number into a tel: link
        for (int i = 0; i < allTextMass.length; i++) {
            for (int j = 0; j < phoneMessageList.size(); j++) {
                // The match is on the original word, so once a word is wrapped it no longer equals
                // any original. A word is therefore wrapped at most once, while every other
                // occurrence of the same word is still wrapped.
                if (phoneMessageList.get(j).getOriginal().equals(allTextMass[i])) {
                    allTextMass[i] = "<a href=\"tel:" + phoneMessageList.get(j).getChanged()
                            + "\">" + allTextMass[i] + "</a>";
                }
            }
        }

        for (int i = 0; i < allTextMass.length; i++) {
            // Rejoins with single spaces, so the result starts with a leading space, which HTML
            // rendering collapses. Original runs of several spaces become one.
            allText = allText + ' ' + allTextMass[i];
        }

        return allText;
    }
}
