/*
 * Connects the connecter button of a PasswordReinitConfirmActivity to its onClickConnecterButton
 * method through a debouncing click listener, without storing the button in the activity. The
 * button is kept here so unbind can remove the listener; unbind clears the target first, so a
 * second call throws IllegalStateException.
 */
package fr.lanmevo.rmoi.authentication.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.lanmevo.rmoi.R;

public class PasswordReinitConfirmActivity_ViewBinding implements Unbinder {
    private PasswordReinitConfirmActivity target;

    private View connecterButtonView;

    public PasswordReinitConfirmActivity_ViewBinding(PasswordReinitConfirmActivity target) {
        // Looks the button up from the window's decor view, so the activity's content must already
        // be set.
        this(target, target.getWindow().getDecorView());
    }

    public PasswordReinitConfirmActivity_ViewBinding(final PasswordReinitConfirmActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.connecterButton, "method 'onClickConnecterButton'");
        connecterButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickConnecterButton();
            }
        });
    }

    @Override
    public void unbind() {
        PasswordReinitConfirmActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        connecterButtonView.setOnClickListener(null);
        connecterButtonView = null;
    }
}
