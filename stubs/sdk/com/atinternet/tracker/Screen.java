/*
 * Stand-in for the AT Internet analytics SDK (see Tracker): a screen hit, logged when sent.
 */
package com.atinternet.tracker;

import android.util.Log;

public class Screen {
    private final String mName;
    private int mLevel2;

    Screen(String name) {
        mName = name;
    }

    public Screen setLevel2(int level2) {
        mLevel2 = level2;
        return this;
    }

    public void sendView() {
        Log.i(Tracker.TAG, "view " + mName + " level2=" + mLevel2);
    }
}
