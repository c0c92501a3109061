/*
 * Implements CryptoHelper for devices without keystore support, failing every subscriber with a
 * plain Exception.
 */
package fr.lanmevo.rmoi.authentication.biometric.crypto;

import io.reactivex.Single;

import javax.crypto.Cipher;

/**
 * Fallback that never provides a cipher.
 */
public class CryptoHelperOldApiImpl implements CryptoHelper{

    public Single<Cipher> createCipher() {
        return Single.error(new Exception("Unauthorize"));
    }
}
