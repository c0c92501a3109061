/*
 * Immutable value holding the current password, the new password and the token used to replace a
 * temporary password. The remote service sends this token as the Authorization header.
 */
package fr.lanmevo.rmoi.authentication.data.remote.model;

/**
 * Data used to modify a temporary password by a permanent password.
 */
public class ModifyTempPassword {
    /**
     * The current user password.
     */
    final public String currentPassword;

    /**
     * The new user password.
     */
    final public String newPassword;

    /**
     * The authorization token.
     */
    final public String token;

    public ModifyTempPassword(String currentPassword, String newPassword, String token) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.token = token;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ModifyTempPassword)) {
            return false;
        }

        ModifyTempPassword other = (ModifyTempPassword) obj;

        // All three fields take part in equality, and each is compared directly.
        return currentPassword.equals(other.currentPassword) &&
                newPassword.equals(other.newPassword) &&
                token.equals(other.token);
    }

    @Override
    public int hashCode() {
        // Combines the fields in declaration order with multiplier 31. For example, three fields
        // that are all "a" give 97, then 31*97+97 = 3104, then 31*3104+97 = 96321.
        int result = currentPassword.hashCode();
        result = 31 * result + newPassword.hashCode();
        result = 31 * result + token.hashCode();

        return result;
    }
}
