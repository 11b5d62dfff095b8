/*
 * Provides a view binding over a ScrollView that holds a verification-code input, an email text, a
 * send-new-code button and two message texts. bind walks the ids in a fixed order and takes the
 * scroll view from the root itself. It builds the binding only when every lookup succeeds;
 * otherwise it throws a NullPointerException naming the first missing id. There is no inflate, so
 * the views must already exist.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

@SuppressWarnings("PMD")
public final class ContentVerifyCodeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText verifyCodeInput;

  /**
   * The same object as rootView, exposed under the public name scrollView.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final Button sendNewCodeButton;

  @NonNull
  public final TextView sendNewMessageText;

  @NonNull
  public final TextView verifyMessageText;

  private ContentVerifyCodeBinding(@NonNull ScrollView rootView,
      @NonNull EditText verifyCodeInput, @NonNull ScrollView scrollView,
      @NonNull TextView emailText, @NonNull Button sendNewCodeButton,
      @NonNull TextView sendNewMessageText, @NonNull TextView verifyMessageText) {
    this.rootView = rootView;
    this.verifyCodeInput = verifyCodeInput;
    this.scrollView = scrollView;
    this.emailText = emailText;
    this.sendNewCodeButton = sendNewCodeButton;
    this.sendNewMessageText = sendNewMessageText;
    this.verifyMessageText = verifyMessageText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentVerifyCodeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The lookup order decides which id is reported: editVerifyCode, then textEmail,
      // textSendNewCode, textSendNewMessage and textVerifyMessage2.
      id = R.id.editVerifyCode;
      EditText verifyCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (verifyCodeInput == null) {
        break missingId;
      }

      // Cast from the root rather than looked up, so it cannot be missing. A root that is not a
      // ScrollView throws ClassCastException.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.textEmail;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      // The view under id textSendNewCode is typed as a Button here and exposed as
      // sendNewCodeButton.
      id = R.id.textSendNewCode;
      Button sendNewCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (sendNewCodeButton == null) {
        break missingId;
      }

      id = R.id.textSendNewMessage;
      TextView sendNewMessageText = ViewBindings.findChildViewById(rootView, id);
      if (sendNewMessageText == null) {
        break missingId;
      }

      // Only textVerifyMessage2 is bound, and it is stored as verifyMessageText.
      id = R.id.textVerifyMessage2;
      TextView verifyMessageText = ViewBindings.findChildViewById(rootView, id);
      if (verifyMessageText == null) {
        break missingId;
      }

      return new ContentVerifyCodeBinding((ScrollView) rootView, verifyCodeInput, scrollView,
          emailText, sendNewCodeButton, sendNewMessageText, verifyMessageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
