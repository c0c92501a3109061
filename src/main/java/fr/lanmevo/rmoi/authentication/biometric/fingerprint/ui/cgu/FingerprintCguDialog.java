/*
 * Dialog asking the user to accept the fingerprint terms before fingerprint login is enabled. A
 * switch enables the accept button; accepting dismisses the dialog, starts the fingerprint view
 * model's availability check and asks the login view model to open fingerprint connection, while
 * cancelling tells the login view model to drop biometrics. Views are bound in onCreateView and
 * unbound in onDestroyView, and neither button nor the outside area or back press can close it
 * otherwise.
 */
package fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.cgu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.Unbinder;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.RmoiApplication;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.FingerprintViewModel;
import fr.lanmevo.rmoi.authentication.ui.LoginViewModel;

import java.util.Objects;

public class FingerprintCguDialog extends DialogFragment {

    @BindView(R.id.positive_button)
    Button acceptButton;

    @BindView(R.id.cancel_button)
    Button cancelButton;

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must happen right after inflation, since the click listeners below use the bound
        // buttons.
        View view = inflater.inflate(R.layout.view_cgu_fingerprint, container);
        unbinder = ButterKnife.bind(this, view);

        // The login view model is requested with the activity, the fingerprint one with this
        // dialog.
        LoginViewModel loginViewModel = RmoiApplication.getServiceLocator().getLoginViewModel(getActivity());
        FingerprintViewModel model = RmoiApplication.getServiceLocator().getFingerprintViewModel(this);

        // The dialog closes before the login view model reacts.
        cancelButton.setOnClickListener(unused -> {
            dismiss();
            loginViewModel.cancelBiometric();
        });

        // accept starts background work that is not tied to this dialog, so dismissing first does
        // not cancel it.
        acceptButton.setOnClickListener(unused -> {
            dismiss();
            model.accept();
            loginViewModel.openFingerprintConnexion(null);
        });


        return view;
    }

    /**
     * Accept stays usable only while the terms switch is on.
     */
    @OnCheckedChanged(R.id.cgu_switch)
    void onOption(boolean checked) {
        acceptButton.setEnabled(checked);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the button references and the switch listener; the binder throws if this runs
        // twice.
        unbinder.unbind();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built without content; the fragment's onCreateView supplies its layout.
        Dialog dialog = new AlertDialog.Builder(Objects.requireNonNull(getActivity())).show();
        // Back presses are ignored too, so only its buttons close the dialog.
        setCancelable(false);
        // Touches outside the window do not close it either.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
