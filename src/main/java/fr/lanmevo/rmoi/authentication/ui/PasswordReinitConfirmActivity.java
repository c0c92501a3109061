/*
 * Confirmation screen after a password reset, with one button that returns to the login screen.
 */
package fr.lanmevo.rmoi.authentication.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import fr.lanmevo.rmoi.R;

/**
 * Confirms that the password was reset.
 */
public class PasswordReinitConfirmActivity extends AppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PasswordReinitConfirmActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reinit_confirm);
        ButterKnife.bind(this);
    }

    /**
     * Back to the login screen, closing the screens opened above it.
     */
    @OnClick(R.id.connecterButton)
    void onClickConnecterButton() {
        // CLEAR_TOP finishes every activity above an existing LoginActivity in the task, and
        // SINGLE_TOP hands it this intent instead of recreating it; with none in the task, a new
        // one starts.
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Removes this screen even when no LoginActivity lay beneath it and a fresh one was
        // started on top.
        finish();
    }
}
