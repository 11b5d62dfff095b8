/*
 * Holds typed references to the dial pad: ten digit keys, delete and enter keys, the call and
 * recharge buttons, the phone number field, the balance row and its text, and a separator. It has
 * no inflate method; it is built by bind on a view that is already inflated, as CallDialBinding
 * does with its body child. bind looks up eighteen ids in a fixed order and stops at the first one
 * that is absent, so the exception always names the earliest missing view. All fields are final,
 * so the holder keeps the views it found when it was bound.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class CallDialpadBodyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found under R.id.buttonCallRecharge and typed as Button, unlike the other controls here, which
   * are ImageButton.
   */
  @NonNull
  public final Button callRechargeButton;

  @NonNull
  public final ImageButton callImageButton;

  /**
   * The digit key fields key0Button to key9Button match ids kb_0 to kb_9 one to one, in the same
   * order as their lookups.
   */
  @NonNull
  public final ImageButton key0Button;

  @NonNull
  public final ImageButton key1Button;

  @NonNull
  public final ImageButton key2Button;

  @NonNull
  public final ImageButton key3Button;

  @NonNull
  public final ImageButton key4Button;

  @NonNull
  public final ImageButton key5Button;

  @NonNull
  public final ImageButton key6Button;

  @NonNull
  public final ImageButton key7Button;

  @NonNull
  public final ImageButton key8Button;

  @NonNull
  public final ImageButton key9Button;

  /**
   * Bound from R.id.kb_d.
   */
  @NonNull
  public final ImageButton keyDeleteButton;

  /**
   * Bound from R.id.kb_e.
   */
  @NonNull
  public final ImageButton keyEnterButton;

  @NonNull
  public final LinearLayout balanceLayout;

  /**
   * Looked up under R.id.textCallBalanceKB inside the balance row's layout.
   */
  @NonNull
  public final TextView balanceText;

  /**
   * Typed as EditText, so the view under R.id.textPhoneNumber must be an EditText or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final EditText phoneNumberInput;

  /**
   * Typed as plain View, so any widget class under R.id.viewSeparator is accepted.
   */
  @NonNull
  public final View separator;

  private CallDialpadBodyBinding(@NonNull RelativeLayout rootView,
      @NonNull Button callRechargeButton, @NonNull ImageButton callImageButton,
      @NonNull ImageButton key0Button, @NonNull ImageButton key1Button,
      @NonNull ImageButton key2Button, @NonNull ImageButton key3Button,
      @NonNull ImageButton key4Button, @NonNull ImageButton key5Button,
      @NonNull ImageButton key6Button, @NonNull ImageButton key7Button,
      @NonNull ImageButton key8Button, @NonNull ImageButton key9Button,
      @NonNull ImageButton keyDeleteButton, @NonNull ImageButton keyEnterButton,
      @NonNull LinearLayout balanceLayout, @NonNull TextView balanceText,
      @NonNull EditText phoneNumberInput, @NonNull View separator) {
    this.rootView = rootView;
    this.callRechargeButton = callRechargeButton;
    this.callImageButton = callImageButton;
    this.key0Button = key0Button;
    this.key1Button = key1Button;
    this.key2Button = key2Button;
    this.key3Button = key3Button;
    this.key4Button = key4Button;
    this.key5Button = key5Button;
    this.key6Button = key6Button;
    this.key7Button = key7Button;
    this.key8Button = key8Button;
    this.key9Button = key9Button;
    this.keyDeleteButton = keyDeleteButton;
    this.keyEnterButton = keyEnterButton;
    this.balanceLayout = balanceLayout;
    this.balanceText = balanceText;
    this.phoneNumberInput = phoneNumberInput;
    this.separator = separator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * findChildViewById searches below rootView, and its result is cast to the declared type at each
   * assignment, so a view of the wrong class with a matching id fails with ClassCastException
   * rather than being treated as missing.
   */
  @NonNull
  public static CallDialpadBodyBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress; e.g. if kb_5 is absent, the keys kb_0 to kb_4 are
    // found first and the message names kb_5.
    int id;
    missingId: {
      id = R.id.buttonCallRecharge;
      Button callRechargeButton = ViewBindings.findChildViewById(rootView, id);
      if (callRechargeButton == null) {
        break missingId;
      }

      id = R.id.imageCall;
      ImageButton callImageButton = ViewBindings.findChildViewById(rootView, id);
      if (callImageButton == null) {
        break missingId;
      }

      id = R.id.kb_0;
      ImageButton key0Button = ViewBindings.findChildViewById(rootView, id);
      if (key0Button == null) {
        break missingId;
      }

      id = R.id.kb_1;
      ImageButton key1Button = ViewBindings.findChildViewById(rootView, id);
      if (key1Button == null) {
        break missingId;
      }

      id = R.id.kb_2;
      ImageButton key2Button = ViewBindings.findChildViewById(rootView, id);
      if (key2Button == null) {
        break missingId;
      }

      id = R.id.kb_3;
      ImageButton key3Button = ViewBindings.findChildViewById(rootView, id);
      if (key3Button == null) {
        break missingId;
      }

      id = R.id.kb_4;
      ImageButton key4Button = ViewBindings.findChildViewById(rootView, id);
      if (key4Button == null) {
        break missingId;
      }

      id = R.id.kb_5;
      ImageButton key5Button = ViewBindings.findChildViewById(rootView, id);
      if (key5Button == null) {
        break missingId;
      }

      id = R.id.kb_6;
      ImageButton key6Button = ViewBindings.findChildViewById(rootView, id);
      if (key6Button == null) {
        break missingId;
      }

      id = R.id.kb_7;
      ImageButton key7Button = ViewBindings.findChildViewById(rootView, id);
      if (key7Button == null) {
        break missingId;
      }

      id = R.id.kb_8;
      ImageButton key8Button = ViewBindings.findChildViewById(rootView, id);
      if (key8Button == null) {
        break missingId;
      }

      id = R.id.kb_9;
      ImageButton key9Button = ViewBindings.findChildViewById(rootView, id);
      if (key9Button == null) {
        break missingId;
      }

      id = R.id.kb_d;
      ImageButton keyDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (keyDeleteButton == null) {
        break missingId;
      }

      id = R.id.kb_e;
      ImageButton keyEnterButton = ViewBindings.findChildViewById(rootView, id);
      if (keyEnterButton == null) {
        break missingId;
      }

      id = R.id.rlBalance;
      LinearLayout balanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (balanceLayout == null) {
        break missingId;
      }

      id = R.id.textCallBalanceKB;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.textPhoneNumber;
      EditText phoneNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      id = R.id.viewSeparator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; several neighbours share the
      // ImageButton type, so a swap would still compile yet bind the wrong keys.
      return new CallDialpadBodyBinding((RelativeLayout) rootView, callRechargeButton,
          callImageButton, key0Button, key1Button, key2Button, key3Button, key4Button, key5Button,
          key6Button, key7Button, key8Button, key9Button, keyDeleteButton, keyEnterButton,
          balanceLayout, balanceText, phoneNumberInput, separator);
    }
    // Only reached after a break, never after a successful return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
