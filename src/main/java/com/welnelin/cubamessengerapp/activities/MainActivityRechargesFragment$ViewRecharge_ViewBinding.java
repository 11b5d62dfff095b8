/*
 * Binds one recharge row holder. The constructor finds the row, casts it into tableRechargesRow
 * and attaches a debouncing click listener and a long-click listener that both forward to the
 * holder. It then fills the five text fields. unbind nulls every field and detaches both listeners
 * from the row kept in rowView; a second call throws.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class MainActivityRechargesFragment$ViewRecharge_ViewBinding implements Unbinder {
  private MainActivityRechargesFragment.ViewRecharge target;

  private View rowView;

  @UiThread
  public MainActivityRechargesFragment$ViewRecharge_ViewBinding(
      final MainActivityRechargesFragment.ViewRecharge target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tableRechargesRow, "field 'tableRechargesRow', method 'rechargeRowOnClick', and method 'rechargeRowOnLongClick'");
    // One lookup of the row serves the field and both listeners; the cast is done separately for
    // the field.
    target.tableRechargesRow = Utils.castView(view, R.id.tableRechargesRow, "field 'tableRechargesRow'", TableRow.class);
    rowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rechargeRowOnClick(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // The holder's result is passed on; true consumes the long press, so no click follows it.
        return target.rechargeRowOnLongClick(v);
      }
    });
    target.textContactInitial = Utils.findRequiredViewAsType(source, R.id.textContactInitial, "field 'textContactInitial'", TextView.class);
    target.textContactName = Utils.findRequiredViewAsType(source, R.id.textContactName, "field 'textContactName'", TextView.class);
    target.textContactPhone = Utils.findRequiredViewAsType(source, R.id.textContactPhone, "field 'textContactPhone'", TextView.class);
    target.textCallDate = Utils.findRequiredViewAsType(source, R.id.textCallDate, "field 'textCallDate'", TextView.class);
    target.textCallDuration = Utils.findRequiredViewAsType(source, R.id.textCallDuration, "field 'textCallDuration'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivityRechargesFragment.ViewRecharge target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableRechargesRow = null;
    target.textContactInitial = null;
    target.textContactName = null;
    target.textContactPhone = null;
    target.textCallDate = null;
    target.textCallDuration = null;

    // rowView is kept because the target's field was nulled above; clearing the listeners stops
    // the view from holding the holder.
    rowView.setOnClickListener(null);
    rowView.setOnLongClickListener(null);
    rowView = null;
  }
}
