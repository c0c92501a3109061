/*
 * Adapts the platform FingerprintManager to RxJava. Availability requires detected hardware, at
 * least one enrolled fingerprint and a secure lock screen. authenticate turns the manager's
 * callbacks into a stream of BiometricResult values, where the boolean flags an error. Disposing
 * the subscription cancels the running scan.
 */
package fr.lanmevo.rmoi.authentication.biometric.helper;

import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.RequiresApi;

import fr.lanmevo.rmoi.authentication.biometric.data.BiometricResult;

import io.reactivex.Observable;
import io.reactivex.Single;

import javax.crypto.Cipher;

@RequiresApi(api = Build.VERSION_CODES.M)
public class BiometricHelperFingerprint implements BiometricHelper {
    private final FingerprintManager mFingerprintManager;
    private final KeyguardManager mKeyguardManager;

    public BiometricHelperFingerprint(FingerprintManager fingerprintManager, KeyguardManager keyguardManager) {
        mFingerprintManager = fingerprintManager;
        mKeyguardManager = keyguardManager;
    }

    @Override
    public Single<Boolean> isBiometricAvailable() {
        // Evaluated on each subscription; && short-circuits, so without hardware neither enrolment
        // nor the lock screen is queried.
        return Single.fromCallable(() ->
                mFingerprintManager.isHardwareDetected() &&
                mFingerprintManager.hasEnrolledFingerprints() &&
                mKeyguardManager.isKeyguardSecure());

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public Observable<BiometricResult> authenticate(Cipher cipher) {
        // Shared between the running scan and doOnDispose, which is how disposal reaches the
        // hardware.
        CancellationSignal cancellationSignal = new CancellationSignal();
        Observable<BiometricResult> observable = Observable.create(emitter ->
            mFingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal,
            0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // A cancelled authentication is not reported as an error
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        // Errors carry true; the stream is not completed here.
                        emitter.onNext(new BiometricResult(errString.toString(), true));
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    // Help hints are non-fatal and carry false, so scanning continues.
                    emitter.onNext(new BiometricResult(helpString.toString(), false));
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    // Success is an empty result followed by completion, which ends the stream.
                    emitter.onNext(new BiometricResult());
                    emitter.onComplete();
                }

                @Override
                public void onAuthenticationFailed() {
                    // An unrecognised finger is reported like a help hint, and the stream stays
                    // open for another try.
                    emitter.onNext(new BiometricResult("Empreinte non reconnue.", false));
                }
            }, null));
        // Disposing before completion cancels the scan through the signal.
        return observable.doOnDispose(cancellationSignal::cancel);
    }
}
