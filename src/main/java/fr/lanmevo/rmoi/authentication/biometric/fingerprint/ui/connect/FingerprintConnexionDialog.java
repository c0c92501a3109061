/*
 * Shows a dialog that cannot be dismissed by back or outside taps and asks for a fingerprint,
 * mirroring the fingerprint view model's help-text and result streams into one TextView. Observers
 * are attached only between onResume and onPause. The view bindings made in onCreateDialog must
 * exist before any observer fires, and they are released in onDestroy. After a result, a delayed
 * runnable on the TextView hands control to the login view model: it connects after 1.3 s on
 * success and cancels after 1.6 s on failure. A help message reverts to the hint after 1.6 s.
 */
package fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.connect;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.RmoiApplication;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.FingerprintViewModel;
import fr.lanmevo.rmoi.authentication.ui.LoginViewModel;

import java.util.Objects;

public class FingerprintConnexionDialog extends DialogFragment {

    /**
     * How long the success text stays visible before connectBiometric runs.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1300L;
    /**
     * Shared delay, used both to revert a help message to the hint and to cancel after a failed
     * result.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600L;

    @BindView(R.id.fingerprintText) TextView fingerprintText;

    @BindColor(R.color.colorAccent) int colorSuccess;
    @BindColor(R.color.colorError) int colorError;
    @BindColor(R.color.colorHint) int colorHint;

    @BindString(R.string.fingerprint_hint) String hintText;

    private LoginViewModel loginViewModel;

    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is the lifecycle owner; the matching removals in onPause mean updates reach
        // the dialog only while it is resumed.
        getFingerprintViewModel().getResult().observe(this, observerResult);
        getFingerprintViewModel().getHelpText().observe(this, observerHelp);
    }

    @Override
    public void onPause() {
        super.onPause();
        getFingerprintViewModel().getResult().removeObserver(observerResult);
        getFingerprintViewModel().getHelpText().removeObserver(observerHelp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbind throws IllegalStateException on a second call, and unbinder is only set in
        // onCreateDialog, so that must have run first.
        unbinder.unbind();
    }

    /**
     * Quietly does nothing when the view is already unbound or the text is null, since delayed
     * runnables can still reach it after onDestroy.
     */
    private void setFingerprint(int iconResId, String textValue, int textColor) {
       if(fingerprintText != null && textValue != null) {
           fingerprintText.setText(textValue);
           fingerprintText.setTextColor(textColor);
           fingerprintText.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
       }
    }

    /**
     * Resource-id variant; unlike the String overload it assumes fingerprintText is bound.
     */
    private void setFingerprint(int iconResId, int textResId, int textColor) {
        fingerprintText.setText(textResId);
        fingerprintText.setTextColor(textColor);
        fingerprintText.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    private void showNormal() {
        setFingerprint(R.drawable.ic_fingerprint_normal, hintText, colorHint);
    }

    private void showHelp(String helpText) {
        if(helpText == null)
            return;
        // Removing before reposting restarts the timer, so the hint returns 1.6 s after the latest
        // message: messages at 0 s and 1 s bring the hint back at 2.6 s.
        fingerprintText.removeCallbacks(mResetErrorTextRunnable);
        fingerprintText.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
        setFingerprint(R.drawable.ic_fingerprint_error, helpText, colorError);
    }

    /**
     * Null values from the LiveData are ignored.
     */
    private void onResult(Boolean result) {
        if(result == null)
            return;
        // Cancel a pending reset of the help text so it does not overwrite the result
        fingerprintText.removeCallbacks(mResetErrorTextRunnable);
        if(result) {
            // The connect runs on the TextView's handler once the success text has shown for 1.3
            // s.
            fingerprintText.postDelayed(mConnectRunnable, SUCCESS_DELAY_MILLIS);
            setFingerprint(R.drawable.ic_fingerprint_success, R.string.fingerprint_success, colorSuccess);
        } else {
            // No UI change on failure; the dialog closes and login is cancelled 1.6 s later.
            fingerprintText.postDelayed(this::cancelBiometric, ERROR_TIMEOUT_MILLIS);
        }

    }

    private final Runnable mResetErrorTextRunnable = () -> showNormal();

    /**
     * Goes on with the login after the success text has shown, unless "later" was tapped first.
     */
    private final Runnable mConnectRunnable = () -> connectBiometric();

    private final Observer<Boolean> observerResult = result -> onResult(result);

    private final Observer<String> observerHelp = helpText -> showHelp(helpText);

    /**
     * Dismisses first, then tells the shared login view model.
     */
    private void cancelBiometric() {
        dismiss();
        loginViewModel.cancelBiometric();
    }

    private void connectBiometric() {
        dismiss();
        loginViewModel.connectBiometric();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container;
        // requireNonNull throws if the fragment is not attached.
        View view = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.view_fingerprint, null);

        loginViewModel = getLoginViewModel();

        // Fills fingerprintText, the colours and the hint string from the inflated view; the
        // returned Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this, view);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setView(view)
            .setTitle(R.string.fingerprint_title)
            .setNegativeButton(R.string.button_later,
                    (dialogInterface, i) -> {
                        // Drops a pending connect so that tapping during the success delay does
                        // not also log in.
                        fingerprintText.removeCallbacks(mConnectRunnable);
                        cancelBiometric();
                    })
            .show();
        // Together with the next line, the dialog only closes through the negative button or a
        // result.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private LoginViewModel getLoginViewModel() {
        // Activity-scoped, so the same instance is shared with the hosting login screen.
        return RmoiApplication.getServiceLocator().getLoginViewModel(getActivity());
    }

    private FingerprintViewModel getFingerprintViewModel() {
        // Scoped to this fragment.
        return RmoiApplication.getServiceLocator().getFingerprintViewModel(this);
    }
}
