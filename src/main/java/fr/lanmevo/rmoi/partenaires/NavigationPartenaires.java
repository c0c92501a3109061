/*
 * Static helpers that classify URLs loaded in the WebView and map tab event strings back to portal
 * URLs. WebViewClient uses isUrlLuke and isUrlLBPA to let matching URLs load in the WebView
 * without its own handling. isUrlLuke checks the build-time list BuildConfig.SINISTRES_URL, and
 * isUrlLBPA checks the portal prefixes and hosts. afficherPopupSortieLuke asks the user to confirm
 * before loading the URL that getUrlFromEvent gives for a tab, and re-checks the sinistres tab if
 * they decline.
 */
package fr.lanmevo.rmoi.partenaires;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fr.lanmevo.rmoi.BuildConfig;
import fr.lanmevo.rmoi.R;

public abstract class NavigationPartenaires {

    /**
     * Substring test: true if any configured entry occurs anywhere in url. An empty or null list
     * gives false, and url must be non-null whenever the list has entries.
     */
    public static boolean isUrlLuke(String url){
        boolean isUrlLuke = false;

        if(BuildConfig.SINISTRES_URL != null) {
            for (int i = 0; i < BuildConfig.SINISTRES_URL.length; i++) {
                if (url.contains(BuildConfig.SINISTRES_URL[i])) {
                    isUrlLuke = true;
                }
            }
        }

        return isUrlLuke;
    }

    public static boolean isUrlLBPA(String url){
        return url != null && (
            url.startsWith("https://insure-portal.company.example/apps/responsive/#/")
            || url.startsWith("https://insure-portal.company.example/apps/responsive/")
            || isHostLBPA(url)
        );
    }

    /**
     * The host is compared ignoring case, so an upper-case host still matches; a URL with no host
     * parses to a null host and gives false.
     */
    private static boolean isHostLBPA(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (
            host.equalsIgnoreCase("insure-portal-staging.company.example")
            || host.equalsIgnoreCase("insure-portal.company.example")
        );
    }

    /**
     * Turns the event strings posted by MainViewModel.setNavigationItem back into portal URLs; for
     * example "sinistres" gives ".../#/espaceperso/sinistre". Any other string falls back to the
     * portal root, while a null event throws in the switch.
     */
    public static String getUrlFromEvent(String event){
        String url;

        switch (event){
            case "espaceperso":
                url = "https://insure-portal.company.example/apps/responsive/#/espaceperso";
                break;

            case "contrats":
                url = "https://insure-portal.company.example/apps/responsive/#/espaceperso/contrats";
                break;

            case "devis":
                url = "https://insure-portal.company.example/apps/responsive/#/espaceperso/devis";
                break;

            case "sinistres":
                url = "https://insure-portal.company.example/apps/responsive/#/espaceperso/sinistre";
                break;

            case "contacts":
                url = "https://insure-portal.company.example/apps/responsive/#/contacts";
                break;

            default:
                url = "https://insure-portal.company.example/apps/responsive/#/";
                break;
        }

        return url;
    }

    /**
     * The positive button loads the URL for item. The negative button re-checks the sinistres tab,
     * because the user stays on the current page. Dismissing the dialog with back or an outside
     * tap runs neither listener, so the tab selection is left as it was.
     */
    public static void afficherPopupSortieLuke(Activity activity, WebView webView, String item){
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert_luke_titre)
                .setMessage(R.string.alert_luke_texte)
                .setCancelable(true)
                .setPositiveButton(R.string.alert_luke_confirmer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webView.loadUrl(getUrlFromEvent(item));
                    }
                })
                .setNegativeButton(R.string.alert_luke_annuler, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((BottomNavigationView)activity.findViewById(R.id.bottomNavigationView)).getMenu().findItem(R.id.action_sinistres).setChecked(true);
                    }
                })
                .show();

    }
}
