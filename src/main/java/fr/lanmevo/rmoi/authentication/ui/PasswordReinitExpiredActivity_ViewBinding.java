/*
 * Binds the two buttons of a PasswordReinitExpiredActivity: each is stored in an activity field
 * and given a debouncing click listener that calls the matching activity method. unbind nulls both
 * fields, then removes both listeners through the views kept here.
 */
package fr.lanmevo.rmoi.authentication.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.lanmevo.rmoi.R;

public class PasswordReinitExpiredActivity_ViewBinding implements Unbinder {
    private PasswordReinitExpiredActivity target;

    private View reinitialiserButtonView;
    private View connecterButtonView;

    public PasswordReinitExpiredActivity_ViewBinding(PasswordReinitExpiredActivity target) {
        // Uses the window's decor view as the search root, so the content view must be set before
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    public PasswordReinitExpiredActivity_ViewBinding(final PasswordReinitExpiredActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the description string in its error if the id is missing
        // from the layout.
        view = Utils.findRequiredView(source, R.id.reinitialiserButton, "field 'reinitialiserButton' and method 'onClickReinitialiserButton'");
        target.reinitialiserButton = view;
        reinitialiserButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickReinitialiserButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.connecterButton, "field 'connecterButton' and method 'onClickConnecterButton'");
        target.connecterButton = view;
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
        PasswordReinitExpiredActivity target = this.target;
        // target is cleared before anything else, so calling unbind twice throws instead of
        // repeating the cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.reinitialiserButton = null;
        target.connecterButton = null;

        reinitialiserButtonView.setOnClickListener(null);
        reinitialiserButtonView = null;
        connecterButtonView.setOnClickListener(null);
        connecterButtonView = null;
    }
}
