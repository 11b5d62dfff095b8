/*
 * Contacts tab of the main screen. onCreateView inflates the tab and binds its views through
 * ButterKnife. loadContacts takes every stored contact from the store, and refreshList rebuilds
 * the table rows from that list, so loadContacts must run before refreshList. Each row shows the
 * avatar, name and phone, and tapping it opens the contact's chat.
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

import butterknife.ButterKnife;

import com.welnelin.cubamessengerapp.R;

import java.util.List;

import app.media.ChatMessageBinder;
import app.model.Contact;

/**
 * Contacts tab. Lists the stored contacts by name; a row opens the contact's chat.
 */
public class MainActivityContactsFragment extends MainActivityFragment {

  TableLayout tableContactList;

  List<Contact> contacts;

  @Override
  public void onAttach(Context context) {
    // Set before calling super, so the tag is already this tab's own when the base onAttach runs.
    logTag = "CMAPP_" + MainActivityContactsFragment.class.getSimpleName();
    super.onAttach(context);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.content_contacts_list_main, container, false);
    // ButterKnife binds this fragment's annotated views from the inflated root.
    ButterKnife.bind(this, rootView);

    return rootView;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void loadContacts() {
    super.loadContacts();
    // Unlike the other tabs, the list is taken as the store returns it, with no filtering.
    contacts = activity.contactStore.getAllContacts();
  }

  @Override
  public void refreshList() {
    super.refreshList();

    // Old rows are cleared first so that repeated refreshes do not duplicate them.
    tableContactList.removeAllViews();

    // When there are no contacts, a single empty-state view stands in for the list.
    if (contacts.isEmpty()) {
      View view = layoutInflater.inflate(R.layout.content_main_list_empty, tableContactList, false);
      new ViewEmptyPlusContacts(view);
      tableContactList.addView(view);
      return;
    }

    for (Contact contact : contacts) {
      View view = layoutInflater.inflate(R.layout.content_main_list_item, tableContactList, false);
      ChatMessageBinder.bindContactAvatar((TextView) view.findViewById(R.id.textContactInitial), activity.getApplicationContext(), contact, activity.userData.accountId);
      ((TextView) view.findViewById(R.id.textContactName)).setText(contact.name);
      ((TextView) view.findViewById(R.id.textContactPhone)).setText(contact.getPhone());
      // The listener captures this row's contact and opens its chat through the base fragment's
      // openChat.
      view.setOnClickListener(v -> openChat(contact));
      tableContactList.addView(view);
    }
  }
}
