/*
 * Binds LandingActivity's only injected field, spinnerCity, to the view landingCity, and clears it
 * again on unbind.
 */
package bf.orange.orangeresto.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import bf.orange.orangeresto.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LandingActivity_ViewBinding implements Unbinder {
  private LandingActivity target;

  @UiThread
  public LandingActivity_ViewBinding(LandingActivity target) {
    // Uses the window's decor view as root, so the whole layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LandingActivity_ViewBinding(LandingActivity target, View source) {
    this.target = target;

    target.spinnerCity = Utils.findRequiredViewAsType(source, R.id.landingCity, "field 'spinnerCity'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LandingActivity target = this.target;
    // Works only once; target is nulled, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinnerCity = null;
  }
}
