/*
 * Collects a new password and its confirmation, shows one checkmark per password criterion as the
 * user types, and submits the result through a NewPasswordViewModel obtained from the service
 * locator with the ChangePasswordData passed in the intent. Submission follows one of two paths:
 * when the data carries a tokenReinit the password is reinitialised and a confirmation screen
 * opens, otherwise changePassword is called and its outcome arrives through the view model's
 * LiveData. The error, loading and connect LiveData drive the UI, and any connect emission ends
 * the activity with RESULT_OK. Callers should go through start(), because the intent extra is read
 * without a null check.
 */
package fr.lanmevo.rmoi.authentication.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.transition.Fade;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTouch;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import fr.lanmevo.rmoi.PasswordUtils;
import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.RmoiApplication;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

/**
 * Activity to change the user's password
 */
public class NewPasswordActivity extends AppCompatActivity {

    /**
     * Intent key for the parcelable ChangePasswordData, read both when the view model is built and
     * when Continue is clicked.
     */
    private static final String EXTRA_CHANGE_PASSWORD = "EXTRA_CHANGE_PASSWORD";

    // UI elements
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.loginProgress) View loginProgress;
    @BindView(R.id.password) TextInputLayout password;
    @BindView(R.id.confirmPassword) TextInputLayout confirmPassword;
    @BindView(R.id.loginError) TextView loginError;
    @BindView(R.id.confirmPasswordError) TextView confirmPasswordError;
    @BindView(R.id.continuerButton) View continuerButton;
    @BindView(R.id.checkmarkLongueur) ImageView checkmarkLongueur;
    @BindView(R.id.checkmarkMinMaj) ImageView checkmarkMinMaj;
    @BindView(R.id.checkmarkChiffre) ImageView checkmarkChiffre;
    @BindView(R.id.checkmarkCaractereSpecial) ImageView checkmarkCaractereSpecial;
    @BindView(R.id.editConfirmPassword) TextInputEditText editConfirmPassword;
    @BindView(R.id.editPassword) TextInputEditText editPassword;

    private NewPasswordViewModel viewModel;

    // Composite disposable to prevent memory leak by canceling RX streams
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Starts the screen for a result; the caller gets RESULT_OK once the view model signals
     * connect. activityOption carries the transition options used with the fade set in onCreate.
     */
    public static void start(Activity activity, int requestCode, ChangePasswordData changePasswordData, Bundle activityOption) {
        Intent callingIntent = new Intent(activity, NewPasswordActivity.class);
        callingIntent.putExtra(EXTRA_CHANGE_PASSWORD, changePasswordData);
        activity.startActivityForResult(callingIntent, requestCode, activityOption);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set transitions
        final Fade fade = new Fade();
        // System bars are excluded so only the window content fades during enter and exit
        // transitions.
        fade.excludeTarget(android.R.id.statusBarBackground, true);
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        getWindow().setEnterTransition(fade);
        getWindow().setExitTransition(fade);

        // The layout must be inflated before ButterKnife.bind, which looks up every @BindView id
        // in it.
        setContentView(R.layout.activity_new_password);

        // bind the views
        ButterKnife.bind(this);

        // set the toolbar
        setActionBar(toolbar);
        // This is the framework action bar built from the android.widget.Toolbar, not the
        // AppCompat support bar.
        final ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }
        // finishAfterTransition plays the exit fade before closing, unlike a plain finish.
        toolbar.setNavigationOnClickListener(e -> finishAfterTransition()); // navigate back when clicked

        // Runs after binding because every observer writes to bound views.
        initViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Only the reinitialisation subscriptions are held here; clearing them stops callbacks
        // into a destroyed activity.
        super.onDestroy();
        // clear subscriptions
        compositeDisposable.clear();
    }

    /**
     * Initialize the view model and listen to the view model value update
     */
    private void initViewModel() {
        viewModel = RmoiApplication.getServiceLocator().getNewPasswordViewModel(
                this,
                getIntent().getParcelableExtra(EXTRA_CHANGE_PASSWORD)
        );

        // listen to error messages and update the view accordingly
        viewModel.getErrorMessage().observe(this, message -> {
            // isEmpty also covers null, so posting null from the view model hides the error.
            if (TextUtils.isEmpty(message)) {
                loginError.setVisibility(View.GONE);
            } else {
                loginError.setText(message);
                loginError.setVisibility(View.VISIBLE);
            }
        });

        // listen to the loading state and display the progress view as needed
        viewModel.getLoading().observe(this, isLoading -> {
            // A null loading value counts as loading, so the progress view shows until the view
            // model posts false.
            if (isLoading != null && !isLoading) {
                loginProgress.setVisibility(View.GONE);
                continuerButton.setVisibility(View.VISIBLE);
            } else {
                // hide the button and display the progress bar if the request is loading
                loginProgress.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift while loading.
                continuerButton.setVisibility(View.INVISIBLE);
            }
        });

        // listen to the connect trigger to finish with a success result
        viewModel.getConnect().observe(this, connected -> {
            // The emitted value is ignored; any emission ends the flow with RESULT_OK.
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    /**
     * @return the text of the provided TextInputLayout
     */
    private String getText(TextInputLayout et) {
        // Throws if the TextInputLayout has no EditText child.
        return Objects.requireNonNull(et.getEditText()).getText().toString();
    }

    @OnClick(R.id.continuerButton)
    void onClickContinuerButton() {
        final String password = getText(this.password);// get the password
        // A non-null tokenReinit selects reinitialisation; otherwise changePassword runs and
        // reports success, errors and loading only through the LiveData observed in initViewModel.
        final ChangePasswordData changePasswordData = getIntent().getParcelableExtra(EXTRA_CHANGE_PASSWORD);
        if (changePasswordData.tokenReinit != null) { // check if we are updating a password or reinit it
            // Errors go to the view model's errorConsumer, so they surface through the same error
            // LiveData as changePassword errors.
            final Disposable disposable = viewModel
                    .reinitPassword(password)
                    .subscribe(
                            () -> {
                                // start the reinitialization confirmation view (PasswordReinitConfirmActivity)
                                PasswordReinitConfirmActivity.start(this);
                            },
                            viewModel.errorConsumer() // call the error consumer
                    );
            compositeDisposable.add(disposable);
        } else {
            // update the password
            viewModel.changePassword(password);
        }
    }

    // method called when the change password button is pressed on the keyboard
    @OnEditorAction(R.id.editPassword)
    boolean changePassword() {
        // Valid input moves focus to the confirmation field; invalid input shows loginError with
        // whatever text it last held and closes the keyboard.
        if (PasswordUtils.isMdpValide(getText(this.password))) {
            // if the password is valide, set the focus on the confirm password
            editConfirmPassword.setFocusableInTouchMode(true);
            editConfirmPassword.requestFocus();
        } else {
            // else show an error
            loginError.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
        // Returning true consumes the editor action, so the keyboard's default behaviour does not
        // run.
        return true;
    }

    // method called when the change confirm password button is pressed on the keyboard
    @OnEditorAction(R.id.editConfirmPassword)
    boolean changeConfirmPassword() {
        // The mismatch error shows only when the first password is valid and the two entries
        // differ.
        if (PasswordUtils.isMdpValide(getText(password)) && !getText(password).equals(getText(confirmPassword))) {
            confirmPasswordError.setVisibility(View.VISIBLE);
        }
        hideKeyboard();
        return true;
    }

    // display the password's content when click on the eye button
    @OnTouch({R.id.editPassword, R.id.editConfirmPassword})
    boolean onPasswordEyeClick() {
        // setOnTouchListener replaces the listener installed by the @OnTouch binding, so the first
        // touch on either field only installs these listeners and is consumed; later touches reach
        // them directly.
        editPassword.setOnTouchListener((v, event) -> {
            // Index 2 is the right compound drawable, which must be set. Example: with getRight()
            // 1000 and a 48 px icon, an ACTION_UP at raw X 952 or more toggles visibility.
            if (event.getAction() == MotionEvent.ACTION_UP &&
                    event.getRawX() >= editPassword.getRight() - editPassword.getCompoundDrawables()[2].getBounds().width()) {
                showHidePassword(Objects.requireNonNull(password.getEditText()));
                return true;
            }
            // Returning false leaves every other touch to the EditText, so focus and cursor
            // placement still work.
            return false;
        });
        editConfirmPassword.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP &&
                    event.getRawX() >= editConfirmPassword.getRight() - editConfirmPassword.getCompoundDrawables()[2].getBounds().width()) {
                showHidePassword(Objects.requireNonNull(confirmPassword.getEditText()));
                return true;
            }
            return false;
        });
        return true;
    }

    // show or hide the password contetn
    private void showHidePassword(EditText editText) {
        // Compares against the shared PasswordTransformationMethod instance: masked text becomes
        // plain with the crossed-eye icon, anything else becomes masked with the eye icon.
        if (editText.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Only the end drawable is set; start, top and bottom drawables are cleared.
            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_oeil_barre, 0);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_oeil, 0);
        }
    }

    /**
     * Recomputes the four criterion checkmarks from the current password. The confirmation field
     * is enabled only for a valid password, and Continue is enabled only when that password also
     * equals the confirmation. Any earlier login error is hidden.
     */
    void onPasswordChanged() {
        final String savedPassword = getText(password);

        if (PasswordUtils.critereLongueurRespecte(savedPassword)) {
            checkmarkLongueur.setVisibility(View.VISIBLE);
        } else {
            checkmarkLongueur.setVisibility(View.INVISIBLE);
        }
        if (PasswordUtils.critereMinMajRespecte(savedPassword)) {
            checkmarkMinMaj.setVisibility(View.VISIBLE);
        } else {
            checkmarkMinMaj.setVisibility(View.INVISIBLE);
        }
        if (PasswordUtils.critereChiffreRespecte(savedPassword)) {
            checkmarkChiffre.setVisibility(View.VISIBLE);
        } else {
            checkmarkChiffre.setVisibility(View.INVISIBLE);
        }
        if (PasswordUtils.critereCaractereSpecialRespecte(savedPassword)) {
            checkmarkCaractereSpecial.setVisibility(View.VISIBLE);
        } else {
            checkmarkCaractereSpecial.setVisibility(View.INVISIBLE);
        }

        editConfirmPassword.setEnabled(PasswordUtils.isMdpValide(savedPassword));
        continuerButton.setEnabled(PasswordUtils.isMdpValide(savedPassword) &&
                savedPassword.equals(getText(confirmPassword)));
        loginError.setVisibility(View.GONE);

    }

    /**
     * Touching the background closes the keyboard and consumes the touch.
     */
    @OnTouch(R.id.background)
    boolean onBackgroundTouch() {
        hideKeyboard();
        return true;
    }

    /**
     * Editing the confirmation clears the mismatch error and re-checks whether Continue can be
     * enabled, using the same rule as onPasswordChanged.
     */
    void onConfirmPasswordChanged() {
        confirmPasswordError.setVisibility(View.GONE);
        continuerButton.setEnabled(PasswordUtils.isMdpValide(getText(password)) &&
                getText(password).equals(getText(confirmPassword)));
    }

    /**
     * Needs the focused view's window token; with no focused view nothing happens. HIDE_NOT_ALWAYS
     * leaves the keyboard open if the user explicitly forced it open.
     */
    private void hideKeyboard() {
        View currentFocusedView = getCurrentFocus();
        if (currentFocusedView != null) {
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
