package fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.connect;

import androidx.lifecycle.LiveData;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Permet d'observer un Observable avec un LiveData
 */
public class LiveDataObservable<T> extends LiveData<T> {
    public Observable<T> observable;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public LiveDataObservable(Observable<T> observable) {
        this.observable = observable;
    }


    @Override
    protected void onActive() {
        // Subscribes only while the LiveData has active observers. postValue lets emissions come
        // from any thread. An error ends the stream and posts nothing.
        compositeDisposable.add(observable.subscribe(this::postValue, error -> { }));
    }


    @Override
    protected void onInactive() {
        // Drops the subscription when the last active observer goes away. The next onActive
        // subscribes again.
        compositeDisposable.clear();
    }
}
