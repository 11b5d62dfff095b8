/*
 * Binds RechargeDialActivity's keypad screen: a phone-number EditText, a call button, ten digit
 * keys and a delete key. Each digit key sends its click to dialNumber together with the pressed
 * view, so one handler serves all ten keys. The delete key goes to removeNumber and the call
 * button to doRecharge. The parent binding is set up first in the constructor and torn down last
 * in unbind.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class RechargeDialActivity_ViewBinding extends CMActivity_ViewBinding {
  private RechargeDialActivity target;

  /**
   * Raw views kept only so unbind can detach their listeners. The keys kb_0 to kb_9 and kb_d have
   * no activity field, so these are their sole references.
   */
  private View imageCallView;
  private View kb1View;
  private View kb2View;
  private View kb3View;
  private View kb4View;
  private View kb5View;
  private View kb6View;
  private View kb7View;
  private View kb8View;
  private View kb9View;
  private View kb0View;
  private View kbDeleteView;

  @UiThread
  public RechargeDialActivity_ViewBinding(RechargeDialActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Typed as EditText here. If the layout uses a different widget under this id, binding fails
    // right away instead of when the activity first reads the field.
    target.textPhoneNumber = Utils.findRequiredViewAsType(source, R.id.textPhoneNumber, "field 'textPhoneNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imageCall, "field 'imageCall' and method 'doRecharge'");
    target.imageCall = Utils.castView(view, R.id.imageCall, "field 'imageCall'", ImageButton.class);
    imageCallView = view;
    // Debounced like every listener in this binding, so a quick double tap on the call button
    // reaches doRecharge once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doRecharge(v);
      }
    });
    // All ten digit keys share dialNumber and pass the pressed view. Nothing else in this binding
    // tells the handler which digit was tapped, so it must work that out from the view it
    // receives.
    view = Utils.findRequiredView(source, R.id.kb_1, "method 'dialNumber'");
    kb1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialNumber(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kb_2, "method 'dialNumber'");
    kb2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialNumber(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kb_3, "method 'dialNumber'");
    kb3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialNumber(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kb_4, "method 'dialNumber'");
    kb4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialNumber(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kb_5, "method 'dialNumber'");
    kb5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialNumber(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kb_6, "method 'dialNumber'");
    kb6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialNumber(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kb_7, "method 'dialNumber'");
    kb7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialNumber(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kb_8, "method 'dialNumber'");
    kb8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialNumber(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kb_9, "method 'dialNumber'");
    kb9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialNumber(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kb_0, "method 'dialNumber'");
    kb0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialNumber(v);
      }
    });
    // kb_d is the only key routed to removeNumber. Its field name differs from the id, but the id
    // is what the lookup uses.
    view = Utils.findRequiredView(source, R.id.kb_d, "method 'removeNumber'");
    kbDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.removeNumber(v);
      }
    });
  }

  /**
   * Throws on a second call, since target becomes null the first time. Otherwise it clears the two
   * activity fields, detaches all twelve listeners and lets the parent unbind.
   */
  @Override
  public void unbind() {
    RechargeDialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textPhoneNumber = null;
    target.imageCall = null;

    // Each anonymous listener captured target. Removing them means the views no longer keep the
    // activity reachable.
    imageCallView.setOnClickListener(null);
    imageCallView = null;
    kb1View.setOnClickListener(null);
    kb1View = null;
    kb2View.setOnClickListener(null);
    kb2View = null;
    kb3View.setOnClickListener(null);
    kb3View = null;
    kb4View.setOnClickListener(null);
    kb4View = null;
    kb5View.setOnClickListener(null);
    kb5View = null;
    kb6View.setOnClickListener(null);
    kb6View = null;
    kb7View.setOnClickListener(null);
    kb7View = null;
    kb8View.setOnClickListener(null);
    kb8View = null;
    kb9View.setOnClickListener(null);
    kb9View = null;
    kb0View.setOnClickListener(null);
    kb0View = null;
    kbDeleteView.setOnClickListener(null);
    kbDeleteView = null;

    // The parent is unbound only after this class's own views are released.
    super.unbind();
  }
}
