/*
 * Extends the base CMActivity binding with one more view. The constructor first lets the parent
 * bind its own views, then looks up tableContactList. unbind clears that field and then calls the
 * parent's unbind.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TableLayout;

import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class SelectContactActivity_ViewBinding extends CMActivity_ViewBinding {
  private SelectContactActivity target;

  @UiThread
  public SelectContactActivity_ViewBinding(SelectContactActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tableContactList = Utils.findRequiredViewAsType(source, R.id.tableContactList, "field 'tableContactList'", TableLayout.class);
  }

  @Override
  public void unbind() {
    SelectContactActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableContactList = null;

    super.unbind();
  }
}
