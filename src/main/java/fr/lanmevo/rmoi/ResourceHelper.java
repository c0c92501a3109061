package fr.lanmevo.rmoi;

import android.content.Context;

/**
 * Gives the view models the app's strings.
 */
public class ResourceHelper {
    private final Context mContext;

    public ResourceHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }
}
