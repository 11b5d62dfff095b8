/*
 * Binds the message input footer of a chat list. inflate creates content_chats_list_footer_new and
 * passes its root to bind, which finds six child views by id and then reuses the root itself as
 * rootLayout. A missing child stops bind with a NullPointerException naming the first absent id.
 * Only the three-argument inflate exists, so callers must state the parent and whether to attach.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class ChatFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dummyFocus;

  @NonNull
  public final EditText editMessageText;

  @NonNull
  public final ImageButton imageButtonSend;

  @NonNull
  public final ImageView imageMessageSendAudio;

  @NonNull
  public final ImageView imageMessageSendFile;

  @NonNull
  public final ImageView imageMessageSendPhoto;

  @NonNull
  public final LinearLayout rootLayout;

  private ChatFooterBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dummyFocus,
      @NonNull EditText editMessageText, @NonNull ImageButton imageButtonSend,
      @NonNull ImageView imageMessageSendAudio, @NonNull ImageView imageMessageSendFile,
      @NonNull ImageView imageMessageSendPhoto, @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.dummyFocus = dummyFocus;
    this.editMessageText = editMessageText;
    this.imageButtonSend = imageButtonSend;
    this.imageMessageSendAudio = imageMessageSendAudio;
    this.imageMessageSendFile = imageMessageSendFile;
    this.imageMessageSendPhoto = imageMessageSendPhoto;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so the returned view is the footer root; a given parent only
    // provides the layout params.
    View root = inflater.inflate(R.layout.content_chats_list_footer_new, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatFooterBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.dummyFocus;
      LinearLayout dummyFocus = ViewBindings.findChildViewById(rootView, id);
      if (dummyFocus == null) {
        break missingId;
      }

      id = R.id.editMessageText;
      EditText editMessageText = ViewBindings.findChildViewById(rootView, id);
      if (editMessageText == null) {
        break missingId;
      }

      id = R.id.imageButtonSend;
      ImageButton imageButtonSend = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonSend == null) {
        break missingId;
      }

      id = R.id.imageMessageSendAudio;
      ImageView imageMessageSendAudio = ViewBindings.findChildViewById(rootView, id);
      if (imageMessageSendAudio == null) {
        break missingId;
      }

      id = R.id.imageMessageSendFile;
      ImageView imageMessageSendFile = ViewBindings.findChildViewById(rootView, id);
      if (imageMessageSendFile == null) {
        break missingId;
      }

      id = R.id.imageMessageSendPhoto;
      ImageView imageMessageSendPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imageMessageSendPhoto == null) {
        break missingId;
      }

      // No lookup is done for rootLayout: the root is taken directly, so its id is never checked
      // and it cannot trigger the missing-view error.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new ChatFooterBinding((LinearLayout) rootView, dummyFocus, editMessageText,
          imageButtonSend, imageMessageSendAudio, imageMessageSendFile, imageMessageSendPhoto,
          rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
