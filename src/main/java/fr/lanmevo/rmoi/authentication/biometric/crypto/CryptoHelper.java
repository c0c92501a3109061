/*
 * Contract for obtaining a cipher asynchronously, so key setup can run off the caller's thread.
 */
package fr.lanmevo.rmoi.authentication.biometric.crypto;

import io.reactivex.Single;

import javax.crypto.Cipher;

public interface CryptoHelper {
    Single<Cipher> createCipher();
}
