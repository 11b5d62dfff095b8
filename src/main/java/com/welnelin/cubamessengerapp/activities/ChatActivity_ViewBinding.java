/*
 * Connects ChatActivity to its layout. The constructor runs the base binding, fills nine view
 * fields by id while checking each view's type, and attaches debounced click listeners that call
 * layoutChatsListOnClick, scrollDown and editContact. The three clicked views are also kept here
 * so unbind can detach their listeners. layoutContactInfo has no field on the activity, so this
 * class holds its only reference. unbind clears the activity's fields, removes the listeners and
 * then runs the base unbind.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ChatActivity_ViewBinding extends CMActivity_ViewBinding {
  private ChatActivity target;

  private View viewLayoutChatsList;

  private View viewFloatingActionScrollDown;

  private View viewLayoutContactInfo;

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field when the id is missing from
    // source, so a layout mismatch shows up as soon as the binding is made.
    target.layoutActivityMain = Utils.findRequiredViewAsType(source, R.id.layoutActivityMain, "field 'layoutActivityMain'", LinearLayout.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layoutContent, "field 'layoutContent'", ScrollView.class);
    target.layoutAlertHeader = Utils.findRequiredViewAsType(source, R.id.layoutAlertHeader, "field 'layoutAlertHeader'", LinearLayout.class);
    target.textContactInitial = Utils.findRequiredViewAsType(source, R.id.textContactInitial, "field 'textContactInitial'", TextView.class);
    target.textContactName = Utils.findRequiredViewAsType(source, R.id.textContactName, "field 'textContactName'", TextView.class);
    target.textContactPhone = Utils.findRequiredViewAsType(source, R.id.textContactPhone, "field 'textContactPhone'", TextView.class);
    // The lookup and the cast are done in two steps so the same view both fills the field and
    // receives the click listener.
    view = Utils.findRequiredView(source, R.id.layoutChatsList, "field 'layoutChatsList' and method 'layoutChatsListOnClick'");
    target.layoutChatsList = Utils.castView(view, R.id.layoutChatsList, "field 'layoutChatsList'", TableLayout.class);
    viewLayoutChatsList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.layoutChatsListOnClick();
      }
    });
    target.layoutFooter = Utils.findRequiredViewAsType(source, R.id.layoutFooter, "field 'layoutFooter'", LinearLayout.class);
    // The same two-step pattern as for layoutChatsList: one view serves as the field and as the
    // scrollDown trigger.
    view = Utils.findRequiredView(source, R.id.floatingActionScrollDown, "field 'floatingActionScrollDown' and method 'scrollDown'");
    target.floatingActionScrollDown = Utils.castView(view, R.id.floatingActionScrollDown, "field 'floatingActionScrollDown'", FloatingActionButton.class);
    viewFloatingActionScrollDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.scrollDown();
      }
    });
    // Only the click handler needs this view, so the lookup's description names just the method.
    view = Utils.findRequiredView(source, R.id.layoutContactInfo, "method 'editContact'");
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View clicked) {
              target.editContact();
          }
      });
      viewLayoutContactInfo = view;
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // Calling unbind twice throws. this.target is cleared first, so the check trips on any later
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutActivityMain = null;
    target.layoutContent = null;
    target.layoutAlertHeader = null;
    target.textContactInitial = null;
    target.textContactName = null;
    target.textContactPhone = null;
    target.layoutChatsList = null;
    target.layoutFooter = null;
    target.floatingActionScrollDown = null;

    // Removing the listeners means clicks after unbind no longer reach the activity through these
    // views.
    viewLayoutChatsList.setOnClickListener(null);
      viewLayoutChatsList = null;
    viewFloatingActionScrollDown.setOnClickListener(null);
      viewFloatingActionScrollDown = null;
    viewLayoutContactInfo.setOnClickListener(null);
      viewLayoutContactInfo = null;

    super.unbind();
  }
}
