/*
 * Chats tab of the main screen. onCreateView inflates the tab and keeps its table. loadContacts
 * fills chats from the recent-contacts store, and refreshList rebuilds the table rows from that
 * list, so loadContacts must run before refreshList. Each row shows the avatar, name, phone and
 * last message label, and tapping it opens that chat.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.welnelin.cubamessengerapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.media.ChatMessageBinder;
import app.model.ContactActivity;
import config.AppConfig;

/**
 * Chats tab. Lists the contacts that have messages, the latest first; a row opens the chat.
 */
public class MainActivityChatsFragment extends MainActivityFragment {

  TableLayout tableChatList;

  List<ContactActivity> chats;

  @Override
  public void onAttach(Context context) {
    // Set before calling super, so the tag is already this tab's own when the base onAttach runs.
    logTag = "CMAPP_" + MainActivityChatsFragment.class.getSimpleName();
    super.onAttach(context);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.content_chats_list_main, container, false);
    tableChatList = rootView.findViewById(R.id.tableChatList);

    return rootView;
  }

  @Override
  public void loadContacts() {
    super.loadContacts();
    // Rows come keyed by their position in display order
    Map recent = activity.contactStore.getRecentContacts(500, ContactsActivityBase.Section.MESSAGES);
    List<ContactActivity> list = new ArrayList<>();
    // The map is read by integer keys from 0 to size minus one, so its keys must run contiguously
    // from 0 or the lookup returns no row.
    for (int i = 0; i < recent.size(); i++) {
      ContactActivity row = (ContactActivity) recent.get(i);
      // Rows without a stored id, or with the placeholder label that means no messages, are
      // dropped.
      if (row.id > 0 && !row.lastMessageLabel.equals(AppConfig.EMPTY_MESSAGES_TEXT)) {
        list.add(row);
      }
    }
    chats = list;
  }

  @Override
  public void refreshList() {
    super.refreshList();

    // Old rows are cleared first so that repeated refreshes do not duplicate them.
    tableChatList.removeAllViews();

    // When there are no chats, a single empty-state view stands in for the list.
    if (chats.isEmpty()) {
      View view = layoutInflater.inflate(R.layout.content_main_list_empty, tableChatList, false);
      new ViewEmptyPlusContacts(view);
      tableChatList.addView(view);
      return;
    }

    for (ContactActivity chat : chats) {
      View view = layoutInflater.inflate(R.layout.content_main_list_item, tableChatList, false);
      ChatMessageBinder.bindContactAvatar((TextView) view.findViewById(R.id.textContactInitial), activity.getApplicationContext(), chat, activity.userData.accountId);
      ((TextView) view.findViewById(R.id.textContactName)).setText(chat.name);
      ((TextView) view.findViewById(R.id.textContactPhone)).setText(chat.getPhone());
      ((TextView) view.findViewById(R.id.textCallDate)).setText(chat.lastMessageLabel);
      // The listener captures this row's contact and hands it to the activity to open the chat.
      view.setOnClickListener(v -> activity.openChat(chat));
      tableChatList.addView(view);
    }
  }
}
