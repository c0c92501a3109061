/*
 * Checks the password reset model's error resource for bad addresses and failed calls, against a
 * mocked interactor. Malformed input must be rejected before any request, and a failure carrying
 * no service error falls back to the default message.
 */
package fr.lanmevo.rmoi.authentication.password;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.authentication.domain.AuthenticationInteractor;

import io.reactivex.Completable;

@RunWith(RobolectricTestRunner.class)
public class PasswordViewModelTest {
    private final AuthenticationInteractor interactor = mock(AuthenticationInteractor.class);
    private final PasswordViewModel model = new PasswordViewModel(interactor);

    /**
     * Runs the request, idles the main looper so the posted error arrives, and unboxes it to an
     * int, so a missing value would throw.
     */
    private int request(String email) {
        model.request(email);
        ShadowLooper.idleMainLooper();
        return model.getErrorResMessage().getValue();
    }

    @Test
    public void malformedEmailsSendNoRequest() {
        assertEquals(R.string.id_empty, request(""));
        assertEquals(R.string.error_id_not_exist, request("jean.dupont@example"));
        // Neither address reaches the interactor.
        verify(interactor, never()).requestNewPassword(any());
    }

    @Test
    public void failureWithoutServiceErrorShowsTheDefaultError() {
        // An IOException carries no service error, so the default message is expected.
        when(interactor.requestNewPassword("jean.dupont@example.com")).thenReturn(Completable.error(new IOException()));

        assertEquals(R.string.default_error, request("jean.dupont@example.com"));
    }
}
