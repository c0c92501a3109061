/*
 * Fallback with no biometric support: it always reports that biometrics are unavailable.
 * authenticate fails at once with an error instead of emitting results.
 */
package fr.lanmevo.rmoi.authentication.biometric.helper;

import fr.lanmevo.rmoi.authentication.biometric.data.BiometricResult;

import io.reactivex.Observable;
import io.reactivex.Single;

import javax.crypto.Cipher;

public class BiometricHelperOldApiImpl implements BiometricHelper {
    @Override
    public Single<Boolean> isBiometricAvailable() {
        return Single.just(false);
    }

    @Override
    public Observable<BiometricResult> authenticate(Cipher cipher) {
        return Observable.error(new Exception("Unauthorize"));
    }
}
