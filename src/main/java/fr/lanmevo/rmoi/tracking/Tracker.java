/*
 * Analytics calls for the splash, login and forgotten-credential screens and clicks, plus the
 * tracker's user id and platform value.
 */
package fr.lanmevo.rmoi.tracking;

import io.reactivex.Single;

public interface Tracker {
    void trackSplashScreen();

    void trackDiscoverInsuranceClick();

    void trackForgottenPasswordClick();

    void trackForgottenPasswordScreen();

    void trackForgottenIdScreen();

    void trackLoginScreen();

    Single<String> getTrackerId();

    int getPlatform();
}
