/*
 * Domain-level copy of BiometricResult that the UI consumes, with the error text reached through
 * getError instead of a public field.
 */
package fr.lanmevo.rmoi.authentication.biometric.fingerprint.domain;

public class AuthResult {

    public final boolean succeeded;

    private final String error;

    public final boolean fatal;

    /**
     * A failed result; FingerprintInteractor always passes a non-null error here.
     */
    public AuthResult(String error, boolean fatal) {
        this.succeeded = false;
        this.fatal = fatal;
        this.error = error;
    }

    /**
     * Null for a successful result.
     */
    public String getError() {
        return error;
    }

    public AuthResult() {
        this.succeeded = true;
        this.fatal = false;
        this.error = null;
    }

    /**
     * As in BiometricResult, fatal takes no part in equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuthResult)) return false;

        AuthResult that = (AuthResult) o;

        return succeeded == that.succeeded
                && (error != null ? error.equals(that.error) : that.error == null);
    }
}
