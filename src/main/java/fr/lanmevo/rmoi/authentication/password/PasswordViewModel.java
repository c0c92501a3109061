/*
 * Validates an email and asks AuthenticationInteractor for a new password, reporting the outcome
 * through two LiveData streams. Input problems and unreadable failures go to the resource-id
 * stream. A server message or success goes to the string stream, where null signals success.
 * Subscriptions are kept in a CompositeDisposable that onCleared empties.
 */
package fr.lanmevo.rmoi.authentication.password;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.authentication.domain.AuthenticationInteractor;
import fr.lanmevo.rmoi.core.data.remote.ServiceError;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.regex.Pattern;

public class PasswordViewModel extends ViewModel {

    private final MutableLiveData<String> mErrorMessage = new MutableLiveData<>();
    private final MutableLiveData<Integer> mErrorResMessage = new MutableLiveData<>();

    private final AuthenticationInteractor mAuthenticationInteractor;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public PasswordViewModel(AuthenticationInteractor authenticationInteractor) {
        mAuthenticationInteractor = authenticationInteractor;
    }

    public MutableLiveData<String> getErrorMessage() {
        return mErrorMessage;
    }

    public MutableLiveData<Integer> getErrorResMessage() {
        return mErrorResMessage;
    }

    public void request(String email) {

        // Empty input is checked before the pattern so it gets its own message.
        if(email.isEmpty()){
            mErrorResMessage.postValue(R.string.id_empty);
        }
        else if (!Pattern.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}", email)) {
            mErrorResMessage.postValue(R.string.error_id_not_exist);
        }
        else {
            Disposable disposable = mAuthenticationInteractor.requestNewPassword(email).subscribe(
                    () -> mErrorMessage.postValue(null),
                    error -> {
                        // A failure that ServiceError can read shows its message; anything else
                        // falls back to the generic error string.
                        ServiceError serviceError = ServiceError.fromThrowable(error);
                        if(serviceError != null)
                            mErrorMessage.postValue(serviceError.getMessage());
                        else
                            mErrorResMessage.postValue(R.string.default_error);
                    }
            );

            compositeDisposable.add(disposable);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        compositeDisposable.clear();
    }
}
