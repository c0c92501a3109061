/*
 * Domain entry point for login. It combines the authentication repository with biometric
 * availability to decide what the login screen can prefill. It also decides which account data to
 * persist after a successful sign-in. Data-layer authentication results are converted to the
 * domain AuthenticationInfo before they are returned. Password reset, temporary password change,
 * token check and disconnect calls are passed straight through to the repository.
 */
package fr.lanmevo.rmoi.authentication.domain;

import fr.lanmevo.rmoi.authentication.biometric.data.BiometricRepository;
import fr.lanmevo.rmoi.authentication.data.AuthenticationRepository;
import fr.lanmevo.rmoi.authentication.ui.Option;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

public class AuthenticationInteractor {
    private final AuthenticationRepository mAuthenticationRepository;
    private final BiometricRepository mBiometricRepository;

    public AuthenticationInteractor(
            AuthenticationRepository repository,
            BiometricRepository biometricRepository
    ) {
        mAuthenticationRepository = repository;
        mBiometricRepository = biometricRepository;
    }
    
    private Maybe<String> getIdentifier() {
        return mAuthenticationRepository.getIdentifier();
    }

    /**
     * An empty stored token counts as absent, so it is filtered out and replaced by the null-token
     * fallback below.
     */
    private boolean tokenIsValid(String token) {
        return !token.isEmpty();
    }

    /**
     * Works in three steps: biometric availability first, then the stored identifier, then the
     * stored password token, which is read only when fingerprint is available.
     */
    public Single<LoginInformation> getLoginInformation() {
        return isFingerprintAuthAvailable()
                .flatMap(isFingerprintAuthAvailable ->
                        getIdentifier()
                                .flatMapSingleElement(identifier -> {
                                    // If fingerprint is available and an identifier is stored, a
                                    // non-empty token gives full information. A missing or empty
                                    // token still gives FINGERPRINT, with a null token.
                                    if(isFingerprintAuthAvailable) {
                                        return mAuthenticationRepository
                                                .getPasswordToken()
                                                .filter(this::tokenIsValid)
                                                .map(passwordToken -> new LoginInformation(
                                                        identifier,
                                                        AvailableAutoConnectType.FINGERPRINT,
                                                        passwordToken
                                                ))
                                                .toSingle(new LoginInformation(
                                                        identifier,
                                                        AvailableAutoConnectType.FINGERPRINT,
                                                        null
                                                ));
                                    }

                                    // Without fingerprint, only the identifier is offered. When no
                                    // identifier is stored at all, the outer fallback gives either
                                    // just the FINGERPRINT type or an empty LoginInformation.
                                    return Single.just(new LoginInformation(identifier));
                                })
                                .toSingle(
                                        isFingerprintAuthAvailable ?
                                                new LoginInformation(AvailableAutoConnectType.FINGERPRINT) :
                                                new LoginInformation()
                                )
                );
    }

    private Single<Boolean> isFingerprintAuthAvailable() { 
        return mBiometricRepository.isFingerprintAuthAvailable();
    }

    /**
     * This overload takes no credentials and only converts the repository's result to the domain
     * type.
     */
    public Single<AuthenticationInfo> authenticate() {
        return mAuthenticationRepository
                .authenticate()
                .map(this::from);
    }

    private AuthenticationInfo from(fr.lanmevo.rmoi.authentication.data.AuthenticationInfo authenticationInfo) {
        return new AuthenticationInfo(
                authenticationInfo.token,
                authenticationInfo.passwordToken,
                authenticationInfo.identifier
        );
    }

    public Single<AuthenticationInfo> authenticate(
            String identifier,
            String password,
            Option option,
            boolean alwaysSaveLogin
    ) {
        // The save steps below run only after this succeeds, so a failed login never calls
        // saveAccount.
        final Single<AuthenticationInfo> result = mAuthenticationRepository
                .authenticate(identifier, password)
                .map(this::from);

        // With a fingerprint option, the identifier is always saved. The password token is saved
        // only when the option is active and alwaysSaveLogin is true, so an inactive option saves
        // (identifier, null). Either way, the Single emits the login result once the save
        // completes.
        if (option.getType() == Option.Type.FINGERPRINT) {
            return result.flatMap(authenticationInfo -> mAuthenticationRepository.saveAccount(
                    identifier,
                    option.isActive() && alwaysSaveLogin ?
                            authenticationInfo.passwordToken :
                            null
            ).toSingleDefault(authenticationInfo));
        }

        // Any other option never saves a password token. It keeps the identifier only when
        // alwaysSaveLogin is true, so false saves (null, null).
        return result.flatMap(authenticationInfo -> mAuthenticationRepository.saveAccount(
                alwaysSaveLogin ? identifier : null,
                null
        ).toSingleDefault(authenticationInfo));
    }

    public Completable disconnect() {
        return mAuthenticationRepository.disconnect();
    }
    
    public Completable saveAccount(String identifier, String passwordToken) {
        return mAuthenticationRepository.saveAccount(identifier, passwordToken);
    }

    public Completable requestNewPassword(final String email) {
        return mAuthenticationRepository.requestNewPassword(email);
    }

    public Completable modifyTempPassword(
            final String currentPassword,
            final String newPassword,
            final String token
    ) {
        return mAuthenticationRepository.modifyTempPassword(currentPassword, newPassword, token);
    }

    public Completable reinitPassword(String password, String token) {
        return mAuthenticationRepository.reinitPassword(password, token);
    }

    public Single<Boolean> verifyToken(final String token) {
        return mAuthenticationRepository.verifyToken(token);
    }
}
