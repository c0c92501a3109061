/*
 * Asks the ConnectivityManager for the active network on every call, so the answer reflects the
 * moment of the call.
 */
package fr.lanmevo.rmoi.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connected when the active network is connected.
 */
public class ConnectivityHelperImpl implements ConnectivityHelper {
    private final ConnectivityManager mConnectivityManager;

    public ConnectivityHelperImpl(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean checkConnectivity() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network and counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
