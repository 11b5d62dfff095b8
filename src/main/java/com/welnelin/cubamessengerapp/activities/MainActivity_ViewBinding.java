/*
 * Binds MainActivity's views on top of its parent binding. The constructor first lets
 * CMActivity_ViewBinding do its part, then fills the activity's navigation, logo, title, content
 * frame and two floating-button fields. A click on floatingActionNauta is forwarded to
 * showRechargeNauta along with the clicked view. unbind clears this class's fields and listener
 * first, then hands over to the parent.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class MainActivity_ViewBinding extends CMActivity_ViewBinding {
  private MainActivity target;

  private View floatingActionNautaView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // super runs first, so the parent's bindings are in place before this class adds its own.
    super(target, source);

    this.target = target;

    View view;
    target.navigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'navigation'", BottomNavigationView.class);
    target.imageLogo = Utils.findRequiredViewAsType(source, R.id.imageLogo, "field 'imageLogo'", ImageView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layoutContent, "field 'layoutContent'", FrameLayout.class);
    // floatingActionKeyboard is bound as a field only. Any click handling for it is not set up
    // here.
    target.floatingActionKeyboard = Utils.findRequiredViewAsType(source, R.id.floatingActionKeyboard, "field 'floatingActionKeyboard'", FloatingActionButton.class);
    view = Utils.findRequiredView(source, R.id.floatingActionNauta, "field 'floatingActionNauta' and method 'showRechargeNauta'");
    target.floatingActionNauta = Utils.castView(view, R.id.floatingActionNauta, "field 'floatingActionNauta'", FloatingActionButton.class);
    floatingActionNautaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The tapped view is passed on, so the handler receives floatingActionNauta itself.
        target.showRechargeNauta(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigation = null;
    target.imageLogo = null;
    target.textTitle = null;
    target.layoutContent = null;
    target.floatingActionKeyboard = null;
    target.floatingActionNauta = null;

    floatingActionNautaView.setOnClickListener(null);
    floatingActionNautaView = null;

    // Called last, after this class's own fields and listener are cleared.
    super.unbind();
  }
}
