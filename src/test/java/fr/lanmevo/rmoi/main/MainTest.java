/*
 * Tests MainActivity, which hosts the portal in a WebView, through Robolectric shadows: bottom tab
 * taps, the page's "platform" JavaScript bridge, back handling, link routing, downloads, the file
 * chooser, connectivity changes and the loader. Before each test MainActivity.start is called from
 * the splash screen and the activity is built from the intent it produced, then its views and the
 * current network info are kept in fields. The helpers page, tap, link and network stand for the
 * portal page, the user and the device; page and tap idle the main looper so posted work has run
 * before each check. Expected scripts are compared as exact strings built by goToScreen.
 */
package fr.lanmevo.rmoi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.RmoiTest;
import fr.lanmevo.rmoi.SplashScreenActivity;

public class MainTest extends RmoiTest {
    /**
     * Prefix of every portal address; tab pages and expected loads are built from it.
     */
    public static final String PORTAL = "https://insure-portal.company.example/apps/responsive/#/";

    private MainActivity activity;
    /**
     * Network info captured at start, so network(true) can restore it after network(false) cleared
     * it.
     */
    private android.net.NetworkInfo online;
    private WebView webView;
    private ShadowWebView web;
    private BottomNavigationView navigation;

    @Before
    public void startMain() {
        MainActivity.start(Robolectric.setupActivity(SplashScreenActivity.class), new AuthData("session", "tracker"));
        activity = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        webView = activity.findViewById(R.id.rmoiwebview);
        web = shadowOf(webView);
        navigation = activity.findViewById(R.id.bottomNavigationView);
        online = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
    }

