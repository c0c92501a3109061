/*
 * Feeds scripted fingerprint results to FingerprintViewModel through a mocked interactor and
 * records every value its result LiveData delivers. The two sequences show which results end the
 * attempt: a non-fatal failure yields null and waits, a success yields true, a fatal error yields
 * false, and after either final value further results are ignored.
 */
package fr.lanmevo.rmoi.authentication.biometric;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.lanmevo.rmoi.authentication.biometric.fingerprint.domain.AuthResult;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.domain.FingerprintInteractor;
import fr.lanmevo.rmoi.authentication.biometric.fingerprint.ui.FingerprintViewModel;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class FingerprintViewModelTest {

    /**
     * What getResult gives for each result, posted one at a time.
     */
    private static List<Boolean> results(AuthResult... authResults) {
        // Each result is emitted separately with the main looper idled on emission, so posted
        // LiveData values are delivered one by one instead of only the last.
        FingerprintInteractor interactor = mock(FingerprintInteractor.class);
        when(interactor.authenticate()).thenReturn(Observable.fromArray(authResults)
                .concatMap(result -> Observable.just(result).doOnNext(r -> ShadowLooper.idleMainLooper())));
        List<Boolean> seen = new ArrayList<>();
        // observeForever records values without a lifecycle owner; the final idle delivers
        // anything still posted.
        new FingerprintViewModel(interactor).getResult().observeForever(seen::add);
        ShadowLooper.idleMainLooper();
        return seen;
    }

    @Test
    public void onlySuccessOrAFatalErrorIsFinal() {
        // Second case: after the fatal error gives false, the default AuthResult that follows adds
        // nothing.
        assertEquals(Arrays.asList(null, true), results(new AuthResult("Empreinte non reconnue.", false), new AuthResult(),
                new AuthResult("après", true)));
        assertEquals(Arrays.asList(null, false), results(new AuthResult("Empreinte non reconnue.", false),
                new AuthResult("Trop de tentatives.", true), new AuthResult()));
    }
}
