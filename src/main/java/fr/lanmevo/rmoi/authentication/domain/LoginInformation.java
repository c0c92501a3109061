/*
 * Immutable description of what the login screen can prefill: an optional identifier, an optional
 * auto-connect type and an optional password token. Null means the value is absent.
 */
package fr.lanmevo.rmoi.authentication.domain;

public class LoginInformation {
    private final String mIdentifier;
    private final AvailableAutoConnectType mType;
    private final String mPasswordToken;

    /**
     * Auto-connect type alone, for when no identifier is stored.
     */
    public LoginInformation(AvailableAutoConnectType type) {
        mIdentifier = null;
        mType = type;
        mPasswordToken = null;
    }

    /**
     * Every field is absent, so there is nothing to prefill.
     */
    public LoginInformation() {
        mIdentifier = null;
        mType = null;
        mPasswordToken = null;
    }

    /**
     * Identifier only, with no auto-connect type and no token.
     */
    public LoginInformation(String identifier) {
        mIdentifier = identifier;
        mType = null;
        mPasswordToken = null;
    }

    public LoginInformation(String identifier, AvailableAutoConnectType type, String passwordToken) {
        mIdentifier = identifier;
        mType = type;
        mPasswordToken = passwordToken;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public AvailableAutoConnectType getAvailableAutoConnectType() {
        return mType;
    }

    public String getPasswordToken() {
        return mPasswordToken;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LoginInformation)) {
            return false;
        }

        LoginInformation other = (LoginInformation) obj;

        // Both strings are compared null-safely and the enum type by identity, so two instances
        // built by the no-argument constructor are equal.
        return (this.mIdentifier != null ? 
                this.mIdentifier.equals(other.mIdentifier) :
                other.mIdentifier == null)
                && this.mType == other.mType
                && (this.mPasswordToken != null ? 
                    this.mPasswordToken.equals(other.mPasswordToken) :
                    other.mPasswordToken == null);
    }
}
