package fr.lanmevo.rmoi.authentication.ui;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import fr.lanmevo.rmoi.LiveDataUtils;
import fr.lanmevo.rmoi.PasswordUtils;
import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.ResourceHelper;
import fr.lanmevo.rmoi.authentication.domain.AuthenticationInfo;
import fr.lanmevo.rmoi.authentication.domain.AuthenticationInteractor;
import fr.lanmevo.rmoi.authentication.domain.AvailableAutoConnectType;
import fr.lanmevo.rmoi.authentication.domain.LoginInformation;
import fr.lanmevo.rmoi.connectivity.ConnectivityHelper;
import fr.lanmevo.rmoi.core.data.remote.ErrorConsumer;
import fr.lanmevo.rmoi.core.data.remote.ServiceError;
import fr.lanmevo.rmoi.core.data.remote.ServiceException;
import fr.lanmevo.rmoi.main.AuthData;
import fr.lanmevo.rmoi.tracking.Tracker;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;

/**
 * View Model of the login view
 */
public class LoginViewModel extends ViewModel {

    private final AuthenticationInteractor mAuthenticationInteractor;
    private final ConnectivityHelper mConnectivityHelper;
    private final ResourceHelper mResourceHelper;

    private final MutableLiveData<String> mErrorMessage = new MutableLiveData<>(); // Error message if any otherwise null
    private final MutableLiveData<AuthenticationInfo> mAuthInformation = new MutableLiveData<>(); // AuthenticationInformation after a successful authentication
    private final MutableLiveData<Boolean> mLoading = new MutableLiveData<>();
    private final MutableLiveData<LoginInformation> mInformation = new MutableLiveData<>();

    private final MutableLiveData<Boolean> mConnect = new MutableLiveData<>(); // notify the view to connect
    private final MutableLiveData<ChangePasswordData> mChangePassword = new MutableLiveData<>(); // Notify the view that the user should go to the password change screen

    private final LiveData<String> mIdentifier = Transformations.map(mInformation, LoginInformation::getIdentifier); // The saved identifier
    private final MutableLiveData<String> mTrackerId = new MutableLiveData<>(); // The tracker id
    private final MutableLiveData<DialogType> mDialogType = new MutableLiveData<>(); // Value of the dialog that should be displayed if any

    // The data to start a new task
    private final LiveData<AuthData> mAuthData = LiveDataUtils.distinctNotNullUntilChanged(
            Transformations.switchMap(mConnect, connected -> // Every time mConnect is updated, restart the transformation
                    Transformations.map(mAuthInformation, auth ->
                            new AuthData(auth.token, Objects.requireNonNull(mTrackerId.getValue()))
                    )
            )
    );

    // The option available to the user
    private final LiveData<Option> mOption = Transformations.map(
            mInformation, // when mInformation changes
            information -> {
                String passwordToken = information.getPasswordToken();
                String identifier = information.getIdentifier();

                // if no identifier is saved, return the identifier option
                if (identifier == null) return new Option(Option.Type.IDENTIFIER, true);

                // if the fingerprint is enabled, return the available option
                if (information.getAvailableAutoConnectType() == AvailableAutoConnectType.FINGERPRINT) {
                    // Open the fingerprint dialog
                    if (mDialogType.getValue() == null && passwordToken != null) {
                        // Posted from inside the map, so it fires whenever mInformation changes
                        // and the option is observed. It only opens the fingerprint dialog when no
                        // dialog is already set and a password token is saved, so later emissions
                        // don't reopen it.
                        mDialogType.postValue(DialogType.FINGERPRINT_CONNEXION);
                    }
                    // The fingerprint option counts as active only when a password token is saved.
                    // Without one it is shown but inactive.
                    return new Option(Option.Type.FINGERPRINT, passwordToken != null);
                }
                // Else return identifier
                return new Option(Option.Type.IDENTIFIER, true);
            }
    );

    // Composite disposable to prevent memory leak by canceling RX streams
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    /**
     * @param authenticationInteractor to authenticate the user
     * @param resourceHelper           to get localized string
     * @param connectivityHelper       to check if the device is connected
     * @param tracker                  the tracker to get the tracker id from
     */
    public LoginViewModel(AuthenticationInteractor authenticationInteractor, ResourceHelper resourceHelper, ConnectivityHelper connectivityHelper, Tracker tracker) {
        mAuthenticationInteractor = authenticationInteractor;
        mConnectivityHelper = connectivityHelper;
        mResourceHelper = resourceHelper;
        // Both streams post rather than set, so they may emit from any thread. They stay
        // subscribed until onCleared.
        compositeDisposable.add(
                authenticationInteractor.getLoginInformation().subscribe(mInformation::postValue)
        );
        compositeDisposable.add(
                tracker.getTrackerId().subscribe(mTrackerId::postValue)
        );
    }

