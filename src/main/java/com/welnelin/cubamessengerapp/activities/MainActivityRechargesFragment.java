/*
 * Shows the recharge history tab of the main screen and lets the user repeat or delete recharges.
 * On each resume the base class calls loadContacts, which reads records from the activity's
 * balance store, then refreshList, which rebuilds the table. The table gets one ViewRecharge row
 * per record or one of two empty-state views, plus a web view when enabled. Row taps reopen the
 * recharge page for the record's phone or Nauta account. Long presses offer deletion: a server
 * request is sent and, on success, matching local records are removed and the activity shows
 * recharges again. The toolbar action and empty-state buttons pick or create a contact and open
 * its phone recharge page.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.config.AppConstants;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashMap;
import java.util.List;

import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.ChatMessageBinder;
import app.media.ContactNavigator;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.TimeFormatter;
import app.model.RechargeRecord;
import app.model.Contact;
import app.model.ContactHelper;
import config.AppConfig;
import network.ApiRequestTask;

public class MainActivityRechargesFragment extends MainActivityFragment {

  @BindView(R.id.layoutRechargesList)
  TableLayout tableRechargeList;
  @BindView(R.id.webViewRecharges)
  WebView webViewRecharges;

  /**
   * Row tags are indexes into this list, so it must stay unchanged between refreshList and a later
   * click.
   */
  List<RechargeRecord> recharges;

  public MainActivityRechargesFragment() {
  }

  @Override
  public void onAttach(Context context) {
    // Assigned before super.onAttach, so it is already set during that call.
    tag = "CMAPP_"+MainActivityRechargesFragment.class.getSimpleName();
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu would not be called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void loadContacts(){
    super.loadContacts();
    recharges = activity.balanceStore.getRecharges();
  }

  @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The parent's onViewCreated is called here to set layoutInflater, which refreshList needs.
    super.onViewCreated(rootView, savedInstanceState);
    rootView = inflater.inflate(R.layout.content_recharges_list, container, false);
    // Binding fills tableRechargeList and webViewRecharges; both must be set before refreshList
    // runs in onResume.
    ButterKnife.bind(this, rootView);

    return rootView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_toolbar_main_recharges, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.action_new_recharge:
        handled = true;
        selectContact();
        break;
    }

    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    switch (requestCode) {
      // 1301 is the code used by selectContact; the picker returns only a contact id, which is
      // looked up again in the store.
      case 1301: {
        if (resultCode == Activity.RESULT_OK) {
          long contactId = intent.getLongExtra("contactId", 0);

          if (contactId > 0) {
            Contact contact = activity.contactStore.findById(contactId);

            // Only a contact with a positive id opens the phone recharge page (nauta false).
            if (contact.id > 0) {
              openRechargePage(contact.phone, false);
            }
          }
        }
        break;
      }
      // The parent handler has already run for this same code before this case is reached.
      case 1003:
        if (resultCode == Activity.RESULT_OK) {
          if (intent != null && intent.hasExtra("contact")) {
            Contact contact = (Contact) intent.getSerializableExtra("contact");

            if (contact.id > 0) {
              openRechargePage(contact.phone, false);

            }
          }
        }
        break;
    }
  }

  /**
   * Holder for one row; the constructor fills every view from the given record, and the handlers
   * read the record again through the row tag.
   */
  class ViewRecharge{
    @BindView(R.id.tableRechargesRow) TableRow tableRechargesRow;
    @BindView(R.id.textContactInitial) TextView textContactInitial;
    @BindView(R.id.textContactName) TextView textContactName;
    @BindView(R.id.textContactPhone) TextView textContactPhone;
    @BindView(R.id.textCallDate) TextView textCallDate;
    @BindView(R.id.textCallDuration) TextView textCallDuration;

    ViewRecharge(View view, RechargeRecord recharge){
      ButterKnife.bind(this, view);
      // ensureAvatarColor runs before the avatar and name are read from recharge.contact.
      ContactHelper.ensureAvatarColor(activity.contactStore, recharge.contact);
      ChatMessageBinder.bindContactAvatar(textContactInitial, activity.getApplicationContext(), recharge.contact, activity.userData.accountId);

      textContactName.setText(recharge.contact.name);

      // rechargeType 2 marks a Nauta recharge, shown by its account; other types show the phone.
      if( recharge.rechargeType == 2 ){
        textContactPhone.setText(String.format(getResources().getString(R.string.RechargesNautaEmail), recharge.nautaAccount));
      }
      else {
        try {
          // With no region given, the parser needs a number starting with '+'; otherwise it
          // throws, and the stored text is shown unchanged.
          Phonenumber.PhoneNumber pn = phoneUtil.parse(recharge.phone, null);
          textContactPhone.setText(phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
        } catch (Exception e) {
          textContactPhone.setText(recharge.phone);
        }
      }

      textCallDate.setText(TimeFormatter.formatRelativeTime(recharge.timestampMillis, true));
      // Keeps the view's current typeface family and only adds bold to the amount.
      textCallDuration.setTypeface(textCallDuration.getTypeface(), Typeface.BOLD);
      textCallDuration.setText(String.format(getResources().getString(R.string.RechargesNautaAmount), recharge.amount));
    }

    @OnClick(R.id.tableRechargesRow)
    void rechargeRowOnClick(View view){
      // The tag is the record's position, set in refreshList; Nauta records reopen the Nauta page
      // with the account, others the phone page.
      RechargeRecord recharge = recharges.get((Integer) view.getTag());
      if( recharge.rechargeType == 2 )
        openRechargePage(recharge.nautaAccount,true);
      else
        openRechargePage(recharge.phone,false);
    }

    @OnLongClick(R.id.tableRechargesRow)
    boolean rechargeRowOnLongClick(View view){
      RechargeRecord recharge = recharges.get((Integer) view.getTag());
      // The menu layout depends on the record type; the listener captures this record, not the
      // tag.
      PopupMenu popup = new PopupMenu(activity, view);
      if( recharge.rechargeType == 2 )
        popup.getMenuInflater().inflate(R.menu.menu_recharge_nauta, popup.getMenu());
      else
        popup.getMenuInflater().inflate(R.menu.menu_recharge, popup.getMenu());

      popup.setOnMenuItemClickListener(item -> onMenuItemSelected(recharge, item));
      popup.show();
      // Returning true consumes the long press, so the click handler does not also run.
      return true;
    }

    private boolean onMenuItemSelected(RechargeRecord recharge, MenuItem item) {
      switch (item.getItemId()) {
        case R.id.itemRechargeDelete:
          new AlertDialog.Builder(activity)
              .setTitle(R.string.Confirmation)
              .setMessage(R.string.RechargeDeleteConfirmation)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setNegativeButton(R.string.Cancel, null)
              .setPositiveButton(R.string.Delete, (dialog, which) -> deleteRecharge(recharge, dialog, which))
              .show();
          break;
        case R.id.itemRechargeDeleteAll:
          // Only the message differs by type; both confirmations lead to deleteNautaRecharge.
          int msgId = recharge.rechargeType == 2 ? R.string.RechargeDeleteAllNautaConfirmation : R.string.RechargeDeleteAllConfirmation;
          new AlertDialog.Builder(activity)
              .setTitle(R.string.Confirmation)
              .setMessage(msgId)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setNegativeButton(R.string.Cancel, null)
              .setPositiveButton(R.string.Delete, (dialog, which) -> deleteNautaRecharge(recharge, dialog, which))
              .show();
          break;
      }
      // Every item, handled or not, is reported as consumed.
      return true;
    }

    private void deleteRecharge(RechargeRecord recharge, DialogInterface dialog, int which){
      // Without a network, an alert is shown and no request or status dialog is started.
      if (ApiClient.isNetworkAvailable(activity.getApplicationContext())) {
        activity.statusDialog.showWithMessage(getResources().getString(R.string.Deleting));
        HashMap<String, String> params = ContactNavigator.buildContactParams(AppConstants.DELETE_RECHARGE_ACTION, activity.userData);
        // The server id identifies the record; onDeleteResponse reads it back from the response
        // extras.
        params.put(AppConstants.RECHARGE_ID_KEY, String.valueOf(recharge.serverId));

        ApiRequestTask request = new ApiRequestTask(RequestParams.apiUrl, params, deleteCallback);
        request.start();
      }
      else {
        DialogUtils.showAlert(activity, getResources().getString(R.string.Error), getResources().getString(R.string.RechargeDeleteErrorNetwork));
      }
    }

    private void deleteNautaRecharge(RechargeRecord recharge, DialogInterface dialog, int which){
      if (ApiClient.isNetworkAvailable(activity.getApplicationContext())) {
        activity.statusDialog.showWithMessage(getResources().getString(R.string.Deleting));
        HashMap<String, String> params = ContactNavigator.buildContactParams(AppConstants.DELETE_NAUTA_ACTION, activity.userData);
        if( recharge.rechargeType == 2 )
          params.put(AppConstants.RECHARGE_NUMBER_KEY, String.valueOf(recharge.nautaAccount));
        else
          params.put(AppConstants.RECHARGE_NUMBER_KEY, String.valueOf(recharge.phone.replaceAll("[\\s\\-()]", "").replace("+", "")));

        ApiRequestTask request = new ApiRequestTask(RequestParams.apiUrl, params, nautaDeleteCallback);
        request.start();
      }
      else {
        DialogUtils.showAlert(activity, getResources().getString(R.string.Error), getResources().getString(R.string.RechargeDeleteErrorNetwork));
      }
    }
  }

  /**
   * Field lambdas route each server reply back to this fragment's handlers.
   */
  JsonCallback deleteCallback = (ApiResponse response) -> onDeleteResponse(response);
  JsonCallback nautaDeleteCallback = (ApiResponse response) -> onDeleteNautaResponse(response);

  @Override
  public void refreshList(){
    super.refreshList();

    // Cleared first, so repeated resumes do not stack rows.
    tableRechargeList.removeAllViews();

    if( !recharges.isEmpty() ){
      // Caches contacts by id for one refresh; three records for contact 4 cost one findById.
      HashMap<Long, Contact> all_contacts = new HashMap();

      int i = 0;
      for (RechargeRecord recharge : recharges) {
        // Records with contactId 0, or whose contact is not found, keep whatever contact they
        // already had.
        if( recharge.contactId > 0 ) {
          if( all_contacts.containsKey(recharge.contactId) )
            recharge.contact = all_contacts.get(recharge.contactId);
          else {
            Contact contact = activity.contactStore.findById(recharge.contactId);
            if (contact.id > 0) {
              recharge.contact = contact;
              all_contacts.put(recharge.contactId, contact);
            }
          }
        }

        View view = layoutInflater.inflate(R.layout.content_recharges_list_item, tableRechargeList, false);
        ViewRecharge viewTable = new ViewRecharge(view, recharge);
        // The index i matches the record's position in recharges, which the click handlers read
        // back.
        viewTable.tableRechargesRow.setTag(i++);
        tableRechargeList.addView(view);
      }
    }
    else if( activity.contactStore.getAllContacts().isEmpty() ) {
      View view = layoutInflater.inflate(R.layout.content_recharges_list_empty_contacts, tableRechargeList, false);
      ViewEmptyPlusContacts viewTable = new ViewEmptyPlusContacts(view);
      tableRechargeList.addView(view);
    }
    else{
      View view = layoutInflater.inflate(R.layout.content_recharges_list_empty, tableRechargeList, false);
      ViewEmpty viewTable = new ViewEmpty(view);
      tableRechargeList.addView(view);
    }

    // The web page loads only when settings enable it and the device is connected; otherwise the
    // view is hidden.
    // Recharge pages are enabled for the account by reliable2 (as in BaseActivity); the page is
    // the recharges part of the transactions site.
    if( activity.settings.getReliable2() > 0 && ApiClient.isNetworkAvailable(activity.getApplicationContext()) ) {
      webViewRecharges.setVisibility(View.VISIBLE);
      webViewRecharges.loadUrl(String.format(AppConfig.TRANSACTIONS_URL, activity.userData.authToken, "recargas"));
    }
    else{
      webViewRecharges.setVisibility(View.GONE);
    }
  }

  private void onDeleteResponse(ApiResponse response){
    // Dismissed before the result is checked, so the dialog closes on success and on failure.
    activity.statusDialog.dismissSafely();

    if( response.success ){
      // Removes the id of the request the response answers. Parsing throws if that value is
      // missing or not numeric.
      long rechargeId = Long.parseLong((String) response.extras.get(AppConstants.RECHARGE_ID_KEY));
      activity.balanceStore.deleteByServerId(rechargeId);
      // Asks the activity to show recharges again, so the table is rebuilt from the updated store.
      activity.showRecharges();
    }
    else{
      response.showError(activity, R.string.UnknowError);
    }
  }

  private void onDeleteNautaResponse(ApiResponse response){
    activity.statusDialog.dismissSafely();

    if( response.success ){
      // The request's value is an email for Nauta or the stripped phone otherwise. Recharges are
      // removed by that value.
      String email = (String) response.extras.get(AppConstants.RECHARGE_NUMBER_KEY);
      // Removes every local recharge stored under that value, not just the pressed record.
      activity.balanceStore.deleteByPhone(email);
      activity.showRecharges();
    }
    else{
      response.showError(activity, R.string.UnknowError);
    }
  }

  @Override
  public void selectContact(){
    super.selectContact();

    Intent intent = new Intent(this.activity, SelectContactActivity.class);
    // RECHARGE tells the picker its purpose; the chosen contact returns under code 1301.
    intent.putExtra("action", SelectContactActivity.ContactAction.RECHARGE);
    startActivityForResult(intent, 1301);
  }
}
