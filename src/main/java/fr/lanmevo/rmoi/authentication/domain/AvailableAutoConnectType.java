/*
 * Kinds of automatic login a stored account can offer; fingerprint is the only one.
 */
package fr.lanmevo.rmoi.authentication.domain;

public enum AvailableAutoConnectType {
    FINGERPRINT
}
