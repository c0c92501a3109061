/*
 * Tabs a portal page maps to; NONE triggers no tab event.
 */
package fr.lanmevo.rmoi.main;

public enum NavigationItem {
    ACCUEIL, CONTRATS, DEVIS, SINISTRES, CONTACTS, NONE
}
