/*
 * Holds typed references to the views of the maintenance screen layout: a LinearLayout root with
 * an image and two text views. inflate builds the view tree from
 * R.layout.layout_maintenance_screen and hands it to bind. bind casts the root and finds each
 * child by id in a fixed order, stopping at the first one missing. The resulting holder is
 * immutable, and its fields point at the live views, so callers change the screen through them.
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

public final class LayoutMaintenanceScreenBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  public LayoutMaintenanceScreenBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull ImageView image, @NonNull TextView primaryText,
      @NonNull TextView secondaryText) {
    this.rootView = rootView;
    this.container = container;
    this.image = image;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMaintenanceScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params while inflate
    // still returns the new root; attaching is left to the explicit addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_maintenance_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMaintenanceScreenBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Any failed lookup breaks out of this labeled block and skips the return, so control reaches
    // the throw below only with id set to the view that was missing.
    missingId: {
      // container is the root itself, cast rather than looked up; a root of another type fails
      // here with ClassCastException.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.maintenance_image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.maintenance_primary_text;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.maintenance_secondary_text;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      return new LayoutMaintenanceScreenBinding((LinearLayout) rootView, container, image,
          primaryText, secondaryText);
    }
    // The label missingId and this local share a name legally, because labels live in their own
    // namespace. For example, a missing secondary text yields a message ending in the full
    // resource name of maintenance_secondary_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
