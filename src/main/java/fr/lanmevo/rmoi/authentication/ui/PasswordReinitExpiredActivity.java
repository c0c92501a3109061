/*
 * Screen for an expired reset link. One button shows the forgotten-password dialog so a new link
 * can be requested. The other only finishes, returning to whichever screen started this one.
 */
package fr.lanmevo.rmoi.authentication.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.authentication.password.ForgottenPasswordDialog;

/**
 * Shown for an expired password-reset link: asks for a new link, or goes back to the login
 * screen that opened it.
 */
public class PasswordReinitExpiredActivity extends AppCompatActivity {

    @BindView(R.id.reinitialiserButton) View reinitialiserButton;
    @BindView(R.id.connecterButton) View connecterButton;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PasswordReinitExpiredActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reinit_expired);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.reinitialiserButton)
    void onClickReinitialiserButton() {
        // Shown under the same tag the login screen uses for its popups, so the fragment manager
        // can find it by that tag.
        ForgottenPasswordDialog.create(null).show(getSupportFragmentManager(), LoginActivity.POPUP_TAG);
    }

    @OnClick(R.id.connecterButton)
    void onClickConnecterButton() {
        finish();
    }
}
