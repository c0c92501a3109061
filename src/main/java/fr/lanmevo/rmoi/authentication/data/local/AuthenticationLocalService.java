/*
 * Contract for saving one account, an identifier plus a password token, and reading each value
 * back on its own.
 */
package fr.lanmevo.rmoi.authentication.data.local;

import io.reactivex.Completable;
import io.reactivex.Maybe;

public interface AuthenticationLocalService {
    Completable saveAccount(String identifier, String passwordToken);
    Maybe<String> getIdentifier();
    Maybe<String> getPasswordToken();
}
