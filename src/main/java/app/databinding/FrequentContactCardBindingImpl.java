/*
 * Fills the frequent contact card's views from a ContactActivity. setContact stores the contact,
 * marks a dirty bit and requests a rebind; the runtime later calls executeBindings, which takes
 * the dirty bits under a lock, reads the contact's name, labels, description, display name and id,
 * and sets text, content descriptions and a tag. The constructor maps eighteen view slots from the
 * layout, clears their tags and marks everything dirty so the first pass fills all views.
 * mDirtyFlags is shared between setters and the binding pass, and every access to it is
 * synchronized.
 */
package app.databinding;

import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

import app.model.ContactActivity;

public class FrequentContactCardBindingImpl extends FrequentContactCardBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.textContactInitial, 12);
    sViewsWithIds.put(R.id.contactMessageBadge, 13);
    sViewsWithIds.put(R.id.lastCallInfo, 14);
    sViewsWithIds.put(R.id.lastRechargeInfo, 15);
    sViewsWithIds.put(R.id.lastMessageInfo, 16);
    sViewsWithIds.put(R.id.lastMessageSearch, 17);
  }
  // views
  @NonNull
  private final TextView contactTitleText;
  @NonNull
  private final TextView descriptionText;
  @NonNull
  private final ImageView descriptionImage;
  @NonNull
  private final ImageView titleImage;
  @NonNull
  private final ImageView dateImage;
  @NonNull
  private final TextView dateText;
  @NonNull
  private final ImageView amountImage;
  @NonNull
  private final TextView amountText;
  @NonNull
  private final ImageView timeImage;
  @NonNull
  private final TextView timeText;
  @NonNull
  private final TextView rechargeValueText;
  // variables
  private long mDirtyFlags = -1L;

  public FrequentContactCardBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings fills an 18-entry array, slots 0 to 17, from the layout's tags and the id table
    // above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }
  private FrequentContactCardBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The super call passes 0 local fields, since no observable fields are tracked, then passes
    // the slot entries in the base constructor's parameter order; e.g. slot 12, the view under
    // R.id.textContactInitial, becomes titleText.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.ImageView) bindings[13]
        , (android.widget.LinearLayout) bindings[14]
        , (android.widget.LinearLayout) bindings[16]
        , (android.widget.LinearLayout) bindings[17]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.TextView) bindings[12]
        );
    // Each bound view's tag is cleared after mapping; infoLayout's tag is later set to the contact
    // id.
    this.infoLayout.setTag(null);
    this.contactTitleText = (TextView) bindings[1];
    this.contactTitleText.setTag(null);
    this.descriptionImage = (ImageView) bindings[10];
    this.descriptionImage.setTag(null);
    this.descriptionText = (TextView) bindings[11];
    this.descriptionText.setTag(null);
    this.rechargeValueText = (TextView) bindings[2];
    this.rechargeValueText.setTag(null);
    this.titleImage = (ImageView) bindings[3];
    this.titleImage.setTag(null);
    this.dateImage = (ImageView) bindings[4];
    this.dateImage.setTag(null);
    this.dateText = (TextView) bindings[5];
    this.dateText.setTag(null);
    this.amountImage = (ImageView) bindings[6];
    this.amountImage.setTag(null);
    this.amountText = (TextView) bindings[7];
    this.amountText.setTag(null);
    this.timeImage = (ImageView) bindings[8];
    this.timeImage.setTag(null);
    this.timeText = (TextView) bindings[9];
    this.timeText.setTag(null);
    setRootTag(root);
    // Sets the full-refresh bit so the first binding pass runs even if setContact is never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (2 == variableId) {
      setContact((ContactActivity) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setContact(@Nullable ContactActivity Contact) {
    this.mContact = Contact;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Uses the same id 2 that setVariable maps to the contact, so observers of that property are
    // notified.
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String contactLastRechargeLabel = null;
    long contactId = 0L;
    Spanned contactDescription = null;
    java.lang.String contactRechargeValue = null;
    java.lang.String contactLastMessageLabel = null;
    java.lang.String contactTitle = null;
    app.model.ContactActivity contact = mContact;
    java.lang.String contactLastCallLabel = null;

    // Either bit causes a full refresh; e.g. setContact after the constructor leaves 0x2 | 0x1 =
    // 0x3, and 0x3 & 0x3 is non-zero.
    if ((dirtyFlags & 0x3L) != 0) {

                // With a null contact every value stays at its default: all texts and content
                // descriptions become null and the tag becomes 0L.
                if (contact != null) {
                    // read contact.lastRechargeLabel
                    contactLastRechargeLabel = contact.lastRechargeLabel;
                    // read contact.name
                    contactTitle = contact.name;
                    // read contact.lastMessageLabel
                    contactLastMessageLabel = contact.lastMessageLabel;
                    // read contact.getDisplayName()
                    contactRechargeValue = contact.getDisplayName();
                    // read contact.lastCallLabel
                    contactLastCallLabel = contact.lastCallLabel;
                    // read contact.getSpannedDescription()
                    contactDescription = contact.getSpannedDescription();
                    // read contact.getSpannedDescription()
                    contactDescription = contact.getSpannedDescription();
                    // read contact.id
                    contactId = contact.id;
                }

                if ((dirtyFlags & 0x3L) != 0) {
                    // The long id is boxed into a Long, so readers of the tag get a Long and not
                    // an int.
                    this.infoLayout.setTag(contactId);
                    // The title view shows contact.name, while rechargeValueText shows
                    // getDisplayName().
                    androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contactTitleText, contactTitle);
                    androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rechargeValueText, contactRechargeValue);
                    androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, contactLastCallLabel);
                    androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amountText, contactLastRechargeLabel);
                    androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, contactLastMessageLabel);
                    androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionText, contactDescription);
                    // Content descriptions are set only when getBuildSdkInt() returns at least 4;
                    // below that the image views keep their previous descriptions.
                    if(getBuildSdkInt() >= 4) {
                        this.descriptionImage.setContentDescription(contactDescription);
                        this.titleImage.setContentDescription(contactTitle);
                        this.dateImage.setContentDescription(contactLastCallLabel);
                        this.amountImage.setContentDescription(contactLastRechargeLabel);
                        this.timeImage.setContentDescription(contactLastMessageLabel);
                    }
                }
    }
  }
}
