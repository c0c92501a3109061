package fr.lanmevo.rmoi;

/**
 * Build constants (written by hand, since Maven has no Gradle to generate them).
 */
public final class BuildConfig {
    /**
     * The version and flavor shown on the login screen's version button.
     */
    public static final String VERSION_NAME = "1.2.4";

    public static final int VERSION_CODE = 10;

    public static final String FLAVOR = "prod";

    /**
     * Parts of the claims-partner site's URLs, looked for by NavigationPartenaires.isUrlLuke.
     */
    public static final String[] SINISTRES_URL = {"sinistres-partenaire.company.example"};

    /**
     * Base URL of the insurer's API.
     */
    public static final String API_URL = "https://insure-portal.company.example/api/";

    /**
     * The Java system property that overrides API_URL, read when the app starts.
     */
    public static final String API_URL_SETTING = "rmoi.api.url";

    private BuildConfig() {
    }
}
