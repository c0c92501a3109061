/*
 * Stand-in for the AT Internet analytics SDK (see Tracker): a gesture hit, logged when sent.
 */
package com.atinternet.tracker;

import android.util.Log;

public class Gesture {
    private final String mName;
    private final String mPage;
    private int mLevel2;

    Gesture(String name, String page) {
        mName = name;
        mPage = page;
    }

    public Gesture setLevel2(int level2) {
        mLevel2 = level2;
        return this;
    }

    public void sendTouch() {
        send("touch");
    }

    public void sendExit() {
        send("exit");
    }

    private void send(String action) {
        Log.i(Tracker.TAG, action + " " + mName + " page=" + mPage + " level2=" + mLevel2);
    }
}
