/*
 * Builds the shared dependencies in the constructor: one Retrofit client, an authentication
 * repository over private preferences and the remote service, and SDK-dependent biometric and
 * crypto helpers that feed two interactors. The view-model getters pass a Creator lambda to get,
 * which wraps it in a ViewModelProvider.Factory. The lambda runs only when the owner's store has
 * no instance of that class yet, so every view model shares the same interactors, helpers and
 * tracker.
 */
package fr.lanmevo.rmoi;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import fr.lanmevo.rmoi.authentication.biometric.crypto.CryptoHelper;
import fr.lanmevo.rmoi.authentication.biometric.crypto.CryptoHelperImpl;
import fr.lanmevo.rmoi.authentication.biometric.crypto.CryptoHelperOldApiImpl;
import fr.lanmevo.rmoi.authentication.biometric.data.BiometricRepositoryImpl;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.domain.FingerprintInteractor;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.FingerprintViewModel;
import fr.lanmevo.rmoi.authentication.biometric.helper.BiometricHelper;
import fr.lanmevo.rmoi.authentication.biometric.helper.BiometricHelperFingerprint;
import fr.lanmevo.rmoi.authentication.biometric.helper.BiometricHelperOldApiImpl;
import fr.lanmevo.rmoi.authentication.data.AuthenticationRepositoryImpl;
import fr.lanmevo.rmoi.authentication.data.local.AuthenticationLocalServiceImpl;
import fr.lanmevo.rmoi.authentication.data.remote.AuthenticationRemoteServiceImpl;
import fr.lanmevo.rmoi.authentication.domain.AuthenticationInteractor;
import fr.lanmevo.rmoi.authentication.password.PasswordViewModel;
import fr.lanmevo.rmoi.authentication.ui.ChangePasswordData;
import fr.lanmevo.rmoi.authentication.ui.LoginViewModel;
import fr.lanmevo.rmoi.authentication.ui.NewPasswordViewModel;
import fr.lanmevo.rmoi.connectivity.ConnectivityHelper;
import fr.lanmevo.rmoi.connectivity.ConnectivityHelperImpl;
import fr.lanmevo.rmoi.main.MainActivity;
import fr.lanmevo.rmoi.main.MainViewModel;
import fr.lanmevo.rmoi.tracking.Tracker;
import fr.lanmevo.rmoi.tracking.TrackerImpl;

import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the app's object graph once and hands out its parts. View models come through
 * ViewModelProvider, so each lives as long as its activity or fragment.
 */
public class ServiceLocator {
    /**
     * Name of the private preferences file read by AuthenticationLocalServiceImpl; FingerprintTest
     * opens the same name to check the saved identifier and token, so renaming it breaks those
     * tests.
     */
    private static final String PREFERENCES = "rmoi";

    private final AuthenticationInteractor mAuthenticationInteractor;
    private final FingerprintInteractor mFingerprintInteractor;
    private final ConnectivityHelper mConnectivityHelper;
    private final ResourceHelper mResourceHelper;
    private final Tracker mTracker;
    private String mToken;

    ServiceLocator(Application application) {
        // The base URL comes from the system property when set, else API_URL; Retrofit rejects a
        // base URL without a trailing slash. Calls are subscribed on the io scheduler, so their
        // results arrive off the main thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(BuildConfig.API_URL_SETTING, BuildConfig.API_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        AuthenticationRepositoryImpl authenticationRepository = new AuthenticationRepositoryImpl(
                new AuthenticationLocalServiceImpl(application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)),
                new AuthenticationRemoteServiceImpl(retrofit.create(AuthenticationRemoteServiceImpl.Service.class)));

        BiometricHelper biometricHelper;
        CryptoHelper cryptoHelper;
        // FingerprintManager and getSystemService(Class) exist only from API 23 (M), so older
        // devices must get the old-API helpers instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            biometricHelper = new BiometricHelperFingerprint(
                    application.getSystemService(FingerprintManager.class),
                    application.getSystemService(KeyguardManager.class));
            cryptoHelper = new CryptoHelperImpl();
        } else {
            biometricHelper = new BiometricHelperOldApiImpl();
            cryptoHelper = new CryptoHelperOldApiImpl();
        }
        // A single repository backs both interactors, so login and fingerprint flows see the same
        // biometric helper.
        BiometricRepositoryImpl biometricRepository = new BiometricRepositoryImpl(biometricHelper);

        mAuthenticationInteractor = new AuthenticationInteractor(authenticationRepository, biometricRepository);
        mFingerprintInteractor = new FingerprintInteractor(biometricRepository, cryptoHelper);
        mConnectivityHelper = new ConnectivityHelperImpl(application);
        mResourceHelper = new ResourceHelper(application);
        // Fully qualified because the app's own Tracker type already takes the simple name.
        mTracker = new TrackerImpl(new com.atinternet.tracker.Tracker(application));
    }

    public MainViewModel getMainViewModel(MainActivity activity) {
        return get(activity, MainViewModel.class, MainViewModel::new);
    }

    public LoginViewModel getLoginViewModel(FragmentActivity activity) {
        return get(activity, LoginViewModel.class, () ->
                new LoginViewModel(mAuthenticationInteractor, mResourceHelper, mConnectivityHelper, mTracker));
    }

    /**
     * changePasswordData is used only when this activity's store holds no NewPasswordViewModel
     * yet; otherwise the existing model is returned and the new data is ignored.
     */
    public NewPasswordViewModel getNewPasswordViewModel(FragmentActivity activity, ChangePasswordData changePasswordData) {
        return get(activity, NewPasswordViewModel.class, () -> new NewPasswordViewModel(
                changePasswordData, mAuthenticationInteractor, mResourceHelper, mConnectivityHelper, mTracker));
    }

    /**
     * Scoped to the fragment rather than its activity, so each fragment gets its own instance.
     */
    public PasswordViewModel getPasswordViewModel(Fragment fragment) {
        return get(fragment, PasswordViewModel.class, () -> new PasswordViewModel(mAuthenticationInteractor));
    }

    public FingerprintViewModel getFingerprintViewModel(Fragment fragment) {
        return get(fragment, FingerprintViewModel.class, () -> new FingerprintViewModel(mFingerprintInteractor));
    }

    public Tracker getTracker() {
        return mTracker;
    }

    /**
     * Keeps the session token of the logged-in user.
     */
    public void putToken(String token) {
        mToken = token;
    }

    /**
     * A new factory is built on every call, but ViewModelProvider.get returns the stored instance
     * for type when one exists, so creator runs at most once per owner and class.
     */
    private static <T extends ViewModel> T get(ViewModelStoreOwner owner, Class<T> type, Creator<T> creator) {
        return new ViewModelProvider(owner, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <V extends ViewModel> V create(@NonNull Class<V> modelClass) {
                // The factory is only ever asked for type, so the cast holds unless a creator
                // returns another class, which would throw ClassCastException.
                return modelClass.cast(creator.create());
            }
        }).get(type);
    }

    /**
     * Defers construction to the factory, so a getter only captures its arguments until a model is
     * really needed.
     */
    private interface Creator<T> {
        T create();
    }
}
