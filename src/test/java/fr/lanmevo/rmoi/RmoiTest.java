package fr.lanmevo.rmoi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Host;

/**
 * Runs the app under Robolectric against the insurer-API stand-in, which each test class starts
 * before the app is created.
 */
public abstract class RmoiTest extends Host {

    /**
     * Runs what the test left on the main looper, such as ButterKnife's re-enabling of clicks.
     */
    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static boolean tracked(String hit) {
        return ShadowLog.getLogsForTag("ATInternet").stream().anyMatch(log -> log.msg.startsWith(hit));
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    protected static void type(Activity activity, int id, String value) {
        View view = activity.findViewById(id);
        EditText edit = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        edit.setText(value);
    }

    /**
     * Whether a visible view below root shows text.
     */
    protected static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
