/*
 * Binds the chat header: an AppBarLayout root with a toolbar, the LinearLayout that holds it, and
 * a nested contact header bound through ContactHeaderBinding. There is no inflate method and the
 * constructor is private, so an instance comes only from bind on a view inflated elsewhere.
 * ChatActivityBinding does this for its included header.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ChatHeaderBinding implements ViewBinding {
  private final AppBarLayout rootView;

  public final ContactHeaderBinding contentHeader;

  public final LinearLayout layoutToolbarChat;

  public final Toolbar toolbar;

  private ChatHeaderBinding(AppBarLayout rootView,
      ContactHeaderBinding contentHeader, LinearLayout layoutToolbarChat,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.contentHeader = contentHeader;
    this.layoutToolbarChat = layoutToolbarChat;
    this.toolbar = toolbar;
  }

  @Override
  public AppBarLayout getRoot() {
    return rootView;
  }

  public static ChatHeaderBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.headerToolbarChatNormal;
      View headerToolbarChatNormal = ViewBindings.findChildViewById(rootView, id);
      if (headerToolbarChatNormal == null) {
        break missingId;
      }
      // The nested header is bound before the remaining lookups, so its own missing views are
      // reported first.
      ContactHeaderBinding binding_headerToolbarChatNormal = ContactHeaderBinding.bind(headerToolbarChatNormal);

      id = R.id.layoutToolbarChat;
      // findChildViewById is generic, so the cast to LinearLayout happens at this assignment. A
      // view of another class fails here with ClassCastException.
      LinearLayout layoutToolbarChat = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbarChat == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not an AppBarLayout.
      return new ChatHeaderBinding((AppBarLayout) rootView, binding_headerToolbarChatNormal,
          layoutToolbarChat, toolbar);
    }
    // id still holds the id of the lookup that failed, because each step assigns it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
