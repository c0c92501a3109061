package fr.lanmevo.rmoi.authentication.data.remote;

import fr.lanmevo.rmoi.authentication.data.remote.model.Account;
import fr.lanmevo.rmoi.authentication.data.remote.model.AuthenticationResult;
import fr.lanmevo.rmoi.authentication.data.remote.model.ModifyTempPassword;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Service to perform remote authentication operations.
 */
public interface AuthenticationRemoteService {

    /**
     * Request a password reset link.
     *
     * @param email the user email
     * @return the request to perform
     */
    Completable requestNewPassword(final String email);

    /**
     * Modify the temporary password by a permanent password. A token is required to validate
     * this request.
     *
     * @param modifyTempPassword the new password data
     * @return the request to perform
     */
    Completable modifyTempPassword(ModifyTempPassword modifyTempPassword);

    /**
     * Authenticate with the IWR credentials.
     *
     * @param account the account credentials
     * @return the request to perform
     */
    Single<AuthenticationResult> authentificationIWR(Account account);

    /**
     * Verify that the provided token is still valid for reset the password.
     *
     * @param token the reset token
     * @return the request to perform
     */
    Single<Boolean> verifyToken(String token);

    /**
     * Set a new password for the account.
     *
     * @param password the user password
     * @param token the reset token
     * @return the request to perform
     */
    Completable reinitPassword(String password, String token);
}
