/*
 * Wraps the chat activity layout: a CoordinatorLayout root that contains two included layouts, the
 * chat list and the chat header. inflate inflates activity_chat and hands the root to bind. bind
 * finds each included layout by id and binds it with that layout's own binding class. A missing id
 * fails immediately with a NullPointerException naming that resource, so no field is ever left
 * null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class ChatActivityBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final ChatListBinding contentChat;

  public final ChatHeaderBinding headerToolbar;

  private ChatActivityBinding(CoordinatorLayout rootView,
      ChatListBinding contentChat, ChatHeaderBinding headerToolbar) {
    this.rootView = rootView;
    this.contentChat = contentChat;
    this.headerToolbar = headerToolbar;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ChatActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ChatActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so the view takes layout params from parent. addView then
    // attaches it only when asked, and a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChatActivityBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.contentChat;
      View contentChat = ViewBindings.findChildViewById(rootView, id);
      if (contentChat == null) {
        break missingId;
      }
      // Binding the child here runs that child's own required-view checks. A NullPointerException
      // can therefore come from ChatListBinding.bind before the header is looked up.
      ChatListBinding binding_contentChat = ChatListBinding.bind(contentChat);

      // The included header is looked up by the id headerToolbarChat and stored in the field
      // headerToolbar.
      id = R.id.headerToolbarChat;
      View headerToolbarChat = ViewBindings.findChildViewById(rootView, id);
      if (headerToolbarChat == null) {
        break missingId;
      }
      ChatHeaderBinding binding_headerToolbarChat = ChatHeaderBinding.bind(headerToolbarChat);

      // The cast throws ClassCastException if the layout root is not a CoordinatorLayout.
      return new ChatActivityBinding((CoordinatorLayout) rootView, binding_contentChat,
          binding_headerToolbarChat);
    }
    // getResourceName returns the qualified package:type/entry name for the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
