/*
 * Runs the portal inside a WebView: it decides which navigations the app handles itself and
 * bridges page events to native listeners. Both shouldOverrideUrlLoading overloads pass links to
 * handleUri, which drops the link when offline, shows an error, restarts at the splash screen,
 * dials, opens mail, downloads PDFs or opens other hosts in another app. onPageFinished installs
 * JavaScript listeners that call the "platform" object, and shouldInterceptRequest asks the page
 * to report its URL, which reaches OnWebViewListener.onUrl. addJavascriptInterface has to be
 * called before the page loads, since an added object only appears in pages loaded afterwards.
 */
package fr.lanmevo.rmoi.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.google.android.material.snackbar.Snackbar;

import fr.lanmevo.rmoi.DownloadHelper;
import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.SplashScreenActivity;
import fr.lanmevo.rmoi.connectivity.ConnectivityHelperImpl;
import fr.lanmevo.rmoi.partenaires.NavigationPartenaires;

import java.util.Objects;

public class WebViewClient extends android.webkit.WebViewClient {

    private final Activity mActivity;
    private final OnActionListener mActionListener;

    private WebViewClient(Activity activity, OnActionListener actionListener) {
        mActivity = activity;
        mActionListener = actionListener;
    }

    public static WebViewClient create(Activity activity, OnActionListener actionListener) {
        return new WebViewClient(activity, actionListener);
    }

    /**
     * The name "platform" must match the window.platform calls in the injected scripts.
     */
    public static void addJavascriptInterface(WebView webView, OnWebViewListener webviewListener) {
        webView.addJavascriptInterface(new WebAppInterface(webviewListener), "platform");
    }

    /**
     * Opens the intent in another app; with no app for it, the link is dropped.
     */
    private void startActivity(Intent intent) {
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles this link.
        }
    }

    /**
     * Returns true when the app has dealt with the URL and the WebView must not load it, and false
     * to let the WebView load it. The checks run in order, so an offline device drops every
     * non-null link, even tel or mailto links, without showing any message.
     */
    private boolean handleUri(WebView webView, Uri uri) {
        if (uri == null) {
            return false;
        }

        if (!new ConnectivityHelperImpl(mActivity).checkConnectivity()) {
            return true;
        }

        String uriString = uri.toString();

        // Substring test, so "not_found" anywhere in the URL, including the query, shows the
        // error.
        if (uriString.contains("not_found")) {
            View view = mActivity.findViewById(R.id.coordinatorLayout);
            Snackbar.make(view, R.string.default_error, Snackbar.LENGTH_LONG).show();
            return true;
        } else if (uriString.contains("espaceperso/identifiants")) {
            SplashScreenActivity.start(mActivity);
            mActivity.finish();
            return true;
        } else if ("tel".equals(uri.getScheme())) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(uri);
            startActivity(intent);
            return true;
        } else if ("mailto".equals(uri.getScheme())) {

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(uri);
            startActivity(intent);
            return true;
        } else if (uri.getLastPathSegment() != null && uri.getLastPathSegment().endsWith(".pdf")) {
            DownloadHelper.download(mActivity, uri);
            return true;

        } else if (webView.getOriginalUrl() != null
                && !Objects.equals(uri.getHost(), Uri.parse(webView.getOriginalUrl()).getHost())) {
            // Links to another site open in another app; the WebView loads the rest of the site.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            // When getOriginalUrl is null the host test is skipped, so the link loads in the
            // WebView; hosts are compared exactly, and two null hosts count as equal.
            return true;
        }
        return false;
    }

    /**
     * String overload: every URL goes through handleUri, with no exemption for partner or portal
     * URLs.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        return handleUri(webView, uri) || super.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Partner and portal URLs return false straight away, so the WebView loads them without the
     * connectivity, tel, PDF or host checks; all other URLs go through handleUri.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if(!NavigationPartenaires.isUrlLuke(url) && !NavigationPartenaires.isUrlLBPA(url)) {

            return handleUri(webView, request.getUrl()) || super.shouldOverrideUrlLoading(webView, request);
        }

        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mActionListener.onLoad();
    }

    /**
     * Adds three listeners after each finished page: on-contracts-fetched calls onContractFetched
     * with e.detail.count, on-logout calls onLogout, and on-annulation-sortie-parcours calls
     * onAnnulationSortieParcours. The null callback discards the script's result.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onPageFinished(WebView webView, String url) {
        webView.evaluateJavascript("window.addEventListener('on-contracts-fetched', function (e) { window.platform.onContractFetched(e.detail.count) }, false);"
                + "window.addEventListener('on-logout', function (e) { window.platform.onLogout() }, false);"
                + "window.addEventListener('on-annulation-sortie-parcours', function (e) { window.platform.onAnnulationSortieParcours() }, false);", null);
        super.onPageFinished(webView, url);
        // Sent only after the listeners are installed, so onLoad and onLoaded bracket each page
        // load.
        mActionListener.onLoaded();
    }

    /**
     * WebView calls this off the UI thread, so the script is posted to the WebView. Every resource
     * request triggers a report, so onUrl can receive the same URL many times.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        webView.post(() -> webView.evaluateJavascript("window.platform.onUrlChange(window.location.href)", null));
        return super.shouldInterceptRequest(webView, request);
    }

    /**
     * The bridge calls these on a WebView background thread, not the main thread, so
     * implementations must not touch views directly.
     */
    public interface OnWebViewListener {
        void onLogout();

        void onAnnulationSortieParcours();

        void onUrl(String url);

        void onContractFetched(int count);
    }

    public interface OnActionListener {
        void onLoad();

        void onLoaded();
    }

    private static class WebAppInterface {
        private final OnWebViewListener webviewListener;

        WebAppInterface(OnWebViewListener webviewListener) {
            this.webviewListener = webviewListener;
        }

        @JavascriptInterface
        public void onUrlChange(String url) {
            webviewListener.onUrl(url);
        }

        /**
         * A JavaScript number passed from the page arrives converted to an int.
         */
        @JavascriptInterface
        public void onContractFetched(int count) {
            webviewListener.onContractFetched(count);
        }

        @JavascriptInterface
        public void onLogout() {
            webviewListener.onLogout();
        }

        @JavascriptInterface
        public void onAnnulationSortieParcours() {
            webviewListener.onAnnulationSortieParcours();
        }
    }
}
