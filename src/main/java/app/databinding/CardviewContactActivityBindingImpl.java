package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

import app.model.AccountActivity;

/**
 * Bit 0x1 of mDirtyFlags marks a new item and bit 0x2 a full invalidation. executeBindings acts
 * when either is set (mask 0x3).
 */
public class CardviewContactActivityBindingImpl extends CardviewContactActivityBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot 0 is the root, whose tag carries the item type; slots 1 and 2 are the bound description
   * and date. The icon has an id and no expression, so it takes slot 3.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.avatarImage, 3);
  }
  // views
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  private final TextView descriptionText;
  @NonNull
  private final TextView dateText;
  // variables
  private long mDirtyFlags = -1L;

  public CardviewContactActivityBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private CardviewContactActivityBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[3]
        );
    this.rootView = (LinearLayout) bindings[0];
    this.rootView.setTag(null);
    this.descriptionText = (TextView) bindings[1];
    this.descriptionText.setTag(null);
    this.dateText = (TextView) bindings[2];
    this.dateText.setTag(null);
    setRootTag(root);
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
    // 1 is the "activity" variable, the same id setItem passes to notifyPropertyChanged.
    if (1 == variableId) {
      setItem((AccountActivity) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setItem(@Nullable AccountActivity Item) {
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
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
    java.lang.String itemDescription = null;
    java.lang.String itemDate = null;
    java.lang.String itemType = null;
    app.model.AccountActivity item = mItem;

    if ((dirtyFlags & 0x3L) != 0) {

                if (item != null) {
                    // read item.description
                    itemDescription = item.description;
                    // read item.date
                    itemDate = item.date;
                    // read String.valueOf(item.type); ContactInfoActivity.openContactActivity
                    // reads it back from the clicked card
                    itemType = String.valueOf(item.type);
                }

                this.rootView.setTag(itemType);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionText, itemDescription);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, itemDate);
    }
  }
}
