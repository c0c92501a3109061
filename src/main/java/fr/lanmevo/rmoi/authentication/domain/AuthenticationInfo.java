/*
 * Domain copy of an authentication outcome: the server token, the password token and the account
 * identifier.
 */
package fr.lanmevo.rmoi.authentication.domain;

import java.util.Objects;

public class AuthenticationInfo {
    final public String token;
    final public String passwordToken;
    final public String identifier;

    /**
     * The constructor is package-private, so instances are built inside the domain package, as the
     * interactor does when it converts the data-layer type.
     */
    AuthenticationInfo(String token, String passwordToken, final String identifier) {
        this.token = token;
        this.passwordToken = passwordToken;
        this.identifier = identifier;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AuthenticationInfo)) {
            return false;
        }

        AuthenticationInfo other = (AuthenticationInfo) obj;

        // Only passwordToken is compared null-safely; token and identifier are compared directly.
        return token.equals(other.token) &&
                Objects.equals(passwordToken, other.passwordToken) &&
                identifier.equals(other.identifier);
    }
}
