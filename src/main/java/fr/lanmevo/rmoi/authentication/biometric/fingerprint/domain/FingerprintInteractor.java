/*
 * Joins the biometric repository and the crypto helper into the fingerprint use case. Both public
 * methods first ask the repository whether biometrics are available and fail with an Exception
 * when they are not. authenticate then obtains a cipher, hands it to the repository and maps each
 * data-layer result to an AuthResult.
 */
package fr.lanmevo.rmoi.authentication.biometric.fingerprint.domain;

import fr.lanmevo.rmoi.authentication.biometric.crypto.CryptoHelper;
import fr.lanmevo.rmoi.authentication.biometric.data.BiometricRepository;
import fr.lanmevo.rmoi.authentication.biometric.data.BiometricResult;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Objects;

public class FingerprintInteractor {

    private final BiometricRepository mBiometricRepository;

    private final CryptoHelper mCryptoHelper;


    public FingerprintInteractor(BiometricRepository biometricRepository, CryptoHelper cryptoHelper) {
        mBiometricRepository = biometricRepository;
        mCryptoHelper = cryptoHelper;
    }

    /**
     * Only checks availability; it creates no cipher and starts no authentication.
     */
    public Completable init() {
        return mBiometricRepository.isFingerprintAuthAvailable()
            .flatMapCompletable(available -> available
                    ? Completable.complete()
                    : Completable.error(new Exception("Unauthorize"))
            );
    }

    /**
     * Availability is checked again on each subscription, so a device that loses its biometrics
     * after init still gets an error here.
     */
    public Observable<AuthResult> authenticate() {
        return mBiometricRepository.isFingerprintAuthAvailable()
            .flatMapObservable(available -> available
                    ? mCryptoHelper.createCipher()
                        .flatMapObservable(mBiometricRepository::authenticate)
                        .map(this::map)
                    : Observable.error(new Exception("Unauthorize"))
            );
    }

    /**
     * A failed result without an error makes requireNonNull throw, and RxJava delivers that as an
     * error that ends the authentication stream.
     */
    private AuthResult map(BiometricResult biometricResult) {
        return biometricResult.succeeded
                ? new AuthResult()
                : new AuthResult(Objects.requireNonNull(biometricResult.error), biometricResult.fatal);
    }
}
