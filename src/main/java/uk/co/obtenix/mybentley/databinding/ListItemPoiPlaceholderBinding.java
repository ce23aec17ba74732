/*
 * Binds the placeholder form of a point-of-interest row: a placeholder image, an icon, a type
 * marker, a name and an address, with no distance. inflate builds it from
 * list_item_poi_placeholder and passes it to bind. bind looks up five placeholder ids in order and
 * throws a NullPointerException naming the first one that is absent. The field names mirror
 * ListItemPoiBinding but are read from different ids, so each bind only accepts a layout that
 * carries its own ids.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class ListItemPoiPlaceholderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed as AppCompatImageView, narrower than the other image fields, so the view with id
   * placeholder_image must be of that class or a subclass for the cast in bind to succeed.
   */
  @NonNull
  public final AppCompatImageView textPlaceholder;

  @NonNull
  public final ImageView textIcon;

  @NonNull
  public final ImageView typeMarker;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textAddress;

  public ListItemPoiPlaceholderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView textPlaceholder, @NonNull ImageView textIcon,
      @NonNull ImageView typeMarker, @NonNull TextView textName, @NonNull TextView textAddress) {
    this.rootView = rootView;
    this.textPlaceholder = textPlaceholder;
    this.textIcon = textIcon;
    this.typeMarker = typeMarker;
    this.textName = textName;
    this.textAddress = textAddress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPoiPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the new row detached; the addView below attaches it only on
    // request and needs a non-null parent when it does.
    View root = inflater.inflate(R.layout.list_item_poi_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPoiPlaceholderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.placeholder_image;
      // placeholder_image is checked first, so a layout missing it is reported under that id even
      // if the other four are absent too.
      AppCompatImageView textPlaceholder = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (textPlaceholder == null) {
        break missingId;
      }

      id = R.id.placeholder_icon;
      ImageView textIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (textIcon == null) {
        break missingId;
      }

      id = R.id.placeholder_type_marker;
      ImageView typeMarker = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (typeMarker == null) {
        break missingId;
      }

      id = R.id.placeholder_name;
      TextView textName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.placeholder_address;
      TextView textAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAddress == null) {
        break missingId;
      }

      // Reached only when all five views exist; the root is cast last, so a root that is not a
      // ConstraintLayout fails here.
      return new ListItemPoiPlaceholderBinding((ConstraintLayout) rootView, textPlaceholder,
          textIcon, typeMarker, textName, textAddress);
    }
    // For example, a missing placeholder_address leaves id at R.id.placeholder_address, and the
    // message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
