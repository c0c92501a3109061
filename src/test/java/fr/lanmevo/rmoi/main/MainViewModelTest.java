/*
 * Tests how MainViewModel turns a page URL into a NavigationItem and whether that page counts as a
 * navigation root or as the home page. Each check sets a URL on a model, runs the main looper
 * until it is idle, then reads the resulting LiveData value or flag. Expected results are either a
 * specific tab, NONE, or null.
 */
package fr.lanmevo.rmoi.main;

import static fr.lanmevo.rmoi.main.MainTest.PORTAL;
import static fr.lanmevo.rmoi.main.NavigationItem.ACCUEIL;
import static fr.lanmevo.rmoi.main.NavigationItem.CONTACTS;
import static fr.lanmevo.rmoi.main.NavigationItem.CONTRATS;
import static fr.lanmevo.rmoi.main.NavigationItem.DEVIS;
import static fr.lanmevo.rmoi.main.NavigationItem.NONE;
import static fr.lanmevo.rmoi.main.NavigationItem.SINISTRES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with an unused model.
     */
    private final MainViewModel model = new MainViewModel();

    private MainViewModel at(String url) {
        // The empty observer is registered before the URL changes so that the navigation item is
        // being observed when the new URL arrives.
        model.getNavigationItem().observeForever(item -> { });
        model.setUrl(url);
        // Runs the tasks waiting on the main looper, so that anything posted after setUrl has
        // landed before the value is read.
        ShadowLooper.idleMainLooper();
        return model;
    }

    private static NavigationItem tab(String url) {
        // A new test instance gives each URL its own model, so a URL checked earlier cannot affect
        // the result.
        return new MainViewModelTest().at(url).getNavigationItem().getValue();
    }

    @Test
    public void pageUrlsMapToTheirTab() {
        assertEquals(NONE, tab(PORTAL + "espaceperso/identifiants"));
        assertEquals(DEVIS, tab(PORTAL + "espaceperso/devis/habitation"));
        assertEquals(DEVIS, tab(PORTAL + "devis"));
        // Payment and signature pages under souscription map to CONTRATS, while other souscription
        // pages map to DEVIS.
        assertEquals(DEVIS, tab(PORTAL + "souscription/auto/etape1"));
        assertEquals(CONTRATS, tab(PORTAL + "souscription/auto/paiement/valide"));
        assertEquals(CONTRATS, tab(PORTAL + "souscription/signature/42"));
        assertEquals(CONTRATS, tab(PORTAL + "espaceperso/justificatifs"));
        // The # is percent-encoded here as %23, and the URL still maps to CONTRATS.
        assertEquals(CONTRATS, tab("https://insure-portal.company.example/apps/responsive/%23/espaceperso/contrats"));
        assertEquals(CONTACTS, tab(PORTAL + "contacts"));
        // A subpage of contacts gives null rather than NONE, as do other hosts and the empty
        // string.
        assertNull(tab(PORTAL + "contacts/agence"));
        assertEquals(SINISTRES, tab(PORTAL + "espaceperso/sinistre/42"));
        assertEquals(ACCUEIL, tab(PORTAL + "espaceperso/profil"));
        assertNull(tab("https://www.example.org/espaceperso"));
        assertNull(tab(""));
    }

    @Test
    public void rootPagesAreMatchedExactly() {
        assertTrue(at(PORTAL + "espaceperso/sinistre").isNavigationRootElement());
        // The trailing slash breaks the root match, so a root must match the whole URL.
        assertFalse(at(PORTAL + "espaceperso/sinistre/").isNavigationRootElement());
        assertFalse(at(PORTAL + "espaceperso/contrats").isNavigationRootElement());
        assertTrue(at(PORTAL + "espaceperso").isAccueil());
        // A null URL is allowed and is simply not a root.
        assertFalse(at(null).isNavigationRootElement());
    }
}
