/*
 * Forwards both repository calls unchanged to a BiometricHelper, keeping domain code independent
 * of the helper.
 */
package fr.lanmevo.rmoi.authentication.biometric.data;

import fr.lanmevo.rmoi.authentication.biometric.helper.BiometricHelper;

import io.reactivex.Observable;
import io.reactivex.Single;

import javax.crypto.Cipher;

public class BiometricRepositoryImpl implements BiometricRepository {

    /**
     * Supplies every result this repository returns; no caching or mapping happens here.
     */
    private final BiometricHelper mBiometricHelper;


    public BiometricRepositoryImpl(BiometricHelper biometricHelper) {
        mBiometricHelper = biometricHelper;
    }

    @Override
    public Single<Boolean> isFingerprintAuthAvailable() {
        return mBiometricHelper.isBiometricAvailable();
    }

    @Override
    public Observable<BiometricResult> authenticate(Cipher cipher) {
        return mBiometricHelper.authenticate(cipher);
    }

}
