/*
 * Launcher screen with two buttons: one starts the login activity, the other sends a tracking hit
 * and opens the public insurance site in whatever app handles ACTION_VIEW. A splash-screen view
 * hit is sent on every onResume, so coming back here counts again.
 */
package fr.lanmevo.rmoi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.lanmevo.rmoi.authentication.ui.LoginActivity;

/**
 * The launcher screen: leads to the login screen or to the insurer's public site.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final String DISCOVER_URL = "https://www.company.example/assurances";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SplashScreenActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // This screen is not finished, so pressing back on the login screen returns here.
        findViewById(R.id.buttonConnect).setOnClickListener(view -> LoginActivity.start(this));
        findViewById(R.id.buttonDiscover).setOnClickListener(view -> {
            RmoiApplication.getServiceLocator().getTracker().trackDiscoverInsuranceClick();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DISCOVER_URL)));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        RmoiApplication.getServiceLocator().getTracker().trackSplashScreen();
    }
}
