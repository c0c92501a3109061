/*
 * Drives the login screen end to end under Robolectric against the stub API reached through the
 * shared base test, and checks where each credential outcome leads. Three static helpers are also
 * used by NoServerTest: login fills and submits the form, started waits for the next launched
 * screen and checks its class, and error waits until the form is usable again with its message
 * shown. Each test submits through login and then reads the result through started or error, so
 * checks follow the order in which the app opens screens. Some tests depend on account state that
 * the stub keeps between calls, such as the failed-attempt count.
 */
package fr.lanmevo.rmoi.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.RmoiTest;
import fr.lanmevo.rmoi.authentication.data.AuthenticationRepositoryImpl;
import fr.lanmevo.rmoi.authentication.data.local.AuthenticationLocalServiceImpl;
import fr.lanmevo.rmoi.authentication.domain.AuthenticationInteractor;
import fr.lanmevo.rmoi.authentication.ui.LoginActivity;
import fr.lanmevo.rmoi.authentication.ui.NewPasswordActivity;
import fr.lanmevo.rmoi.authentication.ui.PasswordReinitConfirmActivity;
import fr.lanmevo.rmoi.authentication.ui.PasswordReinitExpiredActivity;
import fr.lanmevo.rmoi.main.AuthData;
import fr.lanmevo.rmoi.main.MainActivity;

public class LoginTest extends RmoiTest {
    /**
     * Identifier that the stub accepts with the password used throughout these tests, so a submit
     * with both leads to the portal.
     */
    private static final String JEAN = "jean.dupont@example.com";

