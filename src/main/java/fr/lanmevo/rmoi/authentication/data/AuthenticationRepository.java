/*
 * Login data operations: reading and saving stored credentials, logging in with stored or typed
 * credentials, logging out, the password change and reset requests, and token checks.
 */
package fr.lanmevo.rmoi.authentication.data;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

public interface AuthenticationRepository {
    // Stockage des informations de connexion
    Maybe<String> getIdentifier();
    Maybe<String> getPasswordToken();
    Completable saveAccount(String identifier, String passwordToken);

    /**
     * Uses the stored identifier and password token instead of arguments.
     */
    Single<AuthenticationInfo> authenticate();
    Single<AuthenticationInfo> authenticate(String identifier, String password);
    Completable disconnect();

    // Mise à jour du mot de passe
    Completable requestNewPassword(String email);
    Completable modifyTempPassword(String currentPassword, String newPassword, String token);
    Completable reinitPassword(String password, String token);

    Single<Boolean> verifyToken(String token);
}
