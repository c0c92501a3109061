/*
 * Wires a NewPasswordActivity to its layout. The constructor looks up each required view, stores
 * it in the activity's fields, and attaches listeners that forward editor actions, text changes,
 * touches and clicks to activity methods. Views that carry listeners are also kept here, so unbind
 * can detach exactly those listeners and clear the activity's fields. The constructor must run
 * once the layout is in place, and unbind may run only once per binding.
 */
package fr.lanmevo.rmoi.authentication.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import fr.lanmevo.rmoi.R;

public class NewPasswordActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
     */
    private NewPasswordActivity target;

    /**
     * Views that received listeners are kept here alongside their watchers. The activity's own
     * fields are nulled before the listeners are removed, and a watcher can only be removed with
     * the same instance that was added.
     */
    private View editPasswordView;
    private TextWatcher editPasswordViewTextWatcher;
    private View editConfirmPasswordView;
    private TextWatcher editConfirmPasswordViewTextWatcher;
    private View continuerButtonView;
    private View backgroundView;

    /**
     * Looks views up from the window's decor view, so the activity's content must already be set;
     * otherwise the first required lookup fails.
     */
    public NewPasswordActivity_ViewBinding(NewPasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public NewPasswordActivity_ViewBinding(final NewPasswordActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an error quoting the description string when the id is
        // absent or the view has another type. A layout change therefore surfaces here rather than
        // later as a null field.
        target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", TextInputLayout.class);
        // The password field is fetched once as a plain View and then cast, because it serves both
        // as an activity field and as the source of three listeners.
        view = Utils.findRequiredView(source, R.id.editPassword, "field 'editPassword', method 'changePassword', method 'onPasswordChanged', and method 'onPasswordEyeClick'");
        target.editPassword = Utils.castView(view, R.id.editPassword, "field 'editPassword'", TextInputEditText.class);
        // The value returned by changePassword becomes the editor action result, so returning true
        // marks the keyboard action as handled.
        editPasswordView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
                return target.changePassword();
            }
        });
        // Only onTextChanged forwards to the activity; the other two callbacks are empty. The
        // watcher is stored so unbind can remove this very instance.
        editPasswordViewTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onPasswordChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(editPasswordViewTextWatcher);
        // The touch result comes from onPasswordEyeClick: true consumes the touch event, false
        // lets the field handle it as usual.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onPasswordEyeClick();
            }
        });
        target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirmPassword, "field 'confirmPassword'", TextInputLayout.class);
        // Same wiring as the password field, except that the editor action and text change go to
        // the confirmation methods. Touches reach the same argument-less onPasswordEyeClick, so
        // that method cannot tell from its arguments which field was touched.
        view = Utils.findRequiredView(source, R.id.editConfirmPassword, "field 'editConfirmPassword', method 'changeConfirmPassword', method 'onConfirmPasswordChanged', and method 'onPasswordEyeClick'");
        target.editConfirmPassword = Utils.castView(view, R.id.editConfirmPassword, "field 'editConfirmPassword'", TextInputEditText.class);
        editConfirmPasswordView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
                return target.changeConfirmPassword();
            }
        });
        editConfirmPasswordViewTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onConfirmPasswordChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(editConfirmPasswordViewTextWatcher);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onPasswordEyeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.continuerButton, "field 'continuerButton' and method 'onClickContinuerButton'");
        target.continuerButton = view;
        continuerButtonView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // runs onClickContinuerButton once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickContinuerButton();
            }
        });
        // loginProgress is bound as a plain View, so any view type in the layout fits this field.
        target.loginProgress = Utils.findRequiredView(source, R.id.loginProgress, "field 'loginProgress'");
        target.loginError = Utils.findRequiredViewAsType(source, R.id.loginError, "field 'loginError'", TextView.class);
        target.confirmPasswordError = Utils.findRequiredViewAsType(source, R.id.confirmPasswordError, "field 'confirmPasswordError'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.checkmarkLongueur = Utils.findRequiredViewAsType(source, R.id.checkmarkLongueur, "field 'checkmarkLongueur'", ImageView.class);
        target.checkmarkMinMaj = Utils.findRequiredViewAsType(source, R.id.checkmarkMinMaj, "field 'checkmarkMinMaj'", ImageView.class);
        target.checkmarkChiffre = Utils.findRequiredViewAsType(source, R.id.checkmarkChiffre, "field 'checkmarkChiffre'", ImageView.class);
        target.checkmarkCaractereSpecial = Utils.findRequiredViewAsType(source, R.id.checkmarkCaractereSpecial, "field 'checkmarkCaractereSpecial'", ImageView.class);
        // The background has no activity field; only its touch listener is bound, and the view is
        // kept so unbind can reach it.
        view = Utils.findRequiredView(source, R.id.background, "method 'onBackgroundTouch'");
        backgroundView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onBackgroundTouch();
            }
        });
    }

    @Override
    public void unbind() {
        // Reading and clearing target first makes a second unbind throw instead of touching the
        // views twice.
        NewPasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the activity's references to its views; any later use of these fields in the
        // activity will see null.
        target.password = null;
        target.editPassword = null;
        target.confirmPassword = null;
        target.editConfirmPassword = null;
        target.continuerButton = null;
        target.loginProgress = null;
        target.loginError = null;
        target.confirmPasswordError = null;
        target.toolbar = null;
        target.checkmarkLongueur = null;
        target.checkmarkMinMaj = null;
        target.checkmarkChiffre = null;
        target.checkmarkCaractereSpecial = null;

        ((TextView) editPasswordView).setOnEditorActionListener(null);
        ((TextView) editPasswordView).removeTextChangedListener(editPasswordViewTextWatcher);
        editPasswordViewTextWatcher = null;
        // Listeners are removed before the stored view references are dropped, because those
        // references are the only way back to the views.
        editPasswordView.setOnTouchListener(null);
        editPasswordView = null;
        ((TextView) editConfirmPasswordView).setOnEditorActionListener(null);
        ((TextView) editConfirmPasswordView).removeTextChangedListener(editConfirmPasswordViewTextWatcher);
        editConfirmPasswordViewTextWatcher = null;
        editConfirmPasswordView.setOnTouchListener(null);
        editConfirmPasswordView = null;
        continuerButtonView.setOnClickListener(null);
        continuerButtonView = null;
        backgroundView.setOnTouchListener(null);
        backgroundView = null;
    }
}
