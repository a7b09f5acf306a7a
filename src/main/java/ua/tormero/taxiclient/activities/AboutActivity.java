/*
 * Shows the about screen. onCreate sets the layout and toolbar, then initializeViews fills two
 * text views: one with the app name, the other with the installed version name read from the
 * PackageManager. The single button opens the home page string in an external viewer through an
 * ACTION_VIEW intent. It does so only when the connection check in Utils passes; otherwise a long
 * toast is shown.
 */
package ua.tormero.taxiclient.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Button;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.utils.Utils;

/**
 * Этот класс представляет экран о приложении.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private Button buttonFlatOtaxi;
    /**
     * Built anew on each button click, so it only ever holds the last intent sent.
     */
    private Intent intentWeb;
    private TextView textViewAbout;
    private TextView textViewAboutInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutAboutScreen, R.id.navigationViewAboutScreen, false);

        initializeViews();
    }

    /**
     * Инициализация View.
     */
    private void initializeViews() {
        buttonFlatOtaxi = (Button) findViewById(R.id.buttonFlatOtaxi);
        buttonFlatOtaxi.setOnClickListener(this);

        textViewAbout = (TextView) findViewById(R.id.textViewAbout);
        textViewAboutInfo = (TextView) findViewById(R.id.textViewAboutInfo);

        // Starts empty so that, if the package lookup throws, the info text is still formatted,
        // with an empty version in place of the name.
        String versionName = "";
        try {
            // Flags 0 ask for no extra package data; only versionName is read.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        textViewAbout.setText(getString(R.string.textview_title_application_info, getString(R.string.app_name)));
        textViewAboutInfo.setText(getString(R.string.textview_title_about, versionName));
    }

    @Override
    public void onClick(View v) {
        final int buttonFlatOtaxiId = R.id.buttonFlatOtaxi;
        if (v.getId() == buttonFlatOtaxiId) {
            // The network check comes first, so no intent is fired while offline; the toast
            // explains the refusal instead.
            if (!Utils.checkConnectionOnClickButton(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getResources()
                        .getString(R.string.show_message_when_internet_off), Toast.LENGTH_LONG).show();
            } else {
                try {
                    intentWeb = new Intent(Intent.ACTION_VIEW);
                    intentWeb.setData(Uri.parse(getString(R.string.home_page_otaxi)));
                    startActivity(intentWeb);
                } catch (NoSuchMethodError | ActivityNotFoundException e) {
                    Log.d("OptimalTaxi", "User have not open URL from About app screen");
                }
            }
        }
    }
}
