/*
 * Binds a chat list screen whose root is a LinearLayout: a scroll-down floating button, an alert
 * header, a scroll area holding a table of chats, a footer and a main content area. It offers only
 * bind, so the layout must already be inflated by the caller. bind checks each required id in turn
 * and builds the holder only when all are present; otherwise it throws a NullPointerException
 * naming the first missing id.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ChatListBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the incoming view to LinearLayout, so another root class
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton floatingActionScrollDown;

  /**
   * The same object as the root, filled by a cast rather than a lookup, so contentRoot and
   * getRoot() refer to one view.
   */
  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final LinearLayout alertHeader;

  /**
   * The TableLayout under R.id.layoutChatsList into which the chat rows go.
   */
  @NonNull
  public final TableLayout chatsList;

  /**
   * The ScrollView found under R.id.layoutContent.
   */
  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final RelativeLayout mainContent;

  private ChatListBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton floatingActionScrollDown, @NonNull LinearLayout contentRoot,
      @NonNull LinearLayout alertHeader, @NonNull TableLayout chatsList,
      @NonNull ScrollView contentScroll, @NonNull LinearLayout footerLayout,
      @NonNull RelativeLayout mainContent) {
    this.rootView = rootView;
    this.floatingActionScrollDown = floatingActionScrollDown;
    this.contentRoot = contentRoot;
    this.alertHeader = alertHeader;
    this.chatsList = chatsList;
    this.contentScroll = contentScroll;
    this.footerLayout = footerLayout;
    this.mainContent = mainContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * There is no inflate here; callers pass a root they inflated themselves, and the holder keeps
   * only the views listed below.
   */
  @NonNull
  public static ChatListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Looked up first, so its id is the one reported when the whole layout is absent.
      id = R.id.floatingActionScrollDown;
      FloatingActionButton floatingActionScrollDown = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionScrollDown == null) {
        break missingId;
      }

      // The root is taken by cast, not by id lookup, so it can never be the missing view reported
      // below.
      LinearLayout contentRoot = (LinearLayout) rootView;

      id = R.id.layoutAlertHeader;
      LinearLayout alertHeader = ViewBindings.findChildViewById(rootView, id);
      if (alertHeader == null) {
        break missingId;
      }

      id = R.id.layoutChatsList;
      TableLayout chatsList = ViewBindings.findChildViewById(rootView, id);
      if (chatsList == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.layoutFooter;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.mainRLContent;
      RelativeLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      return new ChatListBinding((LinearLayout) rootView, floatingActionScrollDown, contentRoot,
          alertHeader, chatsList, contentScroll, footerLayout, mainContent);
    }
    // id still holds the id of the failed lookup because each step sets id before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