    /**
     * Calls the app's "platform" JavaScript interface as the page does.
     */
    private void page(String method, Object... args) throws Exception {
        // Every public method with that name is invoked with the same arguments, so the arguments
        // must fit each one.
        Object platform = web.getJavascriptInterface("platform");
        for (Method m : platform.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(platform, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int item) {
        navigation.setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String goToScreen(String id) {
        // The script is compared character for character, so spacing here must match what the app
        // evaluates.
        return "window.dispatchEvent(new CustomEvent('go-to-screen', {detail : {id : '" + id + "'}}));";
    }

    private boolean link(String url) {
        // True means the app handled the URL and the WebView does not load it.
        return web.getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private void network(boolean connected) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected ? online : null);
    }

    @Test
    public void tabInsideThePortalSendsGoToScreen() {
        // Inside the portal, a tab tap switches screens by script rather than by loading a page.
        tap(R.id.action_contrats);
        assertEquals(goToScreen("contrats"), web.getLastEvaluatedJavascript());
        webView.loadUrl(PORTAL + "espaceperso/contrats");
        tap(R.id.action_sinistres);
        assertEquals(goToScreen("sinistres"), web.getLastEvaluatedJavascript());
    }

    @Test
    public void tabOnTheClaimsSiteAsksBeforeLeaving() {
        // On the claims site a tab tap asks for confirmation; cancelling puts the check back on
        // the claims tab, and confirming loads the portal page for the tapped tab.
        webView.loadUrl("https://sinistres-partenaire.company.example/dossier/42");
        tap(R.id.action_contacts);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(navigation.getMenu().findItem(R.id.action_sinistres).isChecked());

        tap(R.id.action_devis);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PORTAL + "espaceperso/devis", web.getLastLoadedUrl());
    }

    @Test
    public void tabElsewhereLoadsItsPage() {
        // On any other site the tab loads its portal page directly.
        webView.loadUrl("https://www.example.org/");
        tap(R.id.action_contacts);
        assertEquals(PORTAL + "contacts", web.getLastLoadedUrl());
    }

    @Test
    public void reportedPageSelectsItsTabAndBackFollowsIt() throws Exception {
        // A reported contract page selects the contracts tab and sends its go-to-screen; a quotes
        // flow page selects quotes but evaluates no new script, so the last one is still
        // contracts.
        page("onUrlChange", PORTAL + "espaceperso/contrat?onglet=garanties");
        assertEquals(R.id.action_contrats, navigation.getSelectedItemId());
        assertEquals(goToScreen("contrats"), web.getLastEvaluatedJavascript());
        page("onUrlChange", PORTAL + "devis/auto/etape2");
        assertEquals(R.id.action_devis, navigation.getSelectedItemId());
        assertEquals(goToScreen("contrats"), web.getLastEvaluatedJavascript());

        // With history available, back goes back in the WebView once.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        // On a tab page, back sends the personal space screen by script instead of going back,
        // even with history available.
        page("onUrlChange", PORTAL + "espaceperso/devis");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(goToScreen("espaceperso"), web.getLastEvaluatedJavascript());

        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // On the personal space home, back moves the task to the background.
        page("onUrlChange", PORTAL + "espaceperso");
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void contractsBadgeFollowsTheCount() throws Exception {
        View badge = navigation.findViewById(R.id.action_contrats).findViewById(R.id.badge);
        // A count of 2 shows the badge and 0 hides it.
        page("onContractFetched", 2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        page("onContractFetched", 0);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void logoutGoesBackToTheSplashScreen() throws Exception {
        // The bridge logout opens the splash screen and finishes the activity.
        page("onLogout");
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh activity is needed; opening the identifiers page also logs out.
        startMain();
        assertTrue(link(PORTAL + "espaceperso/identifiants"));
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quoteFlowCancelSelectsQuotesWithoutLoading() throws Exception {
        // Cancelling the quotes flow selects the quotes tab without loading a page or evaluating
        // any script.
        String loaded = web.getLastLoadedUrl();
        page("onAnnulationSortieParcours");
        assertEquals(R.id.action_devis, navigation.getSelectedItemId());
        assertEquals(loaded, web.getLastLoadedUrl());
        assertNull(web.getLastEvaluatedJavascript());
    }

    @Test
    public void linksOpenTheRightApp() {
        // Storage permission is granted first so the PDF link downloads at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(link("tel:0102030405"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        assertTrue(link("mailto:contact@company.example"));
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
        // A document link is enqueued in DownloadManager and starts no activity.
        assertTrue(link("https://docs.company.example/attestation.pdf"));
        assertNull(nextStarted());
        assertEquals(1, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        assertTrue(link("https://www.example.org/"));
        assertEquals(Uri.parse("https://www.example.org/"), nextStarted().getData());
        // A portal not_found link is handled and shows the default error snackbar.
        assertTrue(link(PORTAL + "not_found"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity.findViewById(R.id.coordinatorLayout), text(R.string.default_error)));

        // From here Robolectric starts only intents that resolve, so the unresolvable mailto
        // starts nothing, yet the link still counts as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(link("mailto:contact@company.example"));
        assertNull(nextStarted());

        // Offline, a tel link is handled and starts nothing.
        network(false);
        assertTrue(link("tel:0102030405"));
        assertNull(nextStarted());
    }

    @Test
    public void downloadWaitsForTheStoragePermission() {
        // Without storage permission the download asks with request code 2 and enqueues nothing
        // yet.
        web.getDownloadListener().onDownloadStart("https://docs.company.example/avis.pdf", "", "", "application/pdf", 10);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the grant arrives for code 2, the URL from before the request is downloaded.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Uri.parse("https://docs.company.example/avis.pdf"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }

    @Test
    public void downloadOfAUrlWithoutFileName() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A URL whose path has no file name still downloads.
        web.getDownloadListener().onDownloadStart("https://docs.company.example/?doc=42", "", "", "application/pdf", 10);
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        assertEquals(Uri.parse("https://docs.company.example/?doc=42"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }

    @Test
    public void fileChooserHandsTheChosenFileToThePage() {
        // One-element array so the lambda can store what the chooser hands back.
        Uri[][] handed = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> handed[0] = uris;
        // The chooser first asks with request code 1; with the camera refused it offers only
        // GET_CONTENT, and the chosen file's URI reaches the page.
        web.getWebChromeClient().onShowFileChooser(webView, callback, null);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri file = Uri.parse("content://documents/contrat.pdf");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, handed[0][0]);

        // With camera and storage granted, the chooser's intent is a photo capture with an output
        // URI, and a successful result without data hands that URI to the page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        web.getWebChromeClient().onShowFileChooser(webView, callback, null);
        chooser = nextStarted();
        Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(photo, handed[0][0]);

        web.getWebChromeClient().onShowFileChooser(webView, callback, null);
        chooser = nextStarted();
        photo = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A result Intent with no data also hands over the photo URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(photo, handed[0][0]);

        web.getWebChromeClient().onShowFileChooser(webView, callback, null);
        // A cancelled chooser hands null to the page.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertNull(handed[0]);
    }

    @Test
    public void offlineSnackbarUntilTheNetworkComesBack() {
        // Losing the network and broadcasting the change shows the offline snackbar.
        network(false);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity.findViewById(R.id.coordinatorLayout), text(R.string.connectivity_error)));

        network(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Back online, idling for a second lets delayed work run: the snackbar is gone and the
        // personal space screen is requested.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(shows(activity.findViewById(R.id.coordinatorLayout), text(R.string.connectivity_error)));
        assertEquals(goToScreen("espaceperso"), web.getLastEvaluatedJavascript());
    }

    @Test
    public void loaderShowsWhileAPageLoads() {
        View loader = activity.findViewById(R.id.loader);
        // While a page loads the loader is shown and the WebView hidden; when it finishes they
        // swap and a script mentioning on-contracts-fetched is run.
        web.getWebViewClient().onPageStarted(webView, PORTAL + "contacts", null);
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        web.getWebViewClient().onPageFinished(webView, PORTAL + "contacts");
        assertEquals(View.INVISIBLE, loader.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(web.getLastEvaluatedJavascript().contains("on-contracts-fetched"));
    }

    @Test
    public void linkRulesApplyInOrder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A not_found document is handled but never downloaded, so that check comes before the
        // download rule.
        assertTrue(link("https://docs.company.example/not_found.pdf"));
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        // The current URL with an added parameter, portal pages, and calls from another WebView
        // all stay in the WebView.
        assertFalse(link(webView.getOriginalUrl() + "&suite=1"));
        assertFalse(link(PORTAL + "contacts"));
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(new WebView(activity), PORTAL + "contacts"));

        // Offline, portal and claims site requests are still left to the WebView, while any other
        // address is handled and opens nothing.
        network(false);
        for (String url : new String[]{PORTAL + "contacts", "https://sinistres-partenaire.company.example/dossier/42"}) {
            WebResourceRequest request = mock(WebResourceRequest.class);
            when(request.getUrl()).thenReturn(Uri.parse(url));
            assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(webView, request));
        }
        WebResourceRequest other = mock(WebResourceRequest.class);
        when(other.getUrl()).thenReturn(Uri.parse("https://www.example.org/"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, other));
        assertNull(nextStarted());
    }
}
