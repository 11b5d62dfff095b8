/*
 * Binds the views of the activity_home layout to typed fields. bind looks up nine required
 * children by id in a fixed order, takes the root itself as the drawer, and builds the binding
 * only when every lookup succeeds; a missing child ends the search and raises NullPointerException
 * with that child's resource name. inflate only creates the tree and forwards its root to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.welnelin.cubamessengerapp.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * View binding for the home screen. The root DrawerLayout is also exposed as drawerLayout; the
 * home-actions grid is not bound here, HomeActionsTask finds its views by name.
 */
public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Same object as drawerLayout; bind passes the one root view for both.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final EditText fakeSearch;

  @NonNull
  public final TextView homeTransactions;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final ImageView promoImage;

  @NonNull
  public final GifImageView promoImageLoading;

  @NonNull
  public final LinearLayout recentContacts;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarNotification;

  /**
   * Only bind calls this, with rootView and drawerLayout being the same view and every other
   * argument non-null.
   */
  private ActivityHomeBinding(@NonNull DrawerLayout rootView, @NonNull CardView cardView,
      @NonNull DrawerLayout drawerLayout, @NonNull EditText fakeSearch,
      @NonNull TextView homeTransactions, @NonNull NavigationView navigationView,
      @NonNull ImageView promoImage, @NonNull GifImageView promoImageLoading,
      @NonNull LinearLayout recentContacts, @NonNull Toolbar toolbar,
      @NonNull ImageView toolbarNotification) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.drawerLayout = drawerLayout;
    this.fakeSearch = fakeSearch;
    this.homeTransactions = homeTransactions;
    this.navigationView = navigationView;
    this.promoImage = promoImage;
    this.promoImageLoading = promoImageLoading;
    this.recentContacts = recentContacts;
    this.toolbar = toolbar;
    this.toolbarNotification = toolbarNotification;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout params on the XML root are dropped.
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies layout params for the root; attaching is done separately below.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the layout root, which bind needs; with true the inflater would
    // return the parent.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    int id;
    // Successful lookups return from inside the block; a break leaves id holding the first missing
    // view for the message below.
    missingId: {
      // cardView is checked before the root is cast, so a missing card is reported as a
      // NullPointerException even if the root is not a DrawerLayout.
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // drawerLayout is the root itself.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // Order matters for the message: with fakeSearch and toolbar both missing, fakeSearch is
      // named.
      id = R.id.fakeSearch;
      EditText fakeSearch = ViewBindings.findChildViewById(rootView, id);
      if (fakeSearch == null) {
        break missingId;
      }

      id = R.id.homeTransactions;
      TextView homeTransactions = ViewBindings.findChildViewById(rootView, id);
      if (homeTransactions == null) {
        break missingId;
      }

      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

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

      id = R.id.recentContacts;
      LinearLayout recentContacts = ViewBindings.findChildViewById(rootView, id);
      if (recentContacts == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarNotification;
      ImageView toolbarNotification = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotification == null) {
        break missingId;
      }

      // The root was already cast above, so this cast cannot fail here.
      return new ActivityHomeBinding((DrawerLayout) rootView, cardView, drawerLayout, fakeSearch,
          homeTransactions, navigationView, promoImage, promoImageLoading, recentContacts, toolbar,
          toolbarNotification);
    }
    // getResourceName gives the package:type/entry form of the id for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
