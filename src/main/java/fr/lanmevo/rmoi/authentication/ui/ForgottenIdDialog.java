/*
 * Shows an informational dialog about a forgotten identifier with a single OK button that closes
 * it. A screen view is reported to the tracker each time the fragment resumes.
 */
package fr.lanmevo.rmoi.authentication.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.RmoiApplication;

import java.util.Objects;

public class ForgottenIdDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        return new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setMessage(R.string.forgotten_id_message)
                .setTitle(R.string.forgotten_id_title)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking runs on every resume, not only the first display.
        RmoiApplication.getServiceLocator().getTracker().trackForgottenIdScreen();
    }
}
