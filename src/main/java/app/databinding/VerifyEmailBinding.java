/*
 * Gives typed access to the verify email layout. The inflate methods hand the layout to the
 * data-binding runtime, which builds the concrete subclass and passes the nested form's binding to
 * the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

/**
 * Data-binding base for the verify email screen. Its body is the included verify code form, bound
 * as a view binding.
 */
public abstract class VerifyEmailBinding extends ViewDataBinding {
  @NonNull
  public final ContentVerifyCodeBinding body;

  protected VerifyEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ContentVerifyCodeBinding body) {
    super(_bindingComponent, _root, _localFieldCount);
    this.body = body;
  }

  @NonNull
  public static VerifyEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default binding component held by DataBindingUtil.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VerifyEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and unattached, so the caller must put getRoot() into its screen
    // itself.
    return ViewDataBinding.<VerifyEmailBinding>inflateInternal(inflater, R.layout.activity_verify_email, null, false, component);
  }
}