    /**
     * @return the error message if any
     */
    public LiveData<String> getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * @return whether a request is loading
     */
    public LiveData<Boolean> getLoading() {
        return mLoading;
    }

    /**
     * @return the current identifier
     */
    public LiveData<String> getIdentifier() {
        return mIdentifier;
    }

    /**
     * @return the current option
     */
    public LiveData<Option> getOption() {
        return mOption;
    }

    /**
     * @return the password to change if the authentication requires a new password
     */
    public MutableLiveData<ChangePasswordData> getChangePassword() {
        return mChangePassword;
    }

    /**
     * @return the data to start a new task
     */
    public LiveData<AuthData> getDataStorage() {
        return mAuthData;
    }

    /**
     * @return the current dialog type displayed
     */
    public LiveData<DialogType> getDialogType() {
        return mDialogType;
    }

    /**
     * Login the user
     *
     * @param identifier  identifer
     * @param password    password
     * @param autoConnect whether we should auto connect in the future
     */
    public void login(String identifier, String password, boolean autoConnect) {
        // Identifier and password must be non-null. Empty input fails before the loading state or
        // any request starts.
        if ((identifier.isEmpty() || password.isEmpty())) {
            mErrorMessage.setValue(mResourceHelper.getString(R.string.login_empty));
            return;
        }
        mLoading.setValue(true);
        mErrorMessage.setValue(null);
        // mOption only holds a value while the view observes getOption() and login information has
        // arrived. Otherwise this and the next line throw NullPointerException.
        final Option option = Objects.requireNonNull(mOption.getValue());
        final boolean hasFingerprint = Objects.requireNonNull(mInformation.getValue()).getAvailableAutoConnectType() == AvailableAutoConnectType.FINGERPRINT;

        compositeDisposable.add(
                mAuthenticationInteractor.authenticate(identifier, password, option, autoConnect)
                        .subscribe(
                                authenticationInfo -> {
                                    if (authenticationInfo != null) {
                                        // if authenticated successfully
                                        mAuthInformation.postValue(authenticationInfo);
                                        // The auth info is posted before the password-change
                                        // branch, so a later connect() still has a token to build
                                        // AuthData from.
                                        if (PasswordUtils.isMdpNotValide(password)) {
                                            // if the credential are valide but password is not valide,
                                            // post the password to change and stop the loading
                                            mChangePassword.postValue(new ChangePasswordData(authenticationInfo.token, password, null));
                                            mLoading.postValue(false);
                                        } else {
                                            // if password and credential are valide
                                            // check whether we need to ask the user for a device authentication
                                            boolean connectCurrentUserMethod = hasFingerprint && autoConnect;
                                            // Device authentication is needed unless fingerprint
                                            // is already the active option. With fingerprint
                                            // available and autoConnect requested, this shows the
                                            // explanation dialog instead of connecting.
                                            boolean needDeviceAuthentication = option.getType() != Option.Type.FINGERPRINT || !option.isActive();
                                            if (connectCurrentUserMethod && needDeviceAuthentication) {
                                                // if device authentication needed, open the fingerprint explanation dialog
                                                mDialogType.postValue(DialogType.FINGERPRINT_EXPLANATION);
                                            } else {
                                                // else connect
                                                connect();
                                            }
                                        }
                                    }
                                }, errorConsumer()
                        )
        );
    }

