/*
 * Looks up AudioActivity's views inside a source view and stores four display widgets in the
 * activity's fields. It also wires five clickable views to activity methods through debouncing
 * click listeners. Those clickable views are kept in private fields so that unbind can detach
 * their listeners later. The constructor must run on the UI thread before the activity reads its
 * bound fields. unbind clears the fields and the listeners, and it works only once: a second call
 * throws IllegalStateException.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class AudioActivity_ViewBinding implements Unbinder {
  private AudioActivity target;

  /**
   * These view fields exist only so unbind can remove each click listener without going back
   * through the activity's fields.
   */
  private View viewStartRecording;

  private View viewStopRecording;

  private View viewPlayAudio;

  private View viewSend;

  /**
   * imageBack has no field on the activity, so viewBack is the only reference to it that unbind
   * can reach.
   */
  private View viewBack;

  @UiThread
  public AudioActivity_ViewBinding(final AudioActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error that is raised if the id is missing from
    // source or the view has another type.
    target.textHeaderTitle = Utils.findRequiredViewAsType(source, R.id.textHeaderTitle, "field 'textHeaderTitle'", TextView.class);
    target.textAudioSeconds = Utils.findRequiredViewAsType(source, R.id.textAudioSeconds, "field 'textAudioSeconds'", TextView.class);
    target.progressBarAudio = Utils.findRequiredViewAsType(source, R.id.progressBarAudio, "field 'progressBarAudio'", ProgressBar.class);
    target.textAudioSize = Utils.findRequiredViewAsType(source, R.id.textAudioSize, "field 'textAudioSize'", TextView.class);
    // The view is looked up once and then cast, because the same instance serves as both the
    // activity field and the click target.
    view = Utils.findRequiredView(source, R.id.buttonStartRecording, "field 'buttonStartRecording' and method 'startRecording'");
    target.buttonStartRecording = Utils.castView(view, R.id.buttonStartRecording, "field 'buttonStartRecording'", ImageButton.class);
    viewStartRecording = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not call
    // startRecording twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startRecording();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonStopRecording, "field 'buttonStopRecording' and method 'stopRecording'");
    target.buttonStopRecording = Utils.castView(view, R.id.buttonStopRecording, "field 'buttonStopRecording'", ImageButton.class);
    viewStopRecording = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopRecording();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonPlayAudio, "field 'buttonPlayAudio' and method 'playAudio'");
    target.buttonPlayAudio = Utils.castView(view, R.id.buttonPlayAudio, "field 'buttonPlayAudio'", ImageButton.class);
    viewPlayAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSend, "field 'buttonSend' and method 'buttonSend'");
    target.buttonSend = Utils.castView(view, R.id.buttonSend, "field 'buttonSend'", ImageButton.class);
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonSend();
      }
    });
    // This view is bound only for its click, so nothing is assigned on the activity.
    view = Utils.findRequiredView(source, R.id.imageBack, "method 'imageBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.imageBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before anything else is cleared, so any later unbind call fails at the
    // guard above.
    this.target = null;

    target.textHeaderTitle = null;
    target.textAudioSeconds = null;
    target.progressBarAudio = null;
    target.textAudioSize = null;
    target.buttonStartRecording = null;
    target.buttonStopRecording = null;
    target.buttonPlayAudio = null;
    target.buttonSend = null;

    // Removing each listener stops the view from keeping the activity reachable through the
    // anonymous listener it holds.
    viewStartRecording.setOnClickListener(null);
    viewStartRecording = null;
    viewStopRecording.setOnClickListener(null);
    viewStopRecording = null;
    viewPlayAudio.setOnClickListener(null);
    viewPlayAudio = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
