/*
 * Gives typed access to an icon and two text views inside R.layout.t, whose root is a
 * LinearLayout. inflate creates the tree and passes it to bind. bind looks up each child in turn
 * and throws naming the first absent one, so a returned binding always has every field non-null.
 * getRoot exposes the LinearLayout so the caller can attach it.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentDashboardNoGreyServicesBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  public FragmentDashboardNoGreyServicesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView icon, @NonNull LinearLayout contentLayout, @NonNull TextView titleText,
      @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.icon = icon;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardNoGreyServicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by an explicit addView instead of the inflater, so parent may be
    // null only when attachToParent is false.
    View root = inflater.inflate(R.layout.t, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardNoGreyServicesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups search below the root, not the root itself, so the icon may sit at any depth
      // inside it.
      id = R.id.y2;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // Filled by casting the root rather than by an id lookup; this runs after the icon check, so
      // a missing icon is reported before a root type mismatch shows up.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.V9;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.pa;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new FragmentDashboardNoGreyServicesBinding((LinearLayout) rootView, icon,
          contentLayout, titleText, subtitleText);
    }
    // id is the one last set before the break; for example, if R.id.V9 is not found, the message
    // names that resource and R.id.pa is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
