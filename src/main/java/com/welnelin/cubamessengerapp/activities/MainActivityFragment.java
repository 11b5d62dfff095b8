/*
 * Base for the main screen's tabs. onAttach takes the host as a MainActivity, onViewCreated
 * fetches a layout inflater from it, and each onResume calls the loadContacts and refreshList
 * hooks in that order so subclasses reload data before redrawing. The shared helpers start the
 * call, chat, recharge and contact-form screens with request codes 1000 to 1003. onActivityResult
 * turns a contact saved through the form (code 1003) into an open chat. The two inner holders bind
 * empty-state layouts and forward their button clicks to the fragment's own methods, so subclass
 * overrides run.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.config.AppConstants;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.model.Contact;

public abstract class MainActivityFragment extends BaseFragment {

  public View rootView;
  public MainActivity activity;
  public LayoutInflater layoutInflater;

  public PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast fails if the host is not a MainActivity; every helper below dereferences this
    // field.
    activity = (MainActivity) getActivity();
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The inflater comes from the activity set in onAttach, so onAttach must have run first;
    // subclasses use it when building rows.
    layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public void onResume() {
    super.onResume();
    loadContacts();
    refreshList();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    switch (requestCode) {
      case 1003:
        if (resultCode == Activity.RESULT_OK) {
          if (intent != null && intent.hasExtra("contact")) {
            Contact contact = (Contact) intent.getSerializableExtra("contact");

            // Only a contact with a positive id leads to a chat.
            if (contact.id > 0) {
              openChat(contact);
            }
          }
        }
        break;
    }
  }

  class ViewEmptyPlusContacts {
    ViewEmptyPlusContacts(View view){
      // Binding fills the holder through the generated binding class, which attaches the click
      // listeners.
      ButterKnife.bind(this, view);
    }
    @OnClick(R.id.buttonAddContact)
    void newContact() {
      MainActivityFragment.this.newContact();
    }
  }

  class ViewEmpty extends ViewEmptyPlusContacts{

    ViewEmpty(View view) {
      super(view);
    }

    @OnClick(R.id.buttonSelectContact)
    void selectContact() {
      MainActivityFragment.this.selectContact();
    }
  }

  public void loadContacts(){}

  public void refreshList(){}

  public void selectContact(){}

  public void startCall(Contact contact, String phone){
    // When a mailer can be built from the preferences, a mail connection check starts before
    // either call screen opens.
    if( activity.createNautaMailer(activity.preferences) != null ){

      activity.connectAndCheckMail(AppConstants.CONNECT_REQUEST);
    }

    // An empty phone or a contact with id 0 goes to the dial screen with the user data. For
    // example, contact id 7 with a non-empty phone opens CallActivity instead.
    if( phone.isEmpty() || contact.id == 0 ){
      Intent intent = new Intent(activity, CallDialActivity.class);
      intent.putExtra("user", activity.userData);
      intent.putExtra("phone", phone);
      startActivityForResult(intent, 1002);
    }
    else{
      Intent intent = new Intent(activity, CallActivity.class);
      intent.putExtra("contact", contact);
      intent.putExtra("phone", phone);
      startActivityForResult(intent, 1002);
    }
  }

  public void openRechargePage(String phone, boolean nauta){
    Intent intent = new Intent(activity, WebViewActivity.class);
    // WebViewActivity reads a Nauta account from the "nauta" extra of its RECHARGE_NAUTA page
    intent.putExtra("type", nauta ? WebViewActivity.WebViewType.RECHARGE_NAUTA : WebViewActivity.WebViewType.RECHARGE_PHONE);
    intent.putExtra("user", activity.userData);
    // Only one of the two keys is set, chosen by the same flag as the page type.
    intent.putExtra(nauta ? "nauta" : "phone", phone);
    startActivityForResult(intent, 1000);
  }

  public void openChat(Contact contact){
    // Nothing opens unless the phone is non-null, non-empty and different from
    // AppConstants.EMPTY_PHONE.
    if( contact.phone != null && !contact.phone.isEmpty() && !contact.phone.equals(AppConstants.EMPTY_PHONE) ){
      Intent intent = new Intent(activity, ChatActivity.class);
      intent.putExtra("contact", contact);
      startActivityForResult(intent, 1001);
    }
  }

  public void newContact(){
    // The form is chosen by the user's inCuba flag; its result returns under code 1003, handled in
    // onActivityResult.
    Class<?> nextClass = activity.userData.inCuba ? ContactFormInCubaActivity.class : ContactFormOutCubaActivity.class;

    Intent intent = new Intent(activity, nextClass);
    startActivityForResult(intent, 1003);
  }
}
