/*
 * Binds the register screen's views onto a RegisterActivity with ButterKnife helpers. The
 * constructor finds the telephone, password and password-confirm input layouts and the register
 * button in the given view tree, stores them in the activity's fields, and attaches debounced
 * click listeners that call register and goToLogin. unbind reverses this by nulling the activity's
 * fields and detaching both listeners, and it may be called only once per binding.
 */
package bf.orange.orangeresto.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;

import bf.orange.orangeresto.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View viewBtnRegister;

  private View viewGoToLogin;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Binds against the window's decor view, so it must run after the content view is set, or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.tilTelephone = Utils.findRequiredViewAsType(source, R.id.registration_telephone, "field 'tilTelephone'", TextInputLayout.class);
    target.tilPassword = Utils.findRequiredViewAsType(source, R.id.registration_password, "field 'tilPassword'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'tilBtnRegister' and method 'register'");
    target.tilBtnRegister = Utils.castView(view, R.id.btn_register, "field 'tilBtnRegister'", Button.class);
    // Kept so unbind can still detach the listener after the activity's field is cleared.
    viewBtnRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    target.tilPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.registration_passwordConfirm, "field 'tilPasswordConfirm'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.go_to_login, "method 'goToLogin'");
    viewGoToLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind fails here, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tilTelephone = null;
    target.tilPassword = null;
    target.tilBtnRegister = null;
    target.tilPasswordConfirm = null;

    viewBtnRegister.setOnClickListener(null);
    viewBtnRegister = null;
    viewGoToLogin.setOnClickListener(null);
    viewGoToLogin = null;
  }
}
