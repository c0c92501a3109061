/*
 * Shows a modal dialog that asks for an email and requests a password reset through
 * PasswordViewModel. The email passed to create travels in the fragment arguments and pre-fills
 * the field, and the OK button sends the field text to request. The two LiveData streams decide
 * the outcome. A null on the string stream means success: a Snackbar appears on the activity's
 * coordinator layout and the dialog closes. A non-null text or string resource becomes the field
 * error and the dialog stays open.
 */
package fr.lanmevo.rmoi.authentication.password;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.RmoiApplication;
import fr.lanmevo.rmoi.ServiceLocator;

import java.util.Objects;

public class ForgottenPasswordDialog extends DialogFragment {

    /**
     * Argument key under which create stores the email; onCreateDialog reads it back with an
     * empty-string default.
     */
    public static final String ID = "ID";

    public static ForgottenPasswordDialog create(String email) {
        ForgottenPasswordDialog forgottenPasswordDialog = new ForgottenPasswordDialog();
        Bundle arguments = new Bundle();
        arguments.putString(ID, email);
        forgottenPasswordDialog.setArguments(arguments);
        return forgottenPasswordDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final Activity activity = Objects.requireNonNull(getActivity());
        View view = activity.getLayoutInflater().inflate(R.layout.view_password, null);

        String id = "";
        // Arguments are absent when the dialog is built without create, and then the field starts
        // empty.
        if (this.getArguments() != null) {
            id = this.getArguments().getString(ID, "");
        }

        TextInputLayout editId = Objects.requireNonNull(view.findViewById(R.id.email));
        final EditText editIdText = Objects.requireNonNull(editId.getEditText());
        editIdText.append(id);

        ServiceLocator serviceLocator = RmoiApplication.getServiceLocator();
        final PasswordViewModel viewModel = serviceLocator.getPasswordViewModel(this);
        // Both observers use the fragment as lifecycle owner, so they stop delivering when it is
        // destroyed.
        viewModel.getErrorMessage().observe(this, error -> {
            if(error == null){
                Snackbar.make(activity.findViewById(R.id.coordinatorLayout),R.string.password_sent,BaseTransientBottomBar.LENGTH_LONG).show();
                dismiss();
            }
            else {
                editId.setError(error);
            }
        });
        viewModel.getErrorResMessage().observe(this, error -> {
            if(error != null) {
                editId.setError(getString(error));
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setTitle(R.string.forgotten_password)
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                .setPositiveButton(android.R.string.ok, null)
                .show();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The listener is attached only after show because getButton returns the button only once
        // the dialog is shown. Replacing its click listener keeps the dialog open on OK, so it
        // closes only on a success emission or on Cancel.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(unused -> {
            viewModel.request(editIdText.getText().toString());
            RmoiApplication.getServiceLocator().getTracker().trackForgottenPasswordClick();
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        RmoiApplication.getServiceLocator().getTracker().trackForgottenPasswordScreen();
    }
}
