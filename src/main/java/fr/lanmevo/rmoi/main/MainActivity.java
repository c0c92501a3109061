/*
 * Activity that hosts the web portal in a WebView, authenticated with the AuthData token passed in
 * the launching intent. A bottom navigation bar and the view model's LiveData drive each other:
 * tab selections push a NavigationItem into the view model, and navigation items and item events
 * coming back select tabs or send navigation into the page. Page callbacks from the WebViewClient
 * report load state, the current URL, the contract count, logout and cancellation of a quote flow.
 * File inputs in the page open a chooser of camera and image pickers, gated by a permission
 * request, and the answer returns through onActivityResult. A lifecycle-bound connectivity
 * observer shows an indefinite snackbar while offline and reloads the current tab when the network
 * returns.
 */
package fr.lanmevo.rmoi.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import fr.lanmevo.rmoi.BottomNavigationViewHelper;
import fr.lanmevo.rmoi.DownloadHelper;
import fr.lanmevo.rmoi.R;
import fr.lanmevo.rmoi.RmoiApplication;
import fr.lanmevo.rmoi.SplashScreenActivity;
import fr.lanmevo.rmoi.connectivity.ConnectivityHelperImpl;
import fr.lanmevo.rmoi.connectivity.ConnectivityObserver;
import fr.lanmevo.rmoi.partenaires.NavigationPartenaires;
import fr.lanmevo.rmoi.permission.PermissionHelper;
import fr.lanmevo.rmoi.webview.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * L'activité contenant le WebView accédant au site des assurances.
 */

public class MainActivity extends AppCompatActivity implements WebViewClient.OnActionListener, WebViewClient.OnWebViewListener {

    /**
     * Filled by ButterKnife.bind in onCreate through MainActivity_ViewBinding, which fails if the
     * layout lacks any of these ids.
     */
    @BindView(R.id.rmoiwebview)
    WebView webView;

    @BindView(R.id.loader)
    ImageView loader;

    @BindView(R.id.bottomNavigationView)
    BottomNavigationView bottomNavigationView;

    @BindView(R.id.coordinatorLayout)
    View coordinatorLayout;

    /**
     * Stored through setDownloadFileUri and used only once the download permission result arrives.
     */
    private Uri downloadFileUri;
    /**
     * Pending WebView file chooser callback, kept between onShowFileChooser and onActivityResult;
     * each stored callback gets exactly one answer, either the result or null when a newer request
     * replaces it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * MediaStore entry created in uploadFile as the camera output target; onActivityResult deletes
     * it unless the photo is returned.
     */
    private Uri mImageUri;
    /**
     * Non-null exactly while the offline message is shown, so it also works as the offline flag in
     * onConnectivityChanged.
     */
    private Snackbar snackbar;


    private static final String EXTRA = "DATA_AUTH";
    /**
     * Shared by the upload permission request and the chooser activity, so both result callbacks
     * route on the same value.
     */
    private static final int UPLOAD_REQUEST_CODE = 1;
    private MainViewModel viewModel;

    /**
     * Set by onAnnulationSortieParcours so that the tab selection it triggers does not push DEVIS
     * to the view model; the next selection clears it.
     */
    private boolean annulationSortieParcoursDevis = false;

    /**
     * Set when a view model navigation item moves the bar to contrats, devis or sinistres;
     * isNavVersNavigationItem reads it once and resets it.
     */
    private boolean selectNavVersContratDevis = false;

    /**
     * finishAffinity closes the calling activity and the activities below it with the same
     * affinity, so back does not return to them.
     */
    public static void start(Activity activity, Parcelable authData) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(EXTRA, authData);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // The view model must exist before initNavigation and initViewModel, since both the tab
        // listener and the observers use it.
        viewModel = getViewModel();
        initNavigation();
        Intent intent = getIntent();
        initViewModel();
        AuthData authData = null;
        if (intent != null) {
            authData = intent.getParcelableExtra(EXTRA);
        }

