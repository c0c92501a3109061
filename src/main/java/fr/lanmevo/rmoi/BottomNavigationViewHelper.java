/*
 * Sets a BottomNavigationView to always show item labels with no shifting, then inflates the badge
 * layout into every item view. It relies on the navigation view's first child being the menu view
 * that holds the item views.
 */
package fr.lanmevo.rmoi;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public final class BottomNavigationViewHelper {

    private BottomNavigationViewHelper() {
    }

    /**
     * Shows every item's title without shifting, and gives each item view a hidden badge (id
     * badge).
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
        ViewGroup menuView = (ViewGroup) view.getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        for (int i = 0; i < menuView.getChildCount(); i++) {
            // attachToRoot is true, so each badge is added inside its item view instead of being
            // returned detached.
            inflater.inflate(R.layout.view_badge, (ViewGroup) menuView.getChildAt(i), true);
        }
    }
}
