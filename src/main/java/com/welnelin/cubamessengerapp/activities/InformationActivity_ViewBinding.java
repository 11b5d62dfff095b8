/*
 * Routes clicks on the buttonCopyrigth view of InformationActivity to its sendLogs method, after
 * the parent CMActivity binding has done its part.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class InformationActivity_ViewBinding extends CMActivity_ViewBinding {
  private InformationActivity target;

  private View viewButtonCopyrigth;

  /**
   * Must run on the UI thread; a layout without buttonCopyrigth makes the lookup throw an
   * IllegalStateException.
   */
  @UiThread
  public InformationActivity_ViewBinding(final InformationActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonCopyrigth, "method 'sendLogs'");
    // Kept only so unbind can remove the listener, which holds the activity, before the parent
    // binding is unbound.
    viewButtonCopyrigth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendLogs(v);
      }
    });
  }

  @Override
  public void unbind() {
    InformationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewButtonCopyrigth.setOnClickListener(null);
    viewButtonCopyrigth = null;

    super.unbind();
  }
}
