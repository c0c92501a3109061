/*
 * Stand-in for the AT Internet analytics SDK's Tracker, which no registry serves. It sends nothing:
 * each hit is written to the log (tag ATInternet), and the user id is made once and kept in the
 * app's preferences.
 */
package com.atinternet.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Tracker {
    static final String TAG = "ATInternet";
    private static final String USER_ID = "userId";

    private final SharedPreferences mPreferences;

    public Tracker(Context context) {
        mPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public Screens Screens() {
        return new Screens();
    }

    public Gestures Gestures() {
        return new Gestures();
    }

    public void getUserId(UserIdListener listener) {
        String userId = mPreferences.getString(USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            mPreferences.edit().putString(USER_ID, userId).apply();
        }
        listener.onUserId(userId);
    }

    public interface UserIdListener {
        void onUserId(String userId);
    }
}
