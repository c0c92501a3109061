/*
 * Immutable outcome of a biometric attempt at the data layer: success, or an error message with a
 * flag saying whether the attempt is over.
 */
package fr.lanmevo.rmoi.authentication.biometric.data;

public class BiometricResult {

    public final boolean succeeded;

    public final String error;

    public final boolean fatal;

    /**
     * Failure; fatal true means no further attempts will follow for this authentication.
     */
    public BiometricResult(String error, boolean fatal) {
        this.succeeded = false;
        this.fatal = fatal;
        this.error = error;
    }

    /**
     * Success carries no error and is never fatal.
     */
    public BiometricResult() {
        this.succeeded = true;
        this.fatal = false;
        this.error = null;
    }

    /**
     * Compares only succeeded and error; two failures that differ only in fatal are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BiometricResult)) return false;

        BiometricResult that = (BiometricResult) o;

        return succeeded == that.succeeded
                && (error != null ? error.equals(that.error) : that.error == null);
    }
}