    /**
     * @return an ErrorConsumer to manage the error thrown by an auhtenticate method
     */
    private ErrorConsumer errorConsumer() {
        return new ErrorConsumer() {
            @Override
            public void onError(Throwable error) {
                Log.d("Login error", error.toString());
                if (error instanceof ServiceException) {
                    // if we have authentication details
                    // set the correct error message
                    ServiceError authError = ((ServiceException) error).getError();

                    switch (authError.getCode()) {
                        case "E0000":
                            mErrorMessage.postValue(mResourceHelper.getString(R.string.error_id_not_exist));
                            break;
                        case "E0001":
                            // The remaining-attempts count is read as a Double; any other number
                            // type throws ClassCastException here. For example, 1.0 shows 2 and
                            // 2.0 shows 1. The (int) cast truncates, so 1.5 also shows 1. A
                            // missing or zero value falls back to the plain wrong-password
                            // message.
                            Double tentatives = (Double) authError.getParams().get("E0001");
                            if (tentatives != null && tentatives > 0) {
                                mErrorMessage.postValue(mResourceHelper
                                        .getString(R.string.error_wrong_password_tentatives)
                                        .replace("{NB_TENTATIVES}", String.valueOf((int) (3.0 - tentatives)))
                                );
                            } else {
                                mErrorMessage.postValue(mResourceHelper.getString(R.string.error_wrong_password));
                            }
                            break;
                        case "E0013":
                            mErrorMessage.postValue(mResourceHelper.getString(R.string.error_account_blocked));
                            break;
                        default:
                            mErrorMessage.postValue(mResourceHelper.getString(R.string.login_bad_credential));
                    }
                } else {
                    // otherwise set the default or connectivity error message
                    mErrorMessage.postValue(mResourceHelper.getString(mConnectivityHelper.checkConnectivity() ? R.string.default_error : R.string.connectivity_error));
                }

                // stop loading
                mLoading.postValue(false);
            }
        };
    }

    /**
     * Try to authenticate the user using the device biometric and set the error or loading state
     */
    public void connectBiometric() {
        final Option option = mOption.getValue();
        if (option == null) {
            return;
        }
        // If identifier is an option or fingerprint is not active
        if (option.getType() == Option.Type.IDENTIFIER || !option.isActive()) {
            // get the authentication information
            final AuthenticationInfo authInformation = mAuthInformation.getValue();

            // This branch runs after a password login that led to the fingerprint explanation.
            // Without stored auth info there is nothing to save, so nothing happens.
            if (authInformation == null) return;

            // Save the account and connect
            compositeDisposable.add(
                    mAuthenticationInteractor.saveAccount(authInformation.identifier, authInformation.passwordToken)
                            .subscribe(this::connect)
            );
        } else {
            // if fingerprint is available, start the biometric authentication
            mLoading.setValue(true);
            compositeDisposable.add(
                    mAuthenticationInteractor.authenticate().subscribe(
                            authInfo -> {
                                // Loading stops before the null check, so a null result leaves the
                                // user on the login screen without an error.
                                mLoading.postValue(false);
                                if (authInfo != null) {
                                    mAuthInformation.postValue(authInfo);
                                    connect();
                                }
                            },
                            errorConsumer()
                    )
            );
        }
    }

    /**
     * Notify the view to connect
     */
    public void connect() {
        // Setting mConnect starts mAuthData's switchMap, which turns the current and each later
        // mAuthInformation into AuthData. mTrackerId must already hold a value by then, or
        // requireNonNull throws.
        mConnect.postValue(true);
    }

    /**
     * Process the fingerprint connection if the identifier was not changed.
     * Otherwise set the error
     *
     * @param currentIdentifier the identifier set in the login form
     */
    public void openFingerprintConnexion(String currentIdentifier) {
        // A null identifier is treated as unchanged and opens the dialog.
        if (currentIdentifier != null && !currentIdentifier.equals(mIdentifier.getValue())) {
            // if the identifier was changed
            // post the corresponding error
            mErrorMessage.postValue(mResourceHelper.getString(R.string.error_id_change));
        } else {
            // otherwise open the fingerprint connection
            mErrorMessage.postValue(null);
            mDialogType.postValue(DialogType.FINGERPRINT_CONNEXION);
        }
    }

    /**
     * Connect the user if he refused to open the fingerprint authentication
     */
    public void cancelBiometric() {
        final Option option = mOption.getValue();
        if (option == null) {
            return;
        }
        // When fingerprint is the active option, cancelling does not connect, and the user stays
        // on the login screen.
        if (option.getType() == Option.Type.IDENTIFIER || !option.isActive()) {
            connect();
        }
    }

    @Override
    protected void onCleared() {
        // Disposing here stops pending authentication callbacks from posting to a cleared view
        // model.
        super.onCleared();

        // clear the RX subscriptions when the view model is destroyed
        compositeDisposable.clear();
    }
}
