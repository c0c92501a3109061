package fr.lanmevo.rmoi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.AndroidKeyStoreProvider;
import stubs.InsurerApiServer;

/**
 * Runs the app under Robolectric against the insurer-API stand-in, which each test class starts
 * before the app is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RmoiTest {
    protected static InsurerApiServer api;

    @BeforeClass
    public static void startApi() throws Exception {
        api = new InsurerApiServer();
        System.setProperty(BuildConfig.API_URL_SETTING, api.url());
    }

    @AfterClass
    public static void stopApi() {
        api.close();
    }

    @Before
    public void installKeyStore() {
        AndroidKeyStoreProvider.install();
    }

    protected static boolean tracked(String hit) {
        return ShadowLog.getLogsForTag("ATInternet").stream().anyMatch(log -> log.msg.startsWith(hit));
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs the main looper until the background calls to the API have posted their results.
     */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
