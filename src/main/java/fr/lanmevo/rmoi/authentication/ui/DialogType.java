/*
 * Names the two fingerprint dialogs LoginActivity can show.
 */
package fr.lanmevo.rmoi.authentication.ui;

public enum DialogType {
   FINGERPRINT_CONNEXION,
   FINGERPRINT_EXPLANATION
}
