/*
 * Abstraction for a yes-or-no network check, whose result observers forward as connected.
 */
package fr.lanmevo.rmoi.connectivity;

public interface ConnectivityHelper {
    boolean checkConnectivity();
}
