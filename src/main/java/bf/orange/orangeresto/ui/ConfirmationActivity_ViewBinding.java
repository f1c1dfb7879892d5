/*
 * Binds ConfirmationActivity's views: it looks up the required til_apikey input and btn_confirm
 * button in the source view, and sends button clicks to target.confirm through a debouncing
 * listener. unbind releases those references and the listener.
 */
package bf.orange.orangeresto.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;

import bf.orange.orangeresto.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConfirmationActivity_ViewBinding implements Unbinder {
  private ConfirmationActivity target;

  private View view2131361846;

  @UiThread
  public ConfirmationActivity_ViewBinding(ConfirmationActivity target) {
    // Uses the window's decor view as the source, so lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmationActivity_ViewBinding(final ConfirmationActivity target, View source) {
    this.target = target;

    View view;
    target.tilApikey = Utils.findRequiredViewAsType(source, R.id.til_apikey, "field 'tilApikey'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
    view2131361846 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmationActivity target = this.target;
    // target is cleared by the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tilApikey = null;

    view2131361846.setOnClickListener(null);
    view2131361846 = null;
  }
}
