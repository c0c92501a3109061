package fr.lanmevo.rmoi.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Lifecycle-bound connectivity receiver: listens only between ON_RESUME and ON_PAUSE, and reports
 * each broadcast as a fresh connectivity check.
 */
public class ConnectivityObserver extends BroadcastReceiver implements LifecycleObserver {

    /**
     * Held for the observer's lifetime; the same context must register and unregister the
     * receiver.
     */
    private final Context mContext;
    private final ConnectivityHelper mConnectivityHelper;
    private final OnConnectivityChanged mOnConnectivityChanged;

    /**
     * Creates {@link ConnectivityObserver}
     *
     * @param context         Activity context
     * @param onConnectivityChanged Callback receiving boolean indicating whether device has network
     */
    public ConnectivityObserver(Context context, OnConnectivityChanged onConnectivityChanged) {
        mContext = context;
        mConnectivityHelper = new ConnectivityHelperImpl(context);
        mOnConnectivityChanged = onConnectivityChanged;
    }

    /**
     * Starts listening for Network events
     */
    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void start() {
        // Paired with stop() on ON_PAUSE, so the receiver is registered at most once per resume
        // and unregister always follows a register.
        mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Finishes listening for Network events
     */
    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void stop() {
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored; connectivity is re-queried every time.
        mOnConnectivityChanged.onConnectivityChanged(mConnectivityHelper.checkConnectivity());
    }

    /**
     * On Connectivity change callback
     */
    public interface OnConnectivityChanged {

        /**
         * Invoked when the connectivity state is checked
         *
         * @param connected indicates whether app has an internet connection or not
         */
        void onConnectivityChanged(boolean connected);
    }
}
