/*
 * Exercises fingerprint login under Robolectric on a device set up in deviceWithFingerprint with
 * fingerprint hardware, one enrolled print and a secure lock screen. Some tests log in with the
 * fingerprint option through LoginTest.login, which leads to the conditions dialog and then the
 * print dialog. Others seed the preferences with an identifier and token, so LoginActivity opens
 * the print dialog at launch. Print results are injected through ShadowFingerprintManager, and
 * delayed UI steps are reached by advancing the main looper's clock. Outcomes are read from the
 * next started activity, the saved preferences and the popup under LoginActivity.POPUP_TAG.
 */
package fr.lanmevo.rmoi.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.RmoiTest;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.cgu.FingerprintCguDialog;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.connect.FingerprintConnexionDialog;
import fr.lanmevo.rmoi.authentication.ui.LoginActivity;
import fr.lanmevo.rmoi.main.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class FingerprintTest extends RmoiTest {
    private static final String JEAN = "jean.dupont@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same file name as ServiceLocator.PREFERENCES, so these reads see what the app saved.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("rmoi", Context.MODE_PRIVATE);
    private ShadowFingerprintManager fingerprints;

    @Before
    public void deviceWithFingerprint() {
        // The shadow decides what this FingerprintManager reports: hardware present and one
        // enrolled print.
        fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    private static DialogFragment popup(LoginActivity activity) {
        // Idling first lets pending fragment transactions and posted dialog shows finish before
        // the lookup; the result is null when no popup is showing.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginActivity.POPUP_TAG);
    }

    private static void after(long millis) {
        // idleFor moves the looper clock forward and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Checks that accept stays disabled until the conditions switch is on, then returns whatever
     * popup replaced the conditions dialog.
     */
    private DialogFragment acceptConditions(LoginActivity activity) {
        DialogFragment cgu = popup(activity);
        assertTrue(cgu instanceof FingerprintCguDialog);
        View accept = cgu.getView().findViewById(R.id.positive_button);
        assertFalse(accept.isEnabled());
        ((CompoundButton) cgu.getView().findViewById(R.id.cgu_switch)).setChecked(true);
        assertTrue(accept.isEnabled());
        accept.performClick();
        return popup(activity);
    }

    /**
     * The third argument asks for the fingerprint option; waitFor polls because the login reply is
     * posted from a background API call.
     */
    private LoginActivity loginWithOption() throws InterruptedException {
        LoginActivity activity = LoginTest.login(JEAN, "Rmoi2024!", true);
        waitFor(() -> popup(activity) != null);
        return activity;
    }

    @Test
    public void recognisedPrintEnablesFingerprintLogin() throws Exception {
        DialogFragment dialog = acceptConditions(loginWithOption());
        assertTrue(dialog instanceof FingerprintConnexionDialog);

        fingerprints.authenticationSucceeds();
        // Advances the clock so work the dialog posts with a delay after success gets to run.
        after(1300);

        LoginTest.started(MainActivity.class);
        assertEquals(JEAN, preferences.getString("identifier", null));
        // The typed password is stored as the token, matching what savedTokenLogsInWithThePrint
        // seeds.
        assertEquals("Rmoi2024!", preferences.getString("token", null));
    }

    @Test
    public void laterOrCancelConnectsWithoutSavingTheToken() throws Exception {
        DialogFragment dialog = acceptConditions(loginWithOption());
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        LoginTest.started(MainActivity.class);

        // A second login in the same test, whose first popup is closed through its cancel button;
        // MainActivity starts again and no token is ever stored.
        popup(loginWithOption()).getView().findViewById(R.id.cancel_button).performClick();
        LoginTest.started(MainActivity.class);
        assertNull(preferences.getString("token", null));
    }

    @Test
    public void printsRemovedBeforeAcceptingLeaveNoUnhandledError() throws Exception {
        List<Throwable> unhandled = new CopyOnWriteArrayList<>();
        // Errors RxJava cannot deliver are collected here instead of crashing the test, and
        // trampoline makes io work run on the calling thread.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            LoginActivity activity = loginWithOption();
            // Prints are removed after the conditions dialog appears but before it is accepted.
            fingerprints.setDefaultFingerprints(0);
            DialogFragment dialog = acceptConditions(activity);
            ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            LoginTest.started(MainActivity.class);
            assertEquals(Collections.emptyList(), unhandled);
        } finally {
            // Resets the plugins in finally so later tests get RxJava's default handlers even when
            // an assertion fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void backKeyLeavesTheConditionsOpen() throws Exception {
        DialogFragment cgu = popup(loginWithOption());
        // Back is expected not to dismiss the conditions dialog.
        cgu.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cgu.isAdded() && cgu.getDialog().isShowing());
    }

    @Test
    public void backKeyLeavesThePrintDialogOpenAndTheLoginLoading() throws Exception {
        LoginActivity activity = loginWithOption();
        DialogFragment dialog = acceptConditions(activity);
        // While the print dialog is open, the login spinner shows and the login button is hidden,
        // and back must change neither.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginProgress).getVisibility());
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded() && dialog.getDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginProgress).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
    }

    @Test
    public void savedTokenLogsInWithThePrint() throws Exception {
        // commit writes synchronously, so the values are in place before LoginActivity reads them.
        preferences.edit().putString("identifier", JEAN).putString("token", "Rmoi2024!").commit();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        DialogFragment dialog = popup(activity);
        assertTrue(dialog instanceof FingerprintConnexionDialog);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fingerprint).getVisibility());
        TextView text = dialog.getDialog().findViewById(R.id.fingerprintText);

        fingerprints.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed print shows this message, and after 1600 ms the dialog is back to its hint.
        assertEquals("Empreinte non reconnue.", text.getText().toString());
        after(1600);
        assertEquals(text(R.string.fingerprint_hint), text.getText().toString());

        fingerprints.authenticationSucceeds();
        after(1300);
        LoginTest.started(MainActivity.class);
    }

    @Test
    public void fatalErrorClosesTheDialogAndAChangedIdentifierIsRefused() throws Exception {
        preferences.edit().putString("identifier", JEAN).putString("token", "Rmoi2024!").commit();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        DialogFragment dialog = popup(activity);

        // The callback the app handed to authenticate is read by reflection so an error can be
        // sent to it directly.
        FingerprintManager.AuthenticationCallback callback =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        // A lockout error closes the dialog after the delay without starting any activity.
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Trop de tentatives.");
        after(1600);
        assertFalse(dialog.isAdded());
        assertNull(nextStarted());

        // Once the typed identifier differs from the saved one, the fingerprint button is refused
        // with error_id_change.
        type(activity, R.id.loginIdentifier, "autre@example.com");
        activity.findViewById(R.id.fingerprint).performClick();
        assertEquals(text(R.string.error_id_change), LoginTest.error(activity));
    }
}
