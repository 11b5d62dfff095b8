/*
 * Holds direct references to the views of an audio recording panel so callers avoid repeated id
 * lookups. The only way to build one is bind, which takes an already inflated view, finds ten
 * child views by id in a fixed order and hands them to the private constructor. getRoot returns
 * the root that was passed in. Every field is final, so nothing changes after construction. The
 * first absent view stops the lookup and raises a NullPointerException naming that view's resource
 * id.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class AudioRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonPlayAudio;

  @NonNull
  public final ImageButton buttonSend;

  @NonNull
  public final ImageButton buttonStartRecording;

  @NonNull
  public final ImageButton buttonStopRecording;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout layoutRecordDetails;

  @NonNull
  public final ProgressBar progressBarAudio;

  @NonNull
  public final TextView textAudioMessage;

  @NonNull
  public final TextView textAudioSeconds;

  @NonNull
  public final TextView textAudioSize;

  private AudioRecordBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonPlayAudio,
      @NonNull ImageButton buttonSend, @NonNull ImageButton buttonStartRecording,
      @NonNull ImageButton buttonStopRecording, @NonNull ImageView imageView,
      @NonNull LinearLayout layoutRecordDetails, @NonNull ProgressBar progressBarAudio,
      @NonNull TextView textAudioMessage, @NonNull TextView textAudioSeconds,
      @NonNull TextView textAudioSize) {
    this.rootView = rootView;
    this.buttonPlayAudio = buttonPlayAudio;
    this.buttonSend = buttonSend;
    this.buttonStartRecording = buttonStartRecording;
    this.buttonStopRecording = buttonStopRecording;
    this.imageView = imageView;
    this.layoutRecordDetails = layoutRecordDetails;
    this.progressBarAudio = progressBarAudio;
    this.textAudioMessage = textAudioMessage;
    this.textAudioSeconds = textAudioSeconds;
    this.textAudioSize = textAudioSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioRecordBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Each step sets id before searching, so a break leaves id naming the view that failed. If
    // buttonPlayAudio is found but buttonSend is not, the block exits with id equal to
    // R.id.buttonSend, and the eight later views are never searched.
    missingId: {
      id = R.id.buttonPlayAudio;
      ImageButton buttonPlayAudio = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlayAudio == null) {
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

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.layoutRecordDetails;
      LinearLayout layoutRecordDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecordDetails == null) {
        break missingId;
      }

      id = R.id.progressBarAudio;
      ProgressBar progressBarAudio = ViewBindings.findChildViewById(rootView, id);
      if (progressBarAudio == null) {
        break missingId;
      }

      id = R.id.textAudioMessage;
      TextView textAudioMessage = ViewBindings.findChildViewById(rootView, id);
      if (textAudioMessage == null) {
        break missingId;
      }

      id = R.id.textAudioSeconds;
      TextView textAudioSeconds = ViewBindings.findChildViewById(rootView, id);
      if (textAudioSeconds == null) {
        break missingId;
      }

      id = R.id.textAudioSize;
      TextView textAudioSize = ViewBindings.findChildViewById(rootView, id);
      if (textAudioSize == null) {
        break missingId;
      }

      // The root cast runs only after all ten lookups succeed, so a missing child is reported
      // ahead of a root of the wrong type.
      return new AudioRecordBinding((LinearLayout) rootView, buttonPlayAudio, buttonSend,
          buttonStartRecording, buttonStopRecording, imageView, layoutRecordDetails,
          progressBarAudio, textAudioMessage, textAudioSeconds, textAudioSize);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