    /**
     * A fresh LoginActivity is built on each call, so calls in one test share only what the app or
     * the stub keeps, never view state. The activity is returned as soon as the button is clicked,
     * without waiting for the answer; callers follow with started or error.
     */
    static LoginActivity login(String identifier, String password, boolean option) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.loginIdentifier, identifier);
        type(activity, R.id.password, password);
        ((android.widget.CheckBox) activity.findViewById(R.id.option)).setChecked(option);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    /**
     * Waits until the shadow application records a started activity, then takes that intent and
     * fails unless its component is the expected class. The intent is returned so the caller can
     * build the next screen from exactly what the app sent.
     */
    static Intent started(Class<?> activity) throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Both conditions must hold: the button visible again marks the end of the request, and
     * waiting on the error alone could read the text before it is set.
     */
    static String error(LoginActivity activity) throws InterruptedException {
        TextView error = activity.findViewById(R.id.loginError);
        waitFor(() -> activity.findViewById(R.id.loginButton).getVisibility() == View.VISIBLE
                && error.getVisibility() == View.VISIBLE);
        return error.getText().toString();
    }

    @Test
    public void passwordLoginOpensThePortalWithTheSessionToken() throws Exception {
        login(JEAN, "Rmoi2024!", false);

        Intent main = started(MainActivity.class);
        // The "DATA_AUTH" extra carries the AuthData that MainActivity needs to open the portal.
        AuthData authData = main.getParcelableExtra("DATA_AUTH");
        assertFalse(authData.token.isEmpty());
        assertFalse(authData.trackerId.isEmpty());
        // MainActivity is built from that same intent, so the loaded URL must embed the token
        // handed over by the login.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        String url = shadowOf((android.webkit.WebView) activity.findViewById(R.id.rmoiwebview)).getLastLoadedUrl();
        assertEquals("https://insure-portal.company.example/apps/responsive/#/accostage?tokeniwr=" + authData.token + "&ctx=appiard", url);
    }

    @Test
    public void emptyFieldSendsNoRequest() throws Exception {
        LoginActivity activity = login(JEAN, "", false);

        assertEquals(text(R.string.login_empty), error(activity));
        // A null next start shows the empty field was caught locally and no screen was opened.
        assertNull(nextStarted());
    }

    @Test
    public void loginErrorsShowTheirMessage() throws Exception {
        assertEquals(text(R.string.error_id_not_exist), error(login("inconnu@example.com", "Rmoi2024!", false)));
        // The same account fails three times in a row; the stub counts failures, so the remaining
        // tries read 2, then 1, and the third failure reports the account as blocked. The test
        // fills the {NB_TENTATIVES} placeholder itself and expects the app to show the same text.
        String paul = "paul.bernard@example.com";
        assertEquals(text(R.string.error_wrong_password_tentatives).replace("{NB_TENTATIVES}", "2"),
                error(login(paul, "faux", false)));
        assertEquals(text(R.string.error_wrong_password_tentatives).replace("{NB_TENTATIVES}", "1"),
                error(login(paul, "faux", false)));
        assertEquals(text(R.string.error_account_blocked), error(login(paul, "faux", false)));
    }

    @Test
    public void checkedOptionRemembersTheIdentifier() throws Exception {
        // With the option checked, the next LoginActivity must open with the identifier already
        // filled in.
        login(JEAN, "Rmoi2024!", true);
        started(MainActivity.class);
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(JEAN, ((TextInputLayout) next.findViewById(R.id.loginIdentifier)).getEditText().getText().toString());

        // AuthenticationLocalServiceImpl is given the "rmoi" preferences file here; disconnect
        // through an interactor built with null for its other dependencies must leave that file
        // empty.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("rmoi", Context.MODE_PRIVATE);
        new AuthenticationInteractor(new AuthenticationRepositoryImpl(new AuthenticationLocalServiceImpl(preferences), null), null)
                .disconnect().blockingAwait();
        assertTrue(preferences.getAll().isEmpty());

        // Logging in again with the option unchecked must still leave the preferences empty, so
        // nothing is stored when the box is off.
        login(JEAN, "Rmoi2024!", false);
        started(MainActivity.class);
        assertTrue(preferences.getAll().isEmpty());
    }

    @Test
    public void temporaryPasswordMustBeChangedBeforeTheConnection() throws Exception {
        // A temporary password leads to NewPasswordActivity instead of the portal.
        LoginActivity loginActivity = login("claire.martin@example.com", "provisoire", false);
        Intent change = started(NewPasswordActivity.class);
        NewPasswordActivity activity = Robolectric.buildActivity(NewPasswordActivity.class, change).setup().get();

        // "Abcdefg1" meets the length, mixed case and digit rules but has no special character, so
        // only the last checkmark stays INVISIBLE and the confirmation field stays disabled.
        type(activity, R.id.password, "Abcdefg1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkmarkLongueur).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkmarkMinMaj).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkmarkChiffre).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.checkmarkCaractereSpecial).getVisibility());
        assertFalse(activity.findViewById(R.id.editConfirmPassword).isEnabled());
        type(activity, R.id.password, "Abcdefg1!");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkmarkCaractereSpecial).getVisibility());
        // The confirmation differs by its last character, so the editor action shows the mismatch
        // error and the continue button stays disabled.
        type(activity, R.id.confirmPassword, "Abcdefg1?");
        ((TextView) activity.findViewById(R.id.editConfirmPassword)).onEditorAction(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmPasswordError).getVisibility());
        assertFalse(activity.findViewById(R.id.continuerButton).isEnabled());
        type(activity, R.id.confirmPassword, "Abcdefg1!");
        activity.findViewById(R.id.continuerButton).performClick();

        // On success the screen finishes with RESULT_OK; Robolectric does not pass that result
        // back on its own, so the test hands it to the login activity, which only then opens
        // MainActivity.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(loginActivity).receiveResult(change, Activity.RESULT_OK, null);
        started(MainActivity.class);
    }

    @Test
    public void forgottenPasswordDialogAsksForAResetLink() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.loginIdentifier, JEAN);
        activity.findViewById(R.id.buttonPasswordForget).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog opens through the fragment manager, so it is found by LoginActivity.POPUP_TAG
        // after the main looper has run.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginActivity.POPUP_TAG);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        TextInputLayout email = alert.findViewById(R.id.email);
        // The dialog is prefilled with the identifier typed on the login form.
        assertEquals(JEAN, email.getEditText().getText().toString());
        assertTrue(tracked("view mot_de_passe_oublie"));

        // Cases are an empty field, an address with no domain, and an unknown address whose
        // message comes from the stub. Each expected message differs from the one before, so the
        // wait cannot pass on the previous case's error.
        String[][] cases = {{"", text(R.string.id_empty)}, {"jean.dupont", text(R.string.error_id_not_exist)},
                {"personne@example.com", "Aucun compte n'est associé à cette adresse e-mail."}};
        for (String[] c : cases) {
            email.getEditText().setText(c[0]);
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> c[1].equals(String.valueOf(email.getError())));
            assertEquals(c[1], String.valueOf(email.getError()));
        }
        assertTrue(tracked("touch mot_de_passe_oublie_envoyer page=connexion"));

        // A valid address closes the dialog, shows the confirmation snackbar, and leaves a reset
        // link in the stub's mailbox for that account.
        email.getEditText().setText(JEAN);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !alert.isShowing());
        assertFalse(alert.isShowing());
        assertTrue(shows(activity.findViewById(R.id.coordinatorLayout), text(R.string.password_sent)));
        assertTrue(api.mailTo(JEAN).contains("reinitialisation-mot-de-passe/"));
    }

    @Test
    public void forgottenIdentifierDialogInforms() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.buttonIdForget).performClick();
        ShadowLooper.idleMainLooper();

        // The forgotten identifier dialog uses the same POPUP_TAG as the password dialog.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginActivity.POPUP_TAG);
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(tracked("view identifiant_oublie"));
    }

    @Test
    public void resetLinkLeadsToANewPassword() throws Exception {
        String paul = "paul.bernard@example.com";
        // The reset link is requested straight from the stub with a PUT; 204 means it was accepted
        // and mailed.
        HttpURLConnection request = (HttpURLConnection) new URL(api.url()
                + "authentification/demande-lien-reinitialisation?email=" + paul).openConnection();
        request.setRequestMethod("PUT");
        assertEquals(204, request.getResponseCode());
        // The mailed link is opened as a VIEW intent on LoginActivity, as tapping it would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(api.mailTo(paul)));
        Robolectric.buildActivity(LoginActivity.class, link).create();
        // The link check runs in the background: the screen is not held while the API answers.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        NewPasswordActivity activity = Robolectric.buildActivity(NewPasswordActivity.class, started(NewPasswordActivity.class)).setup().get();
        type(activity, R.id.password, "Nouveau#2025");
        type(activity, R.id.confirmPassword, "Nouveau#2025");
        activity.findViewById(R.id.continuerButton).performClick();
        // The confirmation screen's connect button must lead back to LoginActivity.
        Robolectric.buildActivity(PasswordReinitConfirmActivity.class, started(PasswordReinitConfirmActivity.class))
                .setup().get().findViewById(R.id.connecterButton).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Opening the same link a second time leads to the expired screen, so a link works once;
        // the new password then logs in.
        Robolectric.buildActivity(LoginActivity.class, link).setup();
        started(PasswordReinitExpiredActivity.class);
        login(paul, "Nouveau#2025", false);
        started(MainActivity.class);
    }
}
