/*
 * Calls tab of the main screen. onCreateView inflates the tab and keeps its table. loadContacts
 * fills calls from the recent-contacts store, and refreshList rebuilds the table rows from that
 * list, so loadContacts must run before refreshList. Each row shows the avatar, name, phone and
 * last call label, and tapping it starts a call.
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
 * Calls tab. Lists the contacts called, the latest call first; a row calls the contact again.
 */
public class MainActivityCallsFragment extends MainActivityFragment {

  TableLayout tableCallList;

  List<ContactActivity> calls;

  @Override
  public void onAttach(Context context) {
    // Set before calling super, so the tag is already this tab's own when the base onAttach runs.
    logTag = "CMAPP_" + MainActivityCallsFragment.class.getSimpleName();
    super.onAttach(context);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.content_calls_list_main, container, false);
    tableCallList = rootView.findViewById(R.id.tableCallList);

    return rootView;
  }

  @Override
  public void loadContacts() {
    super.loadContacts();
    // Rows come keyed by their position in display order
    Map recent = activity.contactStore.getRecentContacts(500, ContactsActivityBase.Section.CALLS);
    List<ContactActivity> list = new ArrayList<>();
    // The map is read by integer keys from 0 to size minus one, so its keys must run contiguously
    // from 0 or the lookup returns no row.
    for (int i = 0; i < recent.size(); i++) {
      ContactActivity row = (ContactActivity) recent.get(i);
      // Rows without a stored id, or with the placeholder label that means no calls, are dropped.
      if (row.id > 0 && !row.lastCallLabel.equals(AppConfig.EMPTY_CALLS_TEXT)) {
        list.add(row);
      }
    }
    calls = list;
  }

  @Override
  public void refreshList() {
    super.refreshList();

    // Old rows are cleared first so that repeated refreshes do not duplicate them.
    tableCallList.removeAllViews();

    // When there are no calls, a single empty-state view stands in for the list.
    if (calls.isEmpty()) {
      View view = layoutInflater.inflate(R.layout.content_main_list_empty, tableCallList, false);
      new ViewEmptyPlusContacts(view);
      tableCallList.addView(view);
      return;
    }

    for (ContactActivity call : calls) {
      View view = layoutInflater.inflate(R.layout.content_main_list_item, tableCallList, false);
      ChatMessageBinder.bindContactAvatar((TextView) view.findViewById(R.id.textContactInitial), activity.getApplicationContext(), call, activity.userData.accountId);
      ((TextView) view.findViewById(R.id.textContactName)).setText(call.name);
      ((TextView) view.findViewById(R.id.textContactPhone)).setText(call.getPhone());
      ((TextView) view.findViewById(R.id.textCallDate)).setText(call.lastCallLabel);
      // The listener captures this row's contact and calls its phone field directly, not the
      // getPhone value shown in the row.
      view.setOnClickListener(v -> startCall(call, call.phone));
      tableCallList.addView(view);
    }
  }
}
