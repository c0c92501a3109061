/*
 * Login screen that binds its views with ButterKnife, forwards user actions to LoginViewModel and
 * reacts to the model's LiveData streams. The observers in initViewModel toggle the error text and
 * progress indicator, fill the identifier, configure the save option and fingerprint button, and
 * open NewPasswordActivity when a password change is required. They also show fingerprint dialogs,
 * and on stored session data they save the token and open MainActivity. For password-reset deep
 * links the token is checked first, then the user goes to NewPasswordActivity or to the
 * expired-link screen.
 */
package fr.lanmevo.rmoi.authentication.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnLongClick;

import com.google.android.material.textfield.TextInputLayout;

import fr.lanmevo.rmoi.BuildConfig;
import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.RmoiApplication;
import fr.lanmevo.rmoi.ServiceLocator;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.cgu.FingerprintCguDialog;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.connect.FingerprintConnexionDialog;
import fr.lanmevo.rmoi.authentication.password.ForgottenPasswordDialog;
import fr.lanmevo.rmoi.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class LoginActivity extends AppCompatActivity {
   /**
    * Shared by every popup this screen opens, which lets showBiometric find the one currently
    * shown.
    */
   public static final String POPUP_TAG = "popup";
   /**
    * Request code for NewPasswordActivity; a RESULT_OK coming back with it triggers
    * viewModel.connect in onActivityResult.
    */
   public static final int REQUEST_CODE = 2;

   @SuppressWarnings({"WeakerAccess", "unused"})
   @BindView(R.id.background)      View                       background;
   @SuppressWarnings({"WeakerAccess", "unused"})
   @BindView(R.id.loginIdentifier) TextInputLayout            email;
   @SuppressWarnings({"WeakerAccess", "unused"})
   @BindView(R.id.password)        TextInputLayout            password;
   @SuppressWarnings({"WeakerAccess", "unused"})
   @BindView(R.id.loginButton)     View                       loginButton;
   @SuppressWarnings({"WeakerAccess", "unused"})
   @BindView(R.id.loginProgress)   View                       loginProgress;
   @SuppressWarnings({"WeakerAccess", "unused"})
   @BindView(R.id.fingerprint)     View                       fingerprint;
   @SuppressWarnings({"WeakerAccess", "unused"})
   @BindView(R.id.loginError)      TextView                   loginError;
   @SuppressWarnings({"WeakerAccess", "unused"})
   @BindView(R.id.option)          CheckBox                   loginOption;
   @SuppressWarnings({"WeakerAccess", "unused"})
   @BindView(R.id.toolbar)         Toolbar                    toolbar;

   /**
    * Assigned in initViewModel during onCreate; every handler below depends on it.
    */
   private LoginViewModel viewModel;

   public static void start(Activity activity) {
      Intent intent = new Intent(activity, LoginActivity.class);
      activity.startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_login);
      ButterKnife.bind(this);
      // Toolbar is the platform widget, so it goes to setActionBar rather than the AppCompat
      // setSupportActionBar.
      setActionBar(toolbar);
      ((Button) findViewById(R.id.buttonVersion)).setText("Version : " + BuildConfig.VERSION_NAME);
      // Must come after ButterKnife.bind, since the observers write to the bound views.
      initViewModel();

      // onCreate handles the launching intent, once: a recreated activity has already handled it.
      // onNewIntent handles intents that arrive while the activity exists.
      if (savedInstanceState == null) {
         handleIntent(getIntent());
      }
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);

      handleIntent(intent);
   }

   private void handleIntent(Intent intent) {
      String action = intent.getAction();
      Uri data = intent.getData();

      if (Intent.ACTION_VIEW.equals(action) && data != null) {
         // The deep link path is carried in the URI fragment
         String fragment = data.getEncodedFragment();
         if (fragment == null) {
            return;
         }
         // Rebuilding a Uri from the fragment lets getPathSegments split it: a fragment of
         // espaceperso/reinitialisation-mot-de-passe/abc gives three segments and the token abc.
         Uri uri = new Uri.Builder().appendEncodedPath(fragment).build();
         List<String> paths = uri.getPathSegments();
         if (paths.size() >= 2 && paths.get(0).equals("espaceperso") && paths.get(1).equals("reinitialisation-mot-de-passe")) {
            // The token is the last segment; with exactly two segments that is the second fixed
            // segment itself.
            handleIntentReinitPassword(paths.get(paths.size() - 1));
         }
      }
   }

   /**
    * Chooses a screen once the token check answers, without holding the main thread. A false
    * result or a failed check opens the expired-link screen.
    */
   private void handleIntentReinitPassword(String tokenReinit) {
      ServiceLocator serviceLocator = RmoiApplication.getServiceLocator();
      // The data passed here carries only the reset token; session token and password are null.
      serviceLocator.getNewPasswordViewModel(this, new ChangePasswordData(null, null, tokenReinit))
            .verifyToken(tokenReinit)
            .onErrorReturnItem(false)
            .subscribe(isTokenValid -> runOnUiThread(() -> {
               if (isTokenValid) {
                  NewPasswordActivity.start(this, REQUEST_CODE, new ChangePasswordData(null, null, tokenReinit), null);
               } else {
                  PasswordReinitExpiredActivity.start(this);
               }
            }));
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
         viewModel.connect();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      RmoiApplication.getServiceLocator().getTracker().trackLoginScreen();
   }

   private void initViewModel() {
      ServiceLocator serviceLocator = RmoiApplication.getServiceLocator();
      viewModel = serviceLocator.getLoginViewModel(this);

      viewModel.getErrorMessage().observe(this, error -> {
         // isEmpty covers both null and empty text, and either one hides the error row.
         if (TextUtils.isEmpty(error)) {
            loginError.setVisibility(View.GONE);
         } else {
            loginError.setText(error);
            loginError.setVisibility(View.VISIBLE);
         }
      });
      viewModel.getLoading().observe(this, loading -> {
         // A null loading value counts as loading: the spinner shows and the button is hidden but
         // keeps its space.
         if (loading == null || loading) {
            loginProgress.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
         } else {
            loginProgress.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
         }
      });
      // The method reference binds setText of the identifier field; requireNonNull fails at setup
      // if the layout has no EditText.
      viewModel.getIdentifier().observe(this, Objects.requireNonNull(email.getEditText())::setText);
      viewModel.getOption().observe(this, option -> {
         if (option == null) {
            return;
         }
         boolean isChecked = option.isActive();
         loginOption.setChecked(isChecked);
         // The fingerprint button is only ever made visible here, for an active fingerprint
         // option; nothing in this observer hides it again.
         if (option.getType() == Option.Type.FINGERPRINT) {
            loginOption.setText(R.string.login_option_save_fingerprint);
            if (isChecked) {
               fingerprint.setVisibility(View.VISIBLE);
            }
         } else {
            loginOption.setText(R.string.login_option_save_id);
         }
      });
      viewModel.getChangePassword().observe(this, changePasswordData -> {
         if (changePasswordData != null) {
            // Each view is paired with a transition name for the scene animation into
            // NewPasswordActivity.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                    Pair.<View, String>create(background, "background"),
                    Pair.<View, String>create(password, "password"),
                    Pair.<View, String>create(toolbar, "toolbar"),
                    Pair.<View, String>create(loginOption, "option"),
                    Pair.<View, String>create(loginButton, "button"));
            NewPasswordActivity.start(this, REQUEST_CODE, changePasswordData, options.toBundle());
            // Clearing the value after navigating keeps the observer from reopening the screen
            // when it receives the stored value again, for example after recreation.
            viewModel.getChangePassword().postValue(null);
         }
      });
      viewModel.getDialogType().observe(this, this::showBiometric);
      viewModel.getDataStorage().observe(this, data -> {
         // The token goes into the service locator before MainActivity is started with the same
         // data; a null emission fails in requireNonNull.
         serviceLocator.putToken(Objects.requireNonNull(data).token);
         MainActivity.start(this, data);
      });
   }

   private void showBiometric(DialogType dialogType) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(POPUP_TAG);
      // Showing is skipped when the tagged popup is a forgotten-password or forgotten-ID dialog,
      // or when the requested fingerprint dialog is already up. A different fingerprint dialog
      // does not block the new one.
      if (dialogFragment != null && (dialogFragment instanceof ForgottenPasswordDialog || dialogFragment instanceof ForgottenIdDialog
              || (DialogType.FINGERPRINT_CONNEXION == dialogType && dialogFragment instanceof FingerprintConnexionDialog) || (DialogType.FINGERPRINT_EXPLANATION == dialogType && dialogFragment instanceof FingerprintCguDialog))) {
         return;
      }
      DialogFragment newFragment;
      // Any type other than FINGERPRINT_CONNEXION, null included, leads to FingerprintCguDialog.
      if (dialogType == DialogType.FINGERPRINT_CONNEXION) {
         newFragment = new FingerprintConnexionDialog();
      } else {
         newFragment = new FingerprintCguDialog();
      }
      // showNow commits at once, so a later findFragmentByTag already sees this dialog.
      newFragment.showNow(fragmentManager, POPUP_TAG);
   }

   private String getText(TextInputLayout layout) {
      // Requires the layout to wrap an EditText; otherwise requireNonNull throws.
      return Objects.requireNonNull(layout.getEditText()).getText().toString();
   }

   @OnLongClick(R.id.buttonVersion)
   boolean showCompleteVersion() {
      ((Button) findViewById(R.id.buttonVersion)).setText("version : " +
              BuildConfig.VERSION_NAME +
              "\n" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss", Locale.FRENCH).format(new Date(1612340832057L)) +
      "\n" + "integration/21.1.0" +
              "\n" + BuildConfig.FLAVOR +
              "\nbuild :" + BuildConfig.VERSION_CODE);
      // Returning true consumes the long click, so no regular click follows.
      return true;
   }

   @SuppressWarnings("unused")
   @OnClick(R.id.fingerprint)
   void showFingerprint() {
      // Passes the current identifier field text, which may be empty.
      viewModel.openFingerprintConnexion(getText(email));
   }

   @SuppressWarnings("unused")
   @OnClick(R.id.loginButton)
   void onLogin() {
      login();
   }

   @SuppressWarnings("unused")
   @OnEditorAction(R.id.editPassword)
   boolean login() {
      hideKeyboard();
      String email = getText(this.email);
      String password = getText(this.password);
      viewModel.login(email, password, loginOption.isChecked());
      return true;
   }

   @SuppressWarnings("unused")
   @OnClick(R.id.buttonIdForget)
   void showForgetId() {
      new ForgottenIdDialog().show(getSupportFragmentManager(), POPUP_TAG);
   }

   @SuppressWarnings("unused")
   @OnClick(R.id.buttonPasswordForget)
   void showForgetPassword() {
      // The identifier typed so far pre-fills the reset dialog's email field.
      ForgottenPasswordDialog.create(getText(email)).show(getSupportFragmentManager(), POPUP_TAG);
   }

   private void hideKeyboard() {
      // The keyboard is hidden only when some view has focus, because that view's window token is
      // needed.
      View view = getCurrentFocus();
      if (view != null) {
         InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
         imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
   }
}
