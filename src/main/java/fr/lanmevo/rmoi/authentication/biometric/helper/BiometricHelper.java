/*
 * Device biometric check: whether it can be used, and a stream of authentication events tied to a
 * cipher.
 */
package fr.lanmevo.rmoi.authentication.biometric.helper;

import fr.lanmevo.rmoi.authentication.biometric.data.BiometricResult;

import io.reactivex.Observable;
import io.reactivex.Single;

import javax.crypto.Cipher;

public interface BiometricHelper {
    Single<Boolean> isBiometricAvailable();
    Observable<BiometricResult> authenticate(Cipher cipher);
}
