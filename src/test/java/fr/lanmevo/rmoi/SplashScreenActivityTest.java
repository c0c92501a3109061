/*
 * Drives the splash screen under Robolectric and reads tracking hits from the log through RmoiTest
 * helpers. Started activities are only recorded on the application shadow, not launched. The login
 * check therefore builds LoginActivity itself from the captured intent and inspects its version
 * button.
 */
package fr.lanmevo.rmoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

import fr.lanmevo.rmoi.authentication.ui.LoginActivity;

public class SplashScreenActivityTest extends RmoiTest {

    @Test
    public void launchLeadsToTheLoginScreen() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertTrue(tracked("view splashscreen"));

        splash.findViewById(R.id.buttonConnect).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertTrue(tracked("view connexion"));
        Button version = activity.findViewById(R.id.buttonVersion);
        // Tied to BuildConfig.VERSION_NAME, so this expectation must change with each version
        // bump.
        assertEquals("Version : 1.2.4", version.getText().toString());
        // A long click changes the button's text; only the presence of this substring is asserted.
        version.performLongClick();
        assertTrue(version.getText().toString().contains("integration/21.1.0"));
    }

    @Test
    public void discoverOpensThePublicSiteInTheBrowser() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);

        splash.findViewById(R.id.buttonDiscover).performClick();

        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.company.example/assurances", browser.getDataString());
        // Checked by prefix against messages logged under the ATInternet tag.
        assertTrue(tracked("exit decouvrir_nos_assurances page=splashscreen"));
    }
}
