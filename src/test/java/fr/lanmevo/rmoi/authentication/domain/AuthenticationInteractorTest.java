/*
 * Checks how the interactor combines fingerprint availability, the saved identifier and the saved
 * password token into one LoginInformation. Each case builds fresh mocks, so the cases do not
 * share state, and the table shows that the token is dropped without fingerprint support, that an
 * identifier-less fingerprint case keeps only the type, and that an empty token counts as none.
 */
package fr.lanmevo.rmoi.authentication.domain;

import static fr.lanmevo.rmoi.authentication.domain.AvailableAutoConnectType.FINGERPRINT;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;

import fr.lanmevo.rmoi.authentication.biometric.data.BiometricRepository;
import fr.lanmevo.rmoi.authentication.data.AuthenticationRepository;

import io.reactivex.Maybe;
import io.reactivex.Single;

public class AuthenticationInteractorTest {

    /**
     * A null identifier or token becomes an empty Maybe, as when nothing was saved; the result is
     * read with blockingGet, so the interactor's stream must complete.
     */
    private static LoginInformation information(boolean fingerprint, String identifier, String token) {
        AuthenticationRepository repository = mock(AuthenticationRepository.class);
        BiometricRepository biometric = mock(BiometricRepository.class);
        when(biometric.isFingerprintAuthAvailable()).thenReturn(Single.just(fingerprint));
        when(repository.getIdentifier()).thenReturn(identifier == null ? Maybe.empty() : Maybe.just(identifier));
        when(repository.getPasswordToken()).thenReturn(token == null ? Maybe.empty() : Maybe.just(token));
        return new AuthenticationInteractor(repository, biometric).getLoginInformation().blockingGet();
    }

    @Test
    public void loginInformationFollowsTheDeviceAndWhatWasSaved() {
        // Without fingerprint the token is ignored, and with fingerprint but no identifier only
        // the FINGERPRINT type remains.
        assertEquals(new LoginInformation(), information(false, null, null));
        assertEquals(new LoginInformation("jean"), information(false, "jean", "secret"));
        assertEquals(new LoginInformation(FINGERPRINT), information(true, null, "secret"));
        assertEquals(new LoginInformation("jean", FINGERPRINT, "secret"), information(true, "jean", "secret"));
        assertEquals(new LoginInformation("jean", FINGERPRINT, null), information(true, "jean", null));
        // An empty token gives the same LoginInformation as a missing one.
        assertEquals(new LoginInformation("jean", FINGERPRINT, null), information(true, "jean", ""));
    }
}
