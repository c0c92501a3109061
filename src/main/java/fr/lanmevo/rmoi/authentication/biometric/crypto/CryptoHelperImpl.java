/*
 * Supplies an AES/CBC/PKCS7 encryption cipher backed by a key kept in the Android keystore under a
 * fixed alias. createCipher opens the keystore, looks up the alias and, on the first run,
 * generates the key through generateKey and buildAlgorithm before initialising the cipher. The key
 * requires user authentication, so the returned cipher is meant to be unlocked by an
 * authentication prompt before it can encrypt. All the work is deferred until the returned Single
 * is subscribed.
 */
package fr.lanmevo.rmoi.authentication.biometric.crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import io.reactivex.Single;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class CryptoHelperImpl implements CryptoHelper{

    /**
     * Alias shared by the lookup in createCipher and the key spec in buildAlgorithm; changing it
     * orphans any key already stored under the old alias.
     */
    private static final String KEY_NAME = "rmoi_key_release";

    /**
     * Generating through the "AndroidKeyStore" provider stores the new key under KEY_NAME instead
     * of returning only raw material.
     */
    private SecretKey generateKey()
            throws NoSuchProviderException,
            NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {

        KeyGenerator keyGenerator =
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

        keyGenerator.init(buildAlgorithm());

        return keyGenerator.generateKey();
    }

    /**
     * Limits the key to encrypt/decrypt with CBC and PKCS7 padding; these must match the
     * transformation string built in createCipher, or init fails.
     */
    private AlgorithmParameterSpec buildAlgorithm() {
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_PKCS7);

        // The enrollment-invalidation setter exists only from API 24, so older devices skip it;
        // with false, enrolling a new biometric keeps the key usable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setInvalidatedByBiometricEnrollment(false);
        }

        return builder.build();
    }

    /**
     * The Android keystore must be loaded, with a null parameter, before any alias can be read.
     */
    private KeyStore loadKeyStore() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        return keyStore;
    }

    public Single<Cipher> createCipher() {
        // fromCallable turns any checked keystore or cipher exception into an onError signal
        // instead of throwing to the caller.
        return Single.fromCallable(() -> {
            KeyStore keyStore = loadKeyStore();

            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // A null result means no key exists yet for the alias, for example on first use or
            // after app data is cleared.
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            if (key == null) {
                generateKey();

                // Reloads the store before reading the alias again, so the lookup sees the key
                // generateKey just created.
                keyStore.load(null);
                // ENCRYPT_MODE with CBC lets the cipher pick its own IV at init.
                cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_NAME, null));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }

            return cipher;
        });
    }
}
