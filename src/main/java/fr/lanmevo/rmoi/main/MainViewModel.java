/*
 * Keeps the URL the WebView reports and derives from it the current bottom-navigation tab, whether
 * the user has a contract, and tab events to send back to the page. setUrl posts into mUrl, and
 * mNavigationItem maps each URL through map() and then through
 * LiveDataUtils.distinctNotNullUntilChanged. setNavigationItem turns a chosen tab into an event
 * string on mItemEvent, and setContractCount posts a flag on mHasContract. Every setter uses
 * postValue, so isAccueil and isNavigationRootElement see a new value only after the main thread
 * has applied it.
 */
package fr.lanmevo.rmoi.main;

import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import fr.lanmevo.rmoi.LiveDataUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import static fr.lanmevo.rmoi.main.NavigationItem.ACCUEIL;
import static fr.lanmevo.rmoi.main.NavigationItem.CONTACTS;
import static fr.lanmevo.rmoi.main.NavigationItem.CONTRATS;
import static fr.lanmevo.rmoi.main.NavigationItem.DEVIS;
import static fr.lanmevo.rmoi.main.NavigationItem.NONE;
import static fr.lanmevo.rmoi.main.NavigationItem.SINISTRES;

public class MainViewModel extends ViewModel {
    private final MutableLiveData<String> mUrl = new MutableLiveData<>();

    /**
     * Transformations.map runs map() only while the result is observed, so reading getValue with
     * no observer can return a stale value or null.
     */
    private final LiveData<NavigationItem> mNavigationItem = LiveDataUtils.distinctNotNullUntilChanged(Transformations.map(mUrl, this::from));
    private final MutableLiveData<String> mItemEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mHasContract = new MutableLiveData<>();

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Nullable
    private NavigationItem from(@Nullable String url) {
        return map(url);
    }

    /**
     * True for any signature URL, or for a souscription URL ending in paiement/valide, signature
     * or terminer; for example ".../#/souscription/auto/terminer" passes and so counts as CONTRATS
     * rather than DEVIS.
     */
    private boolean isSouscriptionContrat(String url){
        return url.startsWith("https://insure-portal.company.example/apps/responsive/#/souscription/signature")
                || (
                url.startsWith("https://insure-portal.company.example/apps/responsive/#/souscription")
                && (   url.endsWith("paiement/valide")
                    || url.endsWith("signature")
                    || url.endsWith("terminer"))
        );
    }

    /**
     * Returns null for a null or empty URL and for any URL matching no rule. Rules are tried in
     * order, and the order matters: the exact identifiants URL must be caught before the
     * espaceperso prefix, which would otherwise give ACCUEIL, and the bare espaceperso prefix is
     * tried last because every espaceperso/... page also starts with it. Example:
     * ".../#/espaceperso/sinistre/42" fails the DEVIS and CONTRATS tests and returns SINISTRES.
     */
    @Nullable
    private NavigationItem map(@Nullable String url) {
        if (url != null && !url.isEmpty()) {
            try {
                // Decodes percent escapes and turns '+' into a space before matching; if decoding
                // throws, the raw URL is matched instead.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d("PROBLEME DECODING URL", e.getMessage());
            }

            if(url.equals("https://insure-portal.company.example/apps/responsive/#/espaceperso/identifiants")){
                return NONE;
            }

            // DEVIS
            if (url.startsWith("https://insure-portal.company.example/apps/responsive/#/espaceperso/devis")
                || url.startsWith("https://insure-portal.company.example/apps/responsive/#/devis")
                || url.startsWith("https://insure-portal.company.example/apps/responsive/#/souscription")
                    && !isSouscriptionContrat(url)) {
                return DEVIS;
            }

            // CONTRATS
            else if (url.startsWith("https://insure-portal.company.example/apps/responsive/#/espaceperso/contrat")
                || url.startsWith("https://insure-portal.company.example/apps/responsive/#/espaceperso/contrats")
                || isSouscriptionContrat(url)
                || url.startsWith("https://insure-portal.company.example/apps/responsive/#/espaceperso/attestations")
                || url.startsWith("https://insure-portal.company.example/apps/responsive/#/espaceperso/justificatifs")) {
                return CONTRATS;
            }

            // CONTACTS
            else if (url.equals("https://insure-portal.company.example/apps/responsive/#/contacts")) {
                return CONTACTS;
            }

            // SINISTRES
            else if (url.startsWith("https://insure-portal.company.example/apps/responsive/#/espaceperso/sinistre")) {
                return SINISTRES;
            }

            // ACCUEIL
            else if (url.startsWith("https://insure-portal.company.example/apps/responsive/#/espaceperso")) {
                return ACCUEIL;

            }

        }
        return null;
    }

    public LiveData<NavigationItem> getNavigationItem() {
        return mNavigationItem;
    }

    /**
     * Compares the last applied tab; returns false while no tab has been computed yet.
     */
    public Boolean isAccueil() {
        return mNavigationItem.getValue() == ACCUEIL;
    }

    public LiveData<Boolean> getHasContract() {
        return mHasContract;
    }

    public LiveData<String> getItemEvent() {
        return mItemEvent;
    }

    /**
     * Several posts before the main thread runs keep only the last URL.
     */
    public void setUrl(@Nullable String url) {
        mUrl.postValue(url);
    }

    /**
     * Zero or a negative count posts false.
     */
    public void setContractCount(int count) {
        mHasContract.postValue(count > 0);
    }

    /**
     * NONE, null or any tab missing from the map posts nothing. The event strings are the ones
     * NavigationPartenaires.getUrlFromEvent turns back into URLs.
     */
    public void setNavigationItem(NavigationItem item) {
        Map<NavigationItem, String> eventMap = new ArrayMap<>();
        eventMap.put(NavigationItem.ACCUEIL, "espaceperso");
        eventMap.put(NavigationItem.DEVIS, "devis");
        eventMap.put(NavigationItem.CONTACTS, "contacts");
        eventMap.put(NavigationItem.SINISTRES, "sinistres");
        eventMap.put(NavigationItem.CONTRATS, "contrats");

        String event = eventMap.get(item);
        if (event != null) {
            mItemEvent.postValue(event);
        }
    }

    /**
     * Exact string comparison against the last applied URL, so a trailing slash, query or deeper
     * path returns false.
     */
    public Boolean isNavigationRootElement(){
        String url = mUrl.getValue();
        return url != null && (
              url.equals("https://insure-portal.company.example/apps/responsive/#/espaceperso")
            || url.equals("https://insure-portal.company.example/apps/responsive/#/espaceperso/contrat")
            || url.equals("https://insure-portal.company.example/apps/responsive/#/contacts")
            || url.equals("https://insure-portal.company.example/apps/responsive/#/espaceperso/sinistre")
            || url.equals("https://insure-portal.company.example/apps/responsive/#/espaceperso/devis")
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Drops every subscription still held in compositeDisposable when the ViewModel is
        // destroyed.
        this.compositeDisposable.clear();
    }
}
