/*
 * Fills MainActivity's four view fields by id, either from the window's decor view or from a given
 * root view. The required lookups throw when a view is missing or of the wrong type. unbind sets
 * every field back to null and drops the target, so a second call fails with an
 * IllegalStateException.
 */
package fr.lanmevo.rmoi.main;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fr.lanmevo.rmoi.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the whole window, so the layout must already be set with setContentView before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottomNavigationView, "field 'bottomNavigationView'", BottomNavigationView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.rmoiwebview, "field 'webView'", WebView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", ImageView.class);
    target.coordinatorLayout = Utils.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The target cleared below makes a repeated unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomNavigationView = null;
    target.webView = null;
    target.loader = null;
    target.coordinatorLayout = null;
  }
}
