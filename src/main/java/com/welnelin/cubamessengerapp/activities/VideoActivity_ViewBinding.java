/*
 * Binds the video screen's progress bar, size label and four image buttons into the activity. Each
 * button's click goes to an argument-less activity method. unbind runs once: it clears the fields,
 * detaches the listeners and then lets the base binding release its own views.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class VideoActivity_ViewBinding extends CMActivity_ViewBinding {
  /**
   * A null value means the bindings were released, and unbind checks it before doing anything
   * else.
   */
  private VideoActivity target;

  /**
   * These four references exist only so unbind can reach the same views again to clear their
   * listeners.
   */
  private View startRecordingView;

  private View stopRecordingView;

  private View playVideoView;

  private View sendView;

  @UiThread
  public VideoActivity_ViewBinding(final VideoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Lookups run in order, so a missing id throws here before any click listener below has been
    // attached.
    target.progressBarVideo = Utils.findRequiredViewAsType(source, R.id.progressBarVideo, "field 'progressBarVideo'", ProgressBar.class);
    target.textVideoSize = Utils.findRequiredViewAsType(source, R.id.textVideoSize, "field 'textVideoSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonStartRecording, "field 'buttonStartRecording' and method 'startRecording'");
    target.buttonStartRecording = Utils.castView(view, R.id.buttonStartRecording, "field 'buttonStartRecording'", ImageButton.class);
    startRecordingView = view;
    // The handler ignores the clicked view and calls startRecording with no arguments; repeated
    // clicks inside the debounce window are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startRecording();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonStopRecording, "field 'buttonStopRecording' and method 'stopRecording'");
    target.buttonStopRecording = Utils.castView(view, R.id.buttonStopRecording, "field 'buttonStopRecording'", ImageButton.class);
    stopRecordingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopRecording();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonPlayVideo, "field 'buttonPlayVideo' and method 'playVideo'");
    target.buttonPlayVideo = Utils.castView(view, R.id.buttonPlayVideo, "field 'buttonPlayVideo'", ImageButton.class);
    playVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playVideo();
      }
    });
    // The field and the handler method share the name buttonSend, and the description string says
    // it serves both.
    view = Utils.findRequiredView(source, R.id.buttonSend, "field 'buttonSend' and method 'buttonSend'");
    target.buttonSend = Utils.castView(view, R.id.buttonSend, "field 'buttonSend'", ImageButton.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonSend();
      }
    });
  }

  @Override
  public void unbind() {
    VideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarVideo = null;
    target.textVideoSize = null;
    target.buttonStartRecording = null;
    target.buttonStopRecording = null;
    target.buttonPlayVideo = null;
    target.buttonSend = null;

    // Listeners are detached before the kept references are nulled, because after that the views
    // can no longer be reached.
    startRecordingView.setOnClickListener(null);
    startRecordingView = null;
    stopRecordingView.setOnClickListener(null);
    stopRecordingView = null;
    playVideoView.setOnClickListener(null);
    playVideoView = null;
    sendView.setOnClickListener(null);
    sendView = null;

    // The base class unbinds last, in reverse of the constructor where it bound first.
    super.unbind();
  }
}
