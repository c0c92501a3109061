package fr.lanmevo.rmoi;

import android.app.Application;

/**
 * Creates the ServiceLocator when the app starts and hands it out to the screens.
 */
public class RmoiApplication extends Application {

    private static ServiceLocator serviceLocator;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceLocator = new ServiceLocator(this);
    }

    public static ServiceLocator getServiceLocator() {
        return serviceLocator;
    }
}
