/*
 * Immutable pair of the server's authorization header value and the password that produced it,
 * compared by value.
 */
package fr.lanmevo.rmoi.authentication.data.remote.model;

import java.util.Objects;

/**
 * Result of an authentication request.
 */
public class AuthenticationResult {
    /**
     * The authorization token returned by the server.
     */
    final public String token;

    /**
     * The password sent with the authentication request.
     */
    final public String passwordToken;

    public AuthenticationResult(String token, String passwordToken) {
        this.token = token;
        this.passwordToken = passwordToken;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AuthenticationResult)) {
            return false;
        }

        AuthenticationResult other = (AuthenticationResult) obj;

        // token is compared directly, while passwordToken is compared null-safely, so two results
        // with the same token and both passwordTokens null are equal.
        return token.equals(other.token) && Objects.equals(passwordToken, other.passwordToken);
    }

    @Override
    public int hashCode() {
        int result = token.hashCode();
        // A null passwordToken adds 0. For example, token "a" (hash 97) with a null passwordToken
        // gives 31 * 97 = 3007.
        result = 31 * result + (passwordToken != null ? passwordToken.hashCode() : 0);

        return result;
    }
}
