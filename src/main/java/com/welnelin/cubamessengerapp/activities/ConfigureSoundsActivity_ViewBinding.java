/*
 * Connects three views on the sound settings screen to click handlers on the target activity, and
 * removes those handlers when unbound. The constructor looks up each view by id inside the source
 * view and keeps a reference to it, so that unbind can detach the listener later. Clicks go
 * through a debouncing listener to the matching target method. unbind may run only once, because a
 * second call throws. It releases the parent class's bindings last.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ConfigureSoundsActivity_ViewBinding extends CMActivity_ViewBinding {
  private ConfigureSoundsActivity target;

  private View selectReceiveSoundOpenView;

  private View selectReceiveSoundView;

  private View selectSendSoundView;

  @UiThread
  public ConfigureSoundsActivity_ViewBinding(final ConfigureSoundsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, so a layout without any one
    // of the three ids fails while binding instead of on the first click.
    view = Utils.findRequiredView(source, R.id.selectReceiveSound, "method 'selectReceiveSound'");
    selectReceiveSoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectReceiveSound(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.selectReceiveSoundOpen, "method 'selectReceiveSoundOpen'");
    selectReceiveSoundOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectReceiveSoundOpen(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.selectSendSound, "method 'selectSendSound'");
    selectSendSoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectSendSound(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A null target doubles as the "already unbound" flag, so it is cleared first and checked on
    // every call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    selectReceiveSoundView.setOnClickListener(null);
    selectReceiveSoundView = null;
    selectReceiveSoundOpenView.setOnClickListener(null);
    selectReceiveSoundOpenView = null;
    selectSendSoundView.setOnClickListener(null);
    selectSendSoundView = null;

    super.unbind();
  }
}
