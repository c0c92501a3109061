/*
 * Wires LoginActivity to its layout for ButterKnife. The constructor looks up each view, stores
 * the annotated fields on the activity and attaches click, long-click and editor-action listeners
 * that call the activity's handler methods. Every view that got a listener is also kept here,
 * including views the activity holds no field for, so unbind can detach them. unbind clears the
 * activity's fields and listeners and may run only once.
 */
package fr.lanmevo.rmoi.authentication.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import fr.lanmevo.rmoi.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private LoginActivity target;

  private View loginButtonView;
  private View fingerprintView;
  private View forgetIdView;
  private View forgetPasswordView;
  private View editPasswordView;
  private View versionView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Without an explicit root, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    // findRequiredView fails with the given description when the layout lacks the id, so a missing
    // view is caught at bind time.
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.email = Utils.findRequiredViewAsType(source, R.id.loginIdentifier, "field 'email'", TextInputLayout.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", TextInputLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'onLogin'");
    target.loginButton = view;
    loginButtonView = view;
    // The debouncing listener ignores clicks that come too close after a previous one, so a double
    // tap does not log in twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    target.loginProgress = Utils.findRequiredView(source, R.id.loginProgress, "field 'loginProgress'");
    view = Utils.findRequiredView(source, R.id.fingerprint, "field 'fingerprint' and method 'showFingerprint'");
    target.fingerprint = view;
    fingerprintView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFingerprint();
      }
    });
    target.loginError = Utils.findRequiredViewAsType(source, R.id.loginError, "field 'loginError'", TextView.class);
    target.loginOption = Utils.findRequiredViewAsType(source, R.id.option, "field 'loginOption'", CheckBox.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // This button and the ones after it have no field on the activity; only the reference kept
    // here lets unbind remove their listeners.
    view = Utils.findRequiredView(source, R.id.buttonIdForget, "method 'showForgetId'");
    forgetIdView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showForgetId();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonPasswordForget, "method 'showForgetPassword'");
    forgetPasswordView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showForgetPassword();
      }
    });
    // The cast assumes editPassword is a TextView; the handler's result tells the editor whether
    // the action was consumed.
    view = Utils.findRequiredView(source, R.id.editPassword, "method 'login'");
    editPasswordView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonVersion, "method 'showCompleteVersion'");
    versionView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.showCompleteVersion();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of running on already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.email = null;
    target.password = null;
    target.loginButton = null;
    target.loginProgress = null;
    target.fingerprint = null;
    target.loginError = null;
    target.loginOption = null;
    target.toolbar = null;

    // Removing the listeners drops the anonymous classes that reference the activity, so the views
    // no longer hold it.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    fingerprintView.setOnClickListener(null);
    fingerprintView = null;
    forgetIdView.setOnClickListener(null);
    forgetIdView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    ((TextView) editPasswordView).setOnEditorActionListener(null);
    editPasswordView = null;
    versionView.setOnLongClickListener(null);
    versionView = null;
  }
}
