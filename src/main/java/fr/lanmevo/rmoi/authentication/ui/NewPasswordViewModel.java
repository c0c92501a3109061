/*
 * Holds a password change screen's state as LiveData for the UI: an error message, a loading flag
 * and a connect signal, plus the ChangePasswordData it was created with. changePassword runs the
 * modifyTempPassword request itself and reports through those streams. reinitPassword and
 * verifyToken only flag loading and hand back the request for the caller to subscribe. Failures
 * become a user-facing message through errorConsumer, and subscriptions made here are disposed
 * when the ViewModel is cleared.
 */
package fr.lanmevo.rmoi.authentication.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.ResourceHelper;
import fr.lanmevo.rmoi.authentication.domain.AuthenticationInteractor;
import fr.lanmevo.rmoi.connectivity.ConnectivityHelper;
import fr.lanmevo.rmoi.core.data.remote.ErrorConsumer;
import fr.lanmevo.rmoi.core.data.remote.ServiceException;
import fr.lanmevo.rmoi.tracking.Tracker;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;

public class NewPasswordViewModel extends ViewModel {

    private final MutableLiveData<String> mErrorMessage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mLoading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mConnect = new MutableLiveData<>();
    private final LiveData<ChangePasswordData> mChangePasswordData;

    private final AuthenticationInteractor mAuthenticationInteractor;
    private final ResourceHelper mResourceHelper;
    private final ConnectivityHelper mConnectivityHelper;

    /**
     * Holds only the subscription made by changePassword; the requests returned by reinitPassword
     * and verifyToken are not added here.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public NewPasswordViewModel(ChangePasswordData changePasswordData, AuthenticationInteractor authenticationInteractor, ResourceHelper resourceHelper, ConnectivityHelper connectivityHelper, Tracker tracker) {

        mAuthenticationInteractor = authenticationInteractor;
        mConnectivityHelper = connectivityHelper;
        mResourceHelper = resourceHelper;

        // postValue hands the value to the main thread later, so getValue stays null until that
        // runs. The requireNonNull calls below throw NullPointerException if reached before then.
        MutableLiveData<ChangePasswordData> changePasswordLiveData = new MutableLiveData<>();
        changePasswordLiveData.postValue(changePasswordData);
        mChangePasswordData = changePasswordLiveData;
    }

    public LiveData<String> getErrorMessage() {
        return mErrorMessage;
    }

    public LiveData<Boolean> getLoading() {
        return mLoading;
    }

    public LiveData<Boolean> getConnect() {
        return mConnect;
    }

    public void changePassword(final String password) {
        // Sends the stored password and token together with the new password. On completion,
        // connect posts true to mConnect; on failure, errorConsumer posts a message and clears
        // loading.
        ChangePasswordData changePasswordData = Objects.requireNonNull(mChangePasswordData.getValue());

        // setValue must run on the main thread, so this method must be called from it.
        mLoading.setValue(true);
        mErrorMessage.setValue(null);
        compositeDisposable.add(
                mAuthenticationInteractor.modifyTempPassword(changePasswordData.password, password, changePasswordData.token)
                        .subscribe(
                                () -> connect(),
                                errorConsumer()
                        )
        );
    }

    /**
     * Returns the request unsubscribed: loading and the cleared error are set now, but nothing
     * runs until the caller subscribes. The caller must also reset loading, for example through
     * errorConsumer on failure.
     */
    public Completable reinitPassword(final String password) {
        ChangePasswordData changePasswordData = Objects.requireNonNull(mChangePasswordData.getValue());

        mLoading.setValue(true);
        mErrorMessage.setValue(null);
        return mAuthenticationInteractor.reinitPassword(password, changePasswordData.tokenReinit);
    }


    public Single<Boolean> verifyToken(final String token){
        mLoading.setValue(true);
        mErrorMessage.setValue(null);
        return mAuthenticationInteractor.verifyToken(token);
    }

    /**
     * Example: a ServiceException shows its own message. An IOException while checkConnectivity
     * returns true gives default_error, and one while it returns false gives connectivity_error.
     * postValue lets this run from a background thread.
     */
    public ErrorConsumer errorConsumer() {
        return new ErrorConsumer() {
            @Override
            public void onError(Throwable error) {
                if (error instanceof ServiceException) {
                    mErrorMessage.postValue(error.getMessage());
                } else {
                    mErrorMessage.postValue(mResourceHelper.getString(mConnectivityHelper.checkConnectivity() ? R.string.default_error : R.string.connectivity_error));
                }
                mLoading.postValue(false);
            }
        };
    }

    private void connect() {
        mConnect.postValue(true);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes the pending changePassword subscription, so its callbacks do not post
        // after the ViewModel is gone, and the container stays usable.
        compositeDisposable.clear();
    }
}
