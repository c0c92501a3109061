/*
 * Tests NavigationPartenaires' two URL checks, one for the claims partner site and one for the
 * insurer portal. It also tests how each tab event name maps to a portal page, with PORTAL as the
 * base.
 */
package fr.lanmevo.rmoi.partenaires;

import static fr.lanmevo.rmoi.main.MainTest.PORTAL;
import static fr.lanmevo.rmoi.partenaires.NavigationPartenaires.getUrlFromEvent;
import static fr.lanmevo.rmoi.partenaires.NavigationPartenaires.isUrlLBPA;
import static fr.lanmevo.rmoi.partenaires.NavigationPartenaires.isUrlLuke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationPartenairesTest {

    @Test
    public void portalAndClaimsSiteUrls() {
        assertTrue(isUrlLuke("https://sinistres-partenaire.company.example/dossier/42"));
        assertFalse(isUrlLuke(PORTAL + "espaceperso/sinistre"));
        assertTrue(isUrlLBPA(PORTAL + "contacts"));
        assertTrue(isUrlLBPA("https://insure-portal.company.example/apps/responsive/index.html"));
        // A mixed-case staging host is still accepted as the portal.
        assertTrue(isUrlLBPA("https://Insure-Portal-Staging.company.example/autre"));
        // A mailto link that contains the portal domain is rejected.
        assertFalse(isUrlLBPA("mailto:contact@insure-portal.company.example"));
        // The portal's path on a host outside the portal is rejected.
        assertFalse(isUrlLBPA("https://www.example.org/apps/responsive/#/"));
        assertFalse(isUrlLBPA(null));
    }

    @Test
    public void eachTabEventHasItsPage() {
        assertEquals(PORTAL + "espaceperso", getUrlFromEvent("espaceperso"));
        assertEquals(PORTAL + "espaceperso/contrats", getUrlFromEvent("contrats"));
        assertEquals(PORTAL + "espaceperso/devis", getUrlFromEvent("devis"));
        // The event name "sinistres" maps to the singular path espaceperso/sinistre.
        assertEquals(PORTAL + "espaceperso/sinistre", getUrlFromEvent("sinistres"));
        assertEquals(PORTAL + "contacts", getUrlFromEvent("contacts"));
        // An unknown event falls back to the bare PORTAL URL.
        assertEquals(PORTAL, getUrlFromEvent("autre"));
    }
}
