/*
 * Immutable value pairing an option kind, identifier or fingerprint, with an active flag. Two
 * options are equal when both parts match, and hashCode combines the same two parts, so equal
 * options hash alike.
 */
package fr.lanmevo.rmoi.authentication.ui;

import java.util.Objects;

public class Option {

    private final Type type;
    private final boolean active;

    public Option(Type type, boolean active) {
        this.type = type;
        this.active = active;
    }

    public Type getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Option)) {
            return false;
        }

        Option option = (Option) o;

        return isActive() == option.isActive() && getType() == option.getType();
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, active);
    }

    public enum Type {
        IDENTIFIER,
        FINGERPRINT
    }
}
