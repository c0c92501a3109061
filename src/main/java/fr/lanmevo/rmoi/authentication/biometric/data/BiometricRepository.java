/*
 * Data-layer contract for checking biometric availability and running an authentication with a
 * cipher.
 */
package fr.lanmevo.rmoi.authentication.biometric.data;

import io.reactivex.Observable;
import io.reactivex.Single;

import javax.crypto.Cipher;

public interface BiometricRepository {

    Single<Boolean> isFingerprintAuthAvailable();

    /**
     * Can emit several results for one attempt, hence an Observable rather than a Single.
     */
    Observable<BiometricResult> authenticate(Cipher cipher);
}
