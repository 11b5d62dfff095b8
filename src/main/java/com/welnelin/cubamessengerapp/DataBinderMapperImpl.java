/*
 * Resolves Android data-binding objects for this app's layouts. getDataBinder turns a layout
 * resource id into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP, checks that the
 * inflated root view's tag names the matching layout, and builds the binding class for that
 * layout. getLayoutId goes the other way, from a tag string to a resource id, using
 * InnerLayoutIdLookup, and convertBrIdToString maps binding variable ids to names through
 * InnerBrLookup. collectDependencies adds the library's base-adapter mapper, so ids unknown here
 * can be resolved there. Unknown ids give null or 0 rather than an error, while a known layout
 * whose view has a missing or wrong tag throws.
 */
package com.welnelin.cubamessengerapp;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.VerifyEmailBindingImpl;
import app.databinding.ActivityChangeEmailBindingImpl;
import app.databinding.ActivityChangeNameBindingImpl;
import app.databinding.ActivityChangePhoneBindingImpl;
import app.databinding.ChangePhoneVerifyBindingImpl;
import app.databinding.ConfirmInternetAccountBindingImpl;
import app.databinding.ContactFormBindingImpl;
import app.databinding.ContactsDataBinding;
import app.databinding.CardviewCallContactBindingImpl;
import app.databinding.CardviewContactBindingImpl;
import app.databinding.CardviewContactActivityBindingImpl;
import app.databinding.CardviewContactDetailsBindingImpl;
import app.databinding.CardviewContactRechargeBindingImpl;
import app.databinding.FrequentContactCardBindingImpl;
import app.databinding.ContentSettingsListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local constants run from 1 to 15 with no gaps. A key that is missing from SparseIntArray
   * reads as 0, so 0 must never be used as a constant.
   */
  private static final int LAYOUT_ACTIVITYCHANGEEMAIL = 1;

  private static final int LAYOUT_ACTIVITYCHANGENAME = 2;

  private static final int LAYOUT_ACTIVITYCHANGEPHONE = 3;

  private static final int LAYOUT_ACTIVITYCHANGEPHONEVERIFY = 4;

  private static final int LAYOUT_ACTIVITYCONFIRMINTERNETACCOUNT = 5;

  private static final int LAYOUT_ACTIVITYCONTACTFORM = 6;

  private static final int LAYOUT_ACTIVITYCONTACTINFO = 7;

  private static final int LAYOUT_ACTIVITYVERIFYEMAIL = 8;

  private static final int LAYOUT_CARDVIEWCALLCONTACT = 9;

  private static final int LAYOUT_CARDVIEWCONTACT = 10;

  private static final int LAYOUT_CARDVIEWCONTACTACTIVITY = 11;

  private static final int LAYOUT_CARDVIEWFREQUENTCONTACT = 12;

  private static final int LAYOUT_CARDVIEWHOMECONTACT = 13;

  private static final int LAYOUT_CARDVIEWHOMEFREQUENTCONTACT = 14;

  private static final int LAYOUT_CONTENTSETTINGSLIST = 15;

  /**
   * Keys are R.layout ids and values are the LAYOUT_ constants; the two static tables and the
   * switch in getDataBinder must be kept in step when a layout is added.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_email, LAYOUT_ACTIVITYCHANGEEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_name, LAYOUT_ACTIVITYCHANGENAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_phone, LAYOUT_ACTIVITYCHANGEPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_phone_verify, LAYOUT_ACTIVITYCHANGEPHONEVERIFY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_confirm_internet_account, LAYOUT_ACTIVITYCONFIRMINTERNETACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contact_form, LAYOUT_ACTIVITYCONTACTFORM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contact_info, LAYOUT_ACTIVITYCONTACTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_verify_email, LAYOUT_ACTIVITYVERIFYEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cardview_call_contact, LAYOUT_CARDVIEWCALLCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cardview_contact, LAYOUT_CARDVIEWCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cardview_contact_activity, LAYOUT_CARDVIEWCONTACTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cardview_frequent_contact, LAYOUT_CARDVIEWFREQUENTCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cardview_home_contact, LAYOUT_CARDVIEWHOMECONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cardview_home_frequent_contact, LAYOUT_CARDVIEWHOMEFREQUENTCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_settings_list, LAYOUT_CONTENTSETTINGSLIST);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // For an id not in the table this gives 0, so the method skips the tag check and returns null,
    // and the framework can try another mapper.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is checked before the switch, so an untagged root view of a known layout throws
      // instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag with the "_0" suffix. For example, layout id
      // R.layout.cardview_contact maps to 10, and a view tagged "layout/cardview_contact_0" gets a
      // CardviewContactBindingImpl, while any other tag throws IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCHANGEEMAIL: {
          if ("layout/activity_change_email_0".equals(tag)) {
            return new ActivityChangeEmailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_email is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHANGENAME: {
          if ("layout/activity_change_name_0".equals(tag)) {
            return new ActivityChangeNameBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_name is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHANGEPHONE: {
          if ("layout/activity_change_phone_0".equals(tag)) {
            return new ActivityChangePhoneBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHANGEPHONEVERIFY: {
          if ("layout/activity_change_phone_verify_0".equals(tag)) {
            return new ChangePhoneVerifyBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_phone_verify is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONFIRMINTERNETACCOUNT: {
          if ("layout/activity_confirm_internet_account_0".equals(tag)) {
            return new ConfirmInternetAccountBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_confirm_internet_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONTACTFORM: {
          if ("layout/activity_contact_form_0".equals(tag)) {
            return new ContactFormBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_contact_form is invalid. Received: " + tag);
        }
        // The binding class a case builds does not always share its layout's name, here and in the
        // cardview_frequent_contact and cardview_home_contact cases, so a change must follow the
        // case body rather than the constant's name.
        case  LAYOUT_ACTIVITYCONTACTINFO: {
          if ("layout/activity_contact_info_0".equals(tag)) {
            return new ContactsDataBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_contact_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVERIFYEMAIL: {
          if ("layout/activity_verify_email_0".equals(tag)) {
            return new VerifyEmailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_verify_email is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDVIEWCALLCONTACT: {
          if ("layout/cardview_call_contact_0".equals(tag)) {
            return new CardviewCallContactBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for cardview_call_contact is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDVIEWCONTACT: {
          if ("layout/cardview_contact_0".equals(tag)) {
            return new CardviewContactBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for cardview_contact is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDVIEWCONTACTACTIVITY: {
          if ("layout/cardview_contact_activity_0".equals(tag)) {
            return new CardviewContactActivityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for cardview_contact_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDVIEWFREQUENTCONTACT: {
          if ("layout/cardview_frequent_contact_0".equals(tag)) {
            return new CardviewContactDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for cardview_frequent_contact is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDVIEWHOMECONTACT: {
          if ("layout/cardview_home_contact_0".equals(tag)) {
            return new CardviewContactRechargeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for cardview_home_contact is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDVIEWHOMEFREQUENTCONTACT: {
          if ("layout/cardview_home_frequent_contact_0".equals(tag)) {
            return new FrequentContactCardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for cardview_home_frequent_contact is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTENTSETTINGSLIST: {
          if ("layout/content_settings_list_0".equals(tag)) {
            return new ContentSettingsListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for content_settings_list is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and a tag not in the table both give 0, the value used for "no layout".
    if (tag == null) {
      return 0;
    }
    // Reading sKeys here is what first loads InnerLayoutIdLookup, so the tag table is built only
    // on the first non-null lookup.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] is never read from an
    // empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This switch has no cases, so for a known layout id the method returns null once the root
      // view's tag has passed the null check.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray gives null for an id it does not hold, so any id other than 0 to 3 returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The map is built when the class is first used, which is the first call to convertBrIdToString.
   */
  private abstract static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Binding variable ids from 0 to 3 map to their names; 0 is "_all".
      sKeys.put(0, "_all");
      sKeys.put(1, "activity");
      sKeys.put(2, "contact");
      sKeys.put(3, "user");
    }
  }

  /**
   * Keys are the exact tag strings checked in getDataBinder, with the same "_0" suffix, mapped
   * back to their R.layout ids.
   */
  private abstract static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(15);

    static {
      sKeys.put("layout/activity_change_email_0", R.layout.activity_change_email);
      sKeys.put("layout/activity_change_name_0", R.layout.activity_change_name);
      sKeys.put("layout/activity_change_phone_0", R.layout.activity_change_phone);
      sKeys.put("layout/activity_change_phone_verify_0", R.layout.activity_change_phone_verify);
      sKeys.put("layout/activity_confirm_internet_account_0", R.layout.activity_confirm_internet_account);
      sKeys.put("layout/activity_contact_form_0", R.layout.activity_contact_form);
      sKeys.put("layout/activity_contact_info_0", R.layout.activity_contact_info);
      sKeys.put("layout/activity_verify_email_0", R.layout.activity_verify_email);
      sKeys.put("layout/cardview_call_contact_0", R.layout.cardview_call_contact);
      sKeys.put("layout/cardview_contact_0", R.layout.cardview_contact);
      sKeys.put("layout/cardview_contact_activity_0", R.layout.cardview_contact_activity);
      sKeys.put("layout/cardview_frequent_contact_0", R.layout.cardview_frequent_contact);
      sKeys.put("layout/cardview_home_contact_0", R.layout.cardview_home_contact);
      sKeys.put("layout/cardview_home_frequent_contact_0", R.layout.cardview_home_frequent_contact);
      sKeys.put("layout/content_settings_list_0", R.layout.content_settings_list);
    }
  }
}
