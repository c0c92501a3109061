/*
 * Runs the login form and a reset link against an API address where no server answers, so every
 * call fails to connect. The address is set as a system property before any test builds an
 * activity, and both tests reuse LoginTest's helpers to read the outcome. One test checks that the
 * error message depends on whether the device reports a network; the other checks that a link that
 * cannot be checked is treated as expired.
 */
package fr.lanmevo.rmoi.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fr.lanmevo.rmoi.BuildConfig;
import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.RmoiTest;
import fr.lanmevo.rmoi.authentication.ui.LoginActivity;
import fr.lanmevo.rmoi.authentication.ui.PasswordReinitExpiredActivity;

import stubs.InsurerApiServer;

/**
 * The API can't be reached: the app points at the port of a server that was stopped.
 */
public class NoServerTest extends RmoiTest {

    @BeforeClass
    public static void startApi() throws Exception {
        // The stub is opened only to obtain its URL and is closed at the end of the try block, so
        // that URL points at a port where it no longer answers.
        try (InsurerApiServer stopped = new InsurerApiServer()) {
            System.setProperty(BuildConfig.API_URL_SETTING, stopped.url());
        }
    }

    @AfterClass
    public static void stopApi() {
    }

    @Test
    public void unreachableApiEndsTheLoadingWithAnError() throws Exception {
        // With a network present the connection failure shows default_error; after the active
        // network is cleared the same failure shows connectivity_error.
        assertEquals(text(R.string.default_error), LoginTest.error(LoginTest.login("jean.dupont@example.com", "Rmoi2024!", false)));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(text(R.string.connectivity_error), LoginTest.error(LoginTest.login("jean.dupont@example.com", "Rmoi2024!", false)));
    }

    @Test
    public void failedLinkCheckOpensTheExpiredLinkScreen() throws Exception {
        // Any failure of the link check leads to PasswordReinitExpiredActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://insure-portal.company.example/apps/responsive/#/espaceperso/reinitialisation-mot-de-passe/abc123"));
        Robolectric.buildActivity(LoginActivity.class, link).setup();

        LoginTest.started(PasswordReinitExpiredActivity.class);
    }
}
