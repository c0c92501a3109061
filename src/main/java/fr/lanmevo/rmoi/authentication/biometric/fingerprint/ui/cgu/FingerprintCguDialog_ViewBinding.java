/*
 * Binds FingerprintCguDialog's views: it fills the two button fields, routes the terms switch to
 * onOption, and on unbind clears those fields and the listener.
 */
package fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.cgu;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.lanmevo.rmoi.R;

public class FingerprintCguDialog_ViewBinding implements Unbinder {
  private FingerprintCguDialog target;

  private View cguSwitchView;

  /**
   * Each lookup throws if the layout lacks the view id, so a layout change without the matching id
   * fails at binding time.
   */
  public FingerprintCguDialog_ViewBinding(final FingerprintCguDialog target, View source) {
    this.target = target;

    View view;
    target.acceptButton = Utils.findRequiredViewAsType(source, R.id.positive_button, "field 'acceptButton'", Button.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", Button.class);
    // Kept in a field so unbind can detach the listener later.
    view = Utils.findRequiredView(source, R.id.cgu_switch, "method 'onOption'");
    cguSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onOption(checked);
      }
    });
  }

  @Override
  public void unbind() {
    FingerprintCguDialog target = this.target;
    // A second unbind throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.acceptButton = null;
    target.cancelButton = null;

    ((CompoundButton) cguSwitchView).setOnCheckedChangeListener(null);
    cguSwitchView = null;
  }
}
