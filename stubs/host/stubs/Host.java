/*
 * The Android host's part, shared by the start and the tests: before the app is created it starts
 * the insurer-API stand-in on 127.0.0.1 and points the app's API URL setting at it, and before
 * each run it installs the keystore stand-in, as the device would have it.
 */
package stubs;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.lanmevo.rmoi.BuildConfig;

@RunWith(RobolectricTestRunner.class)
public abstract class Host {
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
}
