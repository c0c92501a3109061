/*
 * Result of a successful login: the server token, a password token for later logins and the
 * identifier. Equality compares all three values.
 */
package fr.lanmevo.rmoi.authentication.data;

import java.util.Objects;

public class AuthenticationInfo {
    public final String token;
    public final String passwordToken;
    public final String identifier;

    public AuthenticationInfo(String token, String passwordToken, String identifier) {
        this.token = token;
        this.passwordToken = passwordToken;
        this.identifier = identifier;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof AuthenticationInfo)) {
            return false;
        } else {
            AuthenticationInfo info = (AuthenticationInfo)o;
            // token and identifier are dereferenced directly, so a null there throws;
            // passwordToken may be null on either side.
            return this.token.equals(info.token)
                    && Objects.equals(this.passwordToken, info.passwordToken)
                    && this.identifier.equals(info.identifier);
        }
    }

}
