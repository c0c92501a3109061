/*
 * Implements Tracker on top of the AT Internet tracker. Each screen call adds a named screen
 * tagged with PLATFORM as level 2 and sends a view. Each click call builds a gesture for a named
 * page with the same level 2, then sends it as an exit or a touch.
 */
package fr.lanmevo.rmoi.tracking;

import com.atinternet.tracker.Gesture;

import io.reactivex.Single;

public class TrackerImpl implements Tracker {
    private static final String SPLASHSCREEN = "splashscreen";
    private static final String CONNEXION = "connexion";
    /**
     * Level-2 value set on every screen and gesture and returned by getPlatform.
     */
    private static final int PLATFORM = 2;

    private final com.atinternet.tracker.Tracker mTracker;

    public TrackerImpl(com.atinternet.tracker.Tracker tracker) {
        mTracker = tracker;
    }

    private void trackScreen(String screenName) {
        mTracker.Screens().add(screenName).setLevel2(PLATFORM).sendView();
    }

    /**
     * Builds the gesture without sending it; callers pick sendExit or sendTouch.
     */
    private Gesture trackClick(String clickName, String page) {
        return mTracker.Gestures().add(clickName, page).setLevel2(PLATFORM);
    }

    @Override
    public void trackSplashScreen() {
        trackScreen(SPLASHSCREEN);
    }

    @Override
    public void trackDiscoverInsuranceClick() {
        // Attributed to the splash screen page and sent as an exit gesture.
        trackClick("decouvrir_nos_assurances", SPLASHSCREEN).sendExit();
    }

    @Override
    public void trackForgottenPasswordClick() {
        trackClick("mot_de_passe_oublie_envoyer", CONNEXION).sendTouch();
    }

    @Override
    public void trackForgottenPasswordScreen() {
        trackScreen("mot_de_passe_oublie");
    }

    @Override
    public void trackForgottenIdScreen() {
        trackScreen("identifiant_oublie");
    }

    @Override
    public void trackLoginScreen() {
        trackScreen(CONNEXION);
    }

    @Override
    public Single<String> getTrackerId() {
        // Single.create runs its body for each subscriber, so each subscription asks the tracker
        // for the id again and succeeds when the callback fires; this code never signals an error.
        return Single.create(emitter -> mTracker.getUserId(emitter::onSuccess));
    }

    @Override
    public int getPlatform() {
        return PLATFORM;
    }
}