        // Without auth data the WebView is left unconfigured and no page is loaded.
        if (authData != null)
            initWebView(authData);

        // The observer registers its receiver on resume and unregisters it on pause, so
        // connectivity changes are seen only while the activity is in the foreground.
        getLifecycle().addObserver(new ConnectivityObserver(this, this::onConnectivityChanged));
    }

    /**
     * Repeated offline broadcasts do not stack snackbars, and a connected broadcast does nothing
     * unless a snackbar was shown; on reconnect, re-selecting the current tab sends its navigation
     * item again to reload the content.
     */
    private void onConnectivityChanged(boolean connected) {
        if (connected) {
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
                onNavigationItemSelected(bottomNavigationView.getSelectedItemId());
            }
        } else if (snackbar == null) {
            snackbar = Snackbar.make(coordinatorLayout, R.string.connectivity_error, Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initNavigation() {
        showAllNavigationItemTitle(true);
        // set visibility
        bottomNavigationView.setVisibility(View.VISIBLE);
        // The listener returns the handler's result; false for an unknown id leaves the bar's
        // selection unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(item.getItemId()));
    }

    /**
     * Looks up the menu item's view inside the bar and then its child with id badge, and does
     * nothing if either is missing.
     */
    private void setBadge(int actionId, boolean value) {
        FrameLayout navigationBarItemView = bottomNavigationView.findViewById(actionId);
        if (navigationBarItemView == null) return;
        View badge = navigationBarItemView.findViewById(R.id.badge);
        if (badge != null)
            badge.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    private void initViewModel() {
        viewModel.getItemEvent().observe(this, this::navigate);
        // Null and NONE are ignored. For contrats, devis and sinistres the flag is set only when
        // the selected tab actually changes. ACCUEIL and any other value select the home tab.
        viewModel.getNavigationItem().observe(this, item -> {
            if (item == null) return;
            if (item == NavigationItem.NONE) return;
            switch (item) {
                case CONTRATS:
                    if (R.id.action_contrats != bottomNavigationView.getSelectedItemId())
                        selectNavVersContratDevis = true;
                    bottomNavigationView.setSelectedItemId(R.id.action_contrats);
                    break;
                case DEVIS:
                    if (R.id.action_devis != bottomNavigationView.getSelectedItemId())
                        selectNavVersContratDevis = true;
                    bottomNavigationView.setSelectedItemId(R.id.action_devis);
                    break;
                case SINISTRES:
                    if (R.id.action_sinistres != bottomNavigationView.getSelectedItemId())
                        selectNavVersContratDevis = true;
                    bottomNavigationView.setSelectedItemId(R.id.action_sinistres);
                    break;
                case CONTACTS:
                    bottomNavigationView.setSelectedItemId(R.id.action_contacts);
                    break;
                default:
                    bottomNavigationView.setSelectedItemId(R.id.action_accueil);
                    break;
            }
        });
        // The badge shows only for TRUE; a null value hides it like false.
        viewModel.getHasContract().observe(this, hasContract -> setBadge(R.id.action_contrats, hasContract != null && hasContract));
    }

    /**
     * Chooses a route from the WebView's current URL: on the portal's responsive page, the id is
     * sent to the page as a go-to-screen event; on a page that NavigationPartenaires.isUrlLuke
     * accepts, the exit popup is shown; otherwise the URL given by getUrlFromEvent is loaded.
     */
    private void navigate(String id) {
        // Navigation vers de React vers l'espace AppIARD
        if (webView.getUrl().startsWith("https://insure-portal.company.example/apps/responsive/#/")) {
            // isNavVersNavigationItem is evaluated first, so its flag is cleared even when id is
            // null or the device is offline. For id "devis" the script dispatches a go-to-screen
            // CustomEvent whose detail.id is 'devis'.
            if (isNavVersNavigationItem(id) && id != null && new ConnectivityHelperImpl(this).checkConnectivity()) {
                String js = "window.dispatchEvent(new CustomEvent('go-to-screen', " +
                        "{detail : {id : '" + id + "'}}" +
                        "));";
                webView.evaluateJavascript(js, null);
            }
        }
        // Navigation de Luke vers l'espace AppIARD
        else if (NavigationPartenaires.isUrlLuke(webView.getUrl()))
            NavigationPartenaires.afficherPopupSortieLuke(this, webView, id);
        else
            webView.loadUrl(NavigationPartenaires.getUrlFromEvent(id));
    }

    /**
     * Teste si l'element devis, sinistres tile est à la racine
     *
     * @return true si la navigation vers l'element peut etre effectuee
     */
    private boolean isNavVersNavigationItem(String id) {
        // Defaults to true; only a non-null id arriving after a view-model-driven tab change
        // defers to isNavigationRootElement. For example, after the view model selects devis while
        // the page is not at a root element, it returns false and no event is dispatched.
        boolean result = true;
        if (id != null && selectNavVersContratDevis) {
            result = viewModel.isNavigationRootElement();
        }
        selectNavVersContratDevis = false;
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data may be null, for example when the chooser is cancelled, so picked defaults to null.
        if (requestCode == UPLOAD_REQUEST_CODE) {
            Uri picked = data != null ? data.getData() : null;
            if (mFilePathCallback != null) {
                // No picked uri means the camera wrote to mImageUri via EXTRA_OUTPUT. Otherwise the
                // picked file's uri is used. A cancelled result sends null.
                if (picked != null)
                    mFilePathCallback.onReceiveValue(resultCode == RESULT_OK ? new Uri[]{picked} : null);
                else
                    mFilePathCallback.onReceiveValue(resultCode == RESULT_OK ? new Uri[]{mImageUri} : null);
            }
            // The empty entry made for the camera is deleted when no photo was taken into it.
            if (mImageUri != null && (resultCode != RESULT_OK || picked != null))
                getContentResolver().delete(mImageUri, null, null);
            // Cleared so that a later result with this request code neither reuses the old
            // callback nor deletes an entry twice.
            mImageUri = null;
            mFilePathCallback = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(AuthData authData) {
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and database storage are enabled because the portal runs as a
        // scripted single-page app; LOAD_NO_CACHE below makes every load go to the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A download started by the page goes to DownloadHelper with the parsed download URL.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                DownloadHelper.download(this, Uri.parse(url)));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {

                // An earlier request that was never answered is given null first, so it is
                // cancelled rather than left pending.
                if (mFilePathCallback != null)
                    mFilePathCallback.onReceiveValue(null);

                // Stored before the permission check; when checkPermission returns false,
                // onRequestPermissionsResult with UPLOAD_REQUEST_CODE continues the flow with the
                // same callback.
                mFilePathCallback = filePathCallback;
                // Vérification des droits
                if (PermissionHelper.checkPermission(MainActivity.this,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        UPLOAD_REQUEST_CODE))
                    uploadFile();

                // Returning true tells the WebView that this activity will answer
                // filePathCallback.
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to logcat, with the script source as the tag.
                Log.d(consoleMessage.sourceId(), consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

        });

        webView.setWebViewClient(WebViewClient.create(this, this));
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Attached before loadUrl so that the first page can already reach the interface.
        WebViewClient.addJavascriptInterface(webView, this);
        // The auth token is placed in the entry page's query string as tokeniwr, with ctx=appiard.
        webView.loadUrl(String.format(Locale.FRANCE, "https://insure-portal.company.example/apps/responsive/#/accostage?tokeniwr=%s&ctx=appiard", authData.token));
    }


    /**
     * Retourne l'url sans parametre
     *
     * @param url url contenant des parametres
     * @return l'url sans parametre
     */
    private String getUrlWithoutParameters(String url) {
        // Rebuilds scheme, authority and path, which drops any query, then trims the fragment at
        // its first '?'. Example: a page at /apps/responsive/ with fragment
        // /accostage?tokeniwr=abc becomes /apps/responsive/#/accostage. A '?' at the very start of
        // the fragment is kept, because only an index above zero cuts.
        String urlWithoutParams = null;
        Uri uri = Uri.parse(url);

        Uri.Builder uriBuilder =
                new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath());
        // Si presence d'un anchor
        if (uri.getFragment() != null) {
            String anchor = uri.getFragment();
            int iParamIndex = anchor.indexOf('?');
            if (iParamIndex > 0) {
                anchor = anchor.substring(0, iParamIndex);
            }
            urlWithoutParams = uriBuilder.build().toString() + "#" + anchor;
        } else
            urlWithoutParams = uriBuilder.build().toString();

        return urlWithoutParams;
    }

    /**
     * An empty results array counts as all granted.
     */
    private boolean allPermissionGranted(int[] grantResults) {
        for (int i : grantResults)
            if (i != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For uploads, full permission offers the camera plus pickers, and any refusal falls back
        // to a chooser without the camera. A download proceeds only with every permission granted,
        // using the URI stored earlier.
        switch (requestCode) {
            case UPLOAD_REQUEST_CODE:
                if (allPermissionGranted(grantResults))
                    uploadFile();
                else
                    uploadFileWithoutCamera();
                break;
            // Permissions demandees pour un telechargement
            case DownloadHelper.PERMISSION_CODE:
                if (allPermissionGranted(grantResults))
                    DownloadHelper.download(this, downloadFileUri);
                break;
        }
    }


    // Creating image file for upload
    private void uploadFile() {
        // Récupération de la possibilité de créer une photo.
        ContentValues values = new ContentValues();
        // An empty image row gives the camera a URI to write into; onActivityResult deletes it
        // when the result does not use it.
        mImageUri = this.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent takePictureIntent = new
                Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

        // Creation de l'intent d'ouverture des applications acceptant les images.
        Intent chooserIntent = Intent.createChooser(takePictureIntent, getTitle());
        // The camera intent is the chooser's main entry, and the image pickers and a generic file
        // picker are added as extra choices.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, getAllIntent(true));
        // Ouverture de l'intent
        startActivityForResult(chooserIntent, UPLOAD_REQUEST_CODE);
    }

    /**
     * Creation de la liste d'intent acceptant les images
     *
     * @param addFilePicker: si true l'option de selection de fichier est aussi ajoutee
     * @return la liste d'intent acceptant les images
     */
    private Parcelable[] getAllIntent(boolean addFilePicker) {
        // Builds one explicit intent per activity that handles picking an image, so the chooser
        // lists each app separately, and can append a generic picker for any file type. The array
        // is empty when no app handles image picking and addFilePicker is false.
        List<Intent> allIntents = new ArrayList<>();
        Intent pickImageIntent = new Intent(
                Intent.ACTION_PICK);
        pickImageIntent.setType("image/*");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> imagePickers = packageManager.queryIntentActivities(pickImageIntent, 0);
        for (ResolveInfo res : imagePickers) {
            Intent intent = new Intent(pickImageIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            allIntents.add(intent);
        }
        if (addFilePicker) {
            Intent filePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            filePickerIntent.setType("*/*");
            allIntents.add(filePickerIntent);
        }
        return allIntents.toArray(new Parcelable[allIntents.size()]);
    }

    private void uploadFileWithoutCamera() {
        Intent filePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        filePickerIntent.setType("*/*");
        Intent chooserIntent = Intent.createChooser(filePickerIntent, getTitle());
        // The generic file picker is already the main entry here, so getAllIntent(false) keeps it
        // from appearing twice.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, getAllIntent(false));

        startActivityForResult(chooserIntent, UPLOAD_REQUEST_CODE);
    }

    private MainViewModel getViewModel() {
        return RmoiApplication.getServiceLocator().getMainViewModel(this);
    }

    /**
     * Paramètre l'affichage de tout les items de la navigation
     *
     * @param showAllItems : si true tout les items sont affiche, sinon uniquement les icones sont affiche
     */
    private void showAllNavigationItemTitle(boolean showAllItems) {
        // Only true has an effect; false leaves the bar as it is.
        if (showAllItems)
            BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
    }

    @Override
    public void onBackPressed() {
        // webview en arrière si possible
        if (webView.canGoBack() && !viewModel.isNavigationRootElement()) {
            webView.goBack();
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            // Boolean.FALSE.equals treats a null isAccueil like true, which sends the task to the
            // back instead of going to the home tab.
            if (Boolean.FALSE.equals(viewModel.isAccueil()))
                viewModel.setNavigationItem(NavigationItem.ACCUEIL);
            else
                // sinon minifie l'application, commme un appel à la touche home
                super.moveTaskToBack(false);
        }
    }

    @Override
    public void onLoad() {
        Log.d("LoadEvent", "onLoad");
        // Both loading callbacks do nothing when the loader has no drawable, leaving the WebView
        // visibility as it was.
        Animatable animatedVectorDrawableCompat = (Animatable) loader.getDrawable();
        if (animatedVectorDrawableCompat != null) {
            animatedVectorDrawableCompat.start();
            loader.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoaded() {
        Log.d("LoadEvent", "onLoaded");
        Animatable animatedVectorDrawableCompat = (Animatable) loader.getDrawable();
        if (animatedVectorDrawableCompat != null) {
            animatedVectorDrawableCompat.stop();
            loader.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUrl(String url) {
        // Query parameters, including the token in the entry URL, are removed before the URL
        // reaches the view model.
        viewModel.setUrl(getUrlWithoutParameters(url));
    }

    @Override
    public void onContractFetched(int contractCount) {
        viewModel.setContractCount(contractCount);
    }

    @Override
    public void onLogout() {
        // Logout returns to the splash screen and finishes this activity so that back cannot
        // return to the signed-out page.
        SplashScreenActivity.start(this);
        finish();
    }

    @Override
    public void onAnnulationSortieParcours() {
        // Posted to the UI thread because JavaScript interface callbacks arrive on a background
        // thread. The devis tab is selected only if it is not already current, and the flag makes
        // the selection handler skip pushing DEVIS, so the tab changes without navigating the
        // page.
        runOnUiThread(() -> {
            if (bottomNavigationView.getSelectedItemId() != R.id.action_devis) {
                annulationSortieParcoursDevis = true;
                bottomNavigationView.setSelectedItemId(R.id.action_devis);
            }
        });
    }

    /**
     * Handles both user taps and the re-selection made on reconnect. Every known tab except devis
     * clears the cancellation flag and pushes its item. Devis instead uses up the flag when it is
     * set: after onAnnulationSortieParcours sets it, the selection it triggers clears the flag and
     * leaves the view model unchanged.
     */
    private boolean onNavigationItemSelected(int itemId) {
        switch (itemId) {
            case R.id.action_accueil:
                annulationSortieParcoursDevis = false;
                viewModel.setNavigationItem(NavigationItem.ACCUEIL);
                break;
            case R.id.action_contacts:
                annulationSortieParcoursDevis = false;
                viewModel.setNavigationItem(NavigationItem.CONTACTS);
                break;
            case R.id.action_contrats:
                annulationSortieParcoursDevis = false;
                viewModel.setNavigationItem(NavigationItem.CONTRATS);
                break;
            case R.id.action_devis:
                if (!annulationSortieParcoursDevis)
                    viewModel.setNavigationItem(NavigationItem.DEVIS);
                else
                    annulationSortieParcoursDevis = false;
                break;
            case R.id.action_sinistres:
                annulationSortieParcoursDevis = false;
                viewModel.setNavigationItem(NavigationItem.SINISTRES);
                break;
            default:
                return false;
        }
        bottomNavigationView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Must be called before a download permission request so that onRequestPermissionsResult has a
     * URI to download.
     */
    public void setDownloadFileUri(Uri downloadFileUri) {
        this.downloadFileUri = downloadFileUri;
    }
}
