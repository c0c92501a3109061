/*
 * Presents fingerprint authentication to the UI as LiveData. getAuthResult wraps the interactor's
 * authentication stream in a LiveDataObservable, and getHelpText and getResult each derive their
 * value from it. The stream stops after the first success or fatal failure, so one observed
 * LiveData covers one complete attempt. accept runs the interactor's availability check in the
 * background.
 */
package fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import fr.lanmevo.rmoi.authentication.biometric.fingerprint.domain.AuthResult;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.domain.FingerprintInteractor;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.connect.LiveDataObservable;

import io.reactivex.schedulers.Schedulers;

public class FingerprintViewModel extends ViewModel {

    private final FingerprintInteractor mInteractor;

    /**
     * Lazily built source shared by getHelpText and getResult while it keeps observers.
     */
    private LiveData<AuthResult> mAuthResult;

    public FingerprintViewModel(FingerprintInteractor interactor) {
        mInteractor = interactor;
        mAuthResult = null;
    }

    /**
     * Emits the error text of each failed attempt, and null once an attempt succeeds.
     */
    public LiveData<String> getHelpText() {
        return Transformations.map(getAuthResult(), authResult -> authResult != null
                ? authResult.getError()
                : null);
    }

    private LiveData<AuthResult> getAuthResult() {
        // create the result if needed
        if (mAuthResult == null || !mAuthResult.hasObservers()) {
            // takeUntil still passes on the final result before completing, so observers receive
            // the success or fatal failure.
            mAuthResult = new LiveDataObservable<>(
                    mInteractor.authenticate()
                        .takeUntil(this::isFinalResult)
            );
        }
        return mAuthResult;
    }

    /**
     * Stays null for recoverable failures, for example AuthResult("retry", false), and becomes
     * true or false only when isFinalResult holds.
     */
    public LiveData<Boolean> getResult() {
        return Transformations.map(getAuthResult(), data -> isFinalResult(data)
                ? data.succeeded
                : null);
    }

    /**
     * Runs init on io threads, and the returned disposable is discarded. An init error is dropped:
     * authenticate() checks availability again.
     */
    public void accept() {
        mInteractor.init()
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Success or a fatal failure ends the attempt; a non-fatal failure keeps authentication going.
     */
    private boolean isFinalResult(AuthResult data) {
        return data != null && (data.succeeded || data.fatal);
    }
}
