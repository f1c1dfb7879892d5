/*
 * Wires a click listener on HomeActivity's btnUpdateData view to its refreshHomeData method, and
 * unbind removes that listener and drops both references.
 */
package bf.orange.orangeresto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View view2131361845;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the view is missing; DebouncingOnClickListener drops rapid
    // repeat clicks.
    view = Utils.findRequiredView(source, R.id.btnUpdateData, "method 'refreshHomeData'");
    view2131361845 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.refreshHomeData();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131361845.setOnClickListener(null);
    view2131361845 = null;
  }
}
