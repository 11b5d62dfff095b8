/*
 * Holds typed references to the views of a video recording panel, including the SurfaceView with
 * id surface_camera. bind takes an already inflated LinearLayout root, finds eight views by id in
 * a fixed order and passes them to the private constructor. getRoot returns that same root. The
 * first missing id ends bind with a NullPointerException naming it.
 */
package app.databinding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class VideoRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonPlayVideo;

  @NonNull
  public final ImageButton buttonSend;

  @NonNull
  public final ImageButton buttonStartRecording;

  @NonNull
  public final ImageButton buttonStopRecording;

  @NonNull
  public final LinearLayout layoutRecordDetails;

  @NonNull
  public final ProgressBar progressBarVideo;

  @NonNull
  public final SurfaceView surfaceCamera;

  @NonNull
  public final TextView textVideoSize;

  private VideoRecordBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonPlayVideo,
      @NonNull ImageButton buttonSend, @NonNull ImageButton buttonStartRecording,
      @NonNull ImageButton buttonStopRecording, @NonNull LinearLayout layoutRecordDetails,
      @NonNull ProgressBar progressBarVideo, @NonNull SurfaceView surfaceCamera,
      @NonNull TextView textVideoSize) {
    this.rootView = rootView;
    this.buttonPlayVideo = buttonPlayVideo;
    this.buttonSend = buttonSend;
    this.buttonStartRecording = buttonStartRecording;
    this.buttonStopRecording = buttonStopRecording;
    this.layoutRecordDetails = layoutRecordDetails;
    this.progressBarVideo = progressBarVideo;
    this.surfaceCamera = surfaceCamera;
    this.textVideoSize = textVideoSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoRecordBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Example: if only progressBarVideo is absent, the first five lookups succeed, id is left as
    // R.id.progressBarVideo, and surface_camera and textVideoSize are never searched.
    missingId: {
      id = R.id.buttonPlayVideo;
      ImageButton buttonPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlayVideo == null) {
        break missingId;
      }

      id = R.id.buttonSend;
      ImageButton buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.buttonStartRecording;
      ImageButton buttonStartRecording = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartRecording == null) {
        break missingId;
      }

      id = R.id.buttonStopRecording;
      ImageButton buttonStopRecording = ViewBindings.findChildViewById(rootView, id);
      if (buttonStopRecording == null) {
        break missingId;
      }

      id = R.id.layoutRecordDetails;
      LinearLayout layoutRecordDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecordDetails == null) {
        break missingId;
      }

      id = R.id.progressBarVideo;
      ProgressBar progressBarVideo = ViewBindings.findChildViewById(rootView, id);
      if (progressBarVideo == null) {
        break missingId;
      }

      id = R.id.surface_camera;
      SurfaceView surfaceCamera = ViewBindings.findChildViewById(rootView, id);
      if (surfaceCamera == null) {
        break missingId;
      }

      id = R.id.textVideoSize;
      TextView textVideoSize = ViewBindings.findChildViewById(rootView, id);
      if (textVideoSize == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all eight views are found.
      return new VideoRecordBinding((LinearLayout) rootView, buttonPlayVideo, buttonSend,
          buttonStartRecording, buttonStopRecording, layoutRecordDetails, progressBarVideo,
          surfaceCamera, textVideoSize);
    }
    // getResourceName turns the int id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
