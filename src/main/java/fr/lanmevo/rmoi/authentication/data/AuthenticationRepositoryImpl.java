/*
 * Joins local credential storage with the remote service; most methods delegate directly. The
 * no-argument login reads both stored values, sends them as an Account flagged true, and builds an
 * AuthenticationInfo from the response token plus the stored values. The typed-credential login
 * sends an Account flagged false and takes the password token from the response. It saves nothing,
 * so storing the credentials is left to a separate saveAccount call. Logging out saves nulls.
 */
package fr.lanmevo.rmoi.authentication.data;

import fr.lanmevo.rmoi.authentication.data.local.AuthenticationLocalService;
import fr.lanmevo.rmoi.authentication.data.remote.AuthenticationRemoteService;
import fr.lanmevo.rmoi.authentication.data.remote.model.Account;
import fr.lanmevo.rmoi.authentication.data.remote.model.ModifyTempPassword;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

public class AuthenticationRepositoryImpl implements AuthenticationRepository {
    private final AuthenticationLocalService mAuthenticationLocalService;
    private final AuthenticationRemoteService mAuthenticationRemoteService;

    public AuthenticationRepositoryImpl(AuthenticationLocalService authenticationLocalService, AuthenticationRemoteService authenticationRemoteService) {
        mAuthenticationLocalService = authenticationLocalService;
        mAuthenticationRemoteService = authenticationRemoteService;
    }

    @Override
    public Maybe<String> getIdentifier() {
        return mAuthenticationLocalService.getIdentifier();
    }

    @Override
    public Maybe<String> getPasswordToken() {
        return mAuthenticationLocalService.getPasswordToken();
    }

    @Override
    public Completable saveAccount(String identifier, String passwordToken) {
        return mAuthenticationLocalService.saveAccount(identifier, passwordToken);
    }

    @Override
    public Single<AuthenticationInfo> authenticate() {
        // zip emits only when both stored values are present; if either is empty, flatMapSingle
        // signals NoSuchElementException instead of calling the server.
        return Maybe.zip(getIdentifier(), getPasswordToken(), (identifier, password) ->
            new Account(identifier, password, true)).flatMapSingle(account ->
                mAuthenticationRemoteService.authentificationIWR(account).map(authenticationResult ->
                new AuthenticationInfo(authenticationResult.token, account.password, account.username)));
    }

    @Override
    public Single<AuthenticationInfo> authenticate(String identifier, String password) {
        // The identifier is kept as typed, while the password token comes from the server
        // response.
        return mAuthenticationRemoteService.authentificationIWR(new Account(identifier, password, false)).map(
            authenticationResult -> new AuthenticationInfo(authenticationResult.token, authenticationResult.passwordToken, identifier));
    }

    @Override
    public Completable disconnect() {
        // Logging out amounts to saving a null identifier and a null password token.
        return saveAccount(null, null);
    }

    @Override
    public Completable requestNewPassword(String email) {
        return mAuthenticationRemoteService.requestNewPassword(email);
    }

    @Override
    public Completable modifyTempPassword(String currentPassword, String newPassword, String token) {
        // The three values are wrapped in one ModifyTempPassword object for the remote call.
        return mAuthenticationRemoteService.modifyTempPassword(new ModifyTempPassword(currentPassword, newPassword, token));
    }

    @Override
    public Completable reinitPassword(String password, String token) {
        return mAuthenticationRemoteService.reinitPassword(password, token);
    }

    @Override
    public Single<Boolean> verifyToken(String token) {
        return mAuthenticationRemoteService.verifyToken(token);
    }
}
