/*
 * Fills the dialog's annotated fields from an inflated view: the fingerprint TextView, three
 * colours and the hint string. All of these are read once, when the binding is constructed. unbind
 * later clears the view reference and this binding's target.
 */
package fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.connect;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.lanmevo.rmoi.R;

public class FingerprintConnexionDialog_ViewBinding implements Unbinder {
    private FingerprintConnexionDialog target;

    @UiThread
    public FingerprintConnexionDialog_ViewBinding(FingerprintConnexionDialog target, View view) {
        this.target = target;
        // Throws if the id is absent or is not a TextView; the quoted text names the field in that
        // error.
        target.fingerprintText = Utils.findRequiredViewAsType(view,
            R.id.fingerprintText, "field 'fingerprintText'", TextView.class);
        Context context = view.getContext();
        Resources res = context.getResources();
        // noinspection ResourceType
        target.colorSuccess = ContextCompat.getColor(context, R.color.colorAccent);
        // noinspection ResourceType
        target.colorError = ContextCompat.getColor(context, R.color.colorError);
        // noinspection ResourceType
        target.colorHint = ContextCompat.getColor(context, R.color.colorHint);
        target.hintText = res.getString(R.string.fingerprint_hint);
    }

    @Override
    @CallSuper
    public void unbind() {
        FingerprintConnexionDialog target = this.target;
        // A second unbind fails here rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view is cleared; the colour ints and hint string stay in the dialog's fields.
        target.fingerprintText = null;
    }
}
