/*
 * Checks LoginViewModel's error texts, option state and biometric choices against a mocked
 * interactor and tracker. The model helper stubs the login information and tracker id, builds the
 * model and observes its option and storage data so their values exist before the tests read them.
 * Error cases turn a JSON body into a ServiceException and read the message the model shows.
 * Option cases show that the fingerprint option is active only with a saved token, and only then
 * opens the fingerprint connection dialog on start. Biometric cases check that choices made
 * without a password login neither save an account nor start authentication.
 */
package fr.lanmevo.rmoi.authentication.ui;

import static fr.lanmevo.rmoi.authentication.domain.AvailableAutoConnectType.FINGERPRINT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.ResourceHelper;
import fr.lanmevo.rmoi.authentication.domain.AuthenticationInteractor;
import fr.lanmevo.rmoi.authentication.domain.LoginInformation;
import fr.lanmevo.rmoi.connectivity.ConnectivityHelper;
import fr.lanmevo.rmoi.core.data.remote.ServiceError;
import fr.lanmevo.rmoi.core.data.remote.ServiceException;
import fr.lanmevo.rmoi.tracking.Tracker;

import io.reactivex.Single;

@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {
    private final AuthenticationInteractor interactor = mock(AuthenticationInteractor.class);
    private final Tracker tracker = mock(Tracker.class);

    /**
     * Both values are observed forever so they are produced and kept without a lifecycle owner;
     * the idle lets the login information reach them before the model is returned.
     */
    private LoginViewModel model(LoginInformation information) {
        when(interactor.getLoginInformation()).thenReturn(Single.just(information));
        when(tracker.getTrackerId()).thenReturn(Single.just("tracker"));
        LoginViewModel model = new LoginViewModel(interactor, new ResourceHelper(RuntimeEnvironment.getApplication()),
                mock(ConnectivityHelper.class), tracker);
        model.getOption().observeForever(option -> { });
        model.getDataStorage().observeForever(data -> { });
        ShadowLooper.idleMainLooper();
        return model;
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * Gson reads the body leniently, so unquoted keys and values in the test strings parse into a
     * ServiceError; every authenticate call then fails with that error.
     */
    private String loginError(String errorBody) {
        LoginViewModel model = model(new LoginInformation());
        when(interactor.authenticate(any(), any(), any(), anyBoolean()))
                .thenReturn(Single.error(new ServiceException(new Gson().fromJson(errorBody, ServiceError.class))));
        model.login("jean.dupont@example.com", "Rmoi2024!", false);
        ShadowLooper.idleMainLooper();
        return model.getErrorMessage().getValue();
    }

    @Test
    public void wrongPasswordWithoutAFailureCountAndUnknownCodes() {
        // E0001 without a count, or with 0 tries left, gives the plain wrong-password text; an
        // unknown code gives login_bad_credential.
        assertEquals(text(R.string.error_wrong_password), loginError("{code: E0001}"));
        assertEquals(text(R.string.error_wrong_password), loginError("{code: E0001, params: {E0001: 0}}"));
        assertEquals(text(R.string.login_bad_credential), loginError("{code: E0042}"));
    }

    @Test
    public void optionFollowsTheLoginInformation() {
        // Fingerprint support without a saved identifier, or an identifier without fingerprint
        // support, gives an active identifier option.
        assertEquals(new Option(Option.Type.IDENTIFIER, true), model(new LoginInformation(FINGERPRINT)).getOption().getValue());
        assertEquals(new Option(Option.Type.IDENTIFIER, true), model(new LoginInformation("jean")).getOption().getValue());
        LoginViewModel inactive = model(new LoginInformation("jean", FINGERPRINT, null));
        assertEquals(new Option(Option.Type.FINGERPRINT, false), inactive.getOption().getValue());
        // Without a saved token the fingerprint option is inactive and no dialog opens; with one
        // the fingerprint connection dialog is requested.
        assertNull(inactive.getDialogType().getValue());
        LoginViewModel active = model(new LoginInformation("jean", FINGERPRINT, "secret"));
        assertEquals(new Option(Option.Type.FINGERPRINT, true), active.getOption().getValue());
        assertEquals(DialogType.FINGERPRINT_CONNEXION, active.getDialogType().getValue());
    }

    @Test
    public void biometricChoiceWithoutAPasswordLogin() {
        // Choosing biometrics before any password login must save no account, and cancelling
        // leaves no storage data.
        LoginViewModel identifier = model(new LoginInformation("jean"));
        identifier.connectBiometric();
        verify(interactor, never()).saveAccount(any(), any());
        identifier.cancelBiometric();
        ShadowLooper.idleMainLooper();
        assertNull(identifier.getDataStorage().getValue());

        // Cancelling the automatic fingerprint dialog shows no error and never starts fingerprint
        // authentication.
        LoginViewModel active = model(new LoginInformation("jean", FINGERPRINT, "secret"));
        active.cancelBiometric();
        ShadowLooper.idleMainLooper();
        assertNull(active.getErrorMessage().getValue());
        verify(interactor, never()).authenticate();
    }
}
