/*
 * Binds the contacts_list_image layout, a CardView holding a promo image and a GIF view shown
 * while it loads. inflate builds the card from that layout and passes it to bind. bind takes the
 * card itself by cast, then requires both child views, and throws a NullPointerException naming
 * the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

import pl.droidsonroids.gif.GifImageView;

public final class ContactsListImageBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same object as the root, since bind assigns it from the root cast rather than a lookup.
   */
  @NonNull
  public final CardView promoCard;

  @NonNull
  public final ImageView promoImage;

  /**
   * Animated image view from the GIF library, found under R.id.promoImageLoading.
   */
  @NonNull
  public final GifImageView promoImageLoading;

  private ContactsListImageBinding(@NonNull CardView rootView, @NonNull CardView promoCard,
      @NonNull ImageView promoImage, @NonNull GifImageView promoImageLoading) {
    this.rootView = rootView;
    this.promoCard = promoCard;
    this.promoImage = promoImage;
    this.promoImageLoading = promoImageLoading;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists, so callers must give a parent argument; attachToParent
   * true also needs that parent to be non-null for addView.
   */
  @NonNull
  public static ContactsListImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contacts_list_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsListImageBinding bind(@NonNull View rootView) {
    // The cast runs before any id lookup, so a root that is not a CardView fails with
    // ClassCastException before the children are checked.
    CardView promoCard = (CardView) rootView;

    int id;
    missingId: {
      id = R.id.promoImage;
      ImageView promoImage = ViewBindings.findChildViewById(rootView, id);
      if (promoImage == null) {
        break missingId;
      }

      id = R.id.promoImageLoading;
      GifImageView promoImageLoading = ViewBindings.findChildViewById(rootView, id);
      if (promoImageLoading == null) {
        break missingId;
      }

      // promoCard and the root argument are the same view, passed twice.
      return new ContactsListImageBinding((CardView) rootView, promoCard, promoImage,
          promoImageLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
