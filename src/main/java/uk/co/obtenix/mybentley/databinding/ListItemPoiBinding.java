/*
 * Binds a point-of-interest row made of an icon, a type marker, name, address and distance text,
 * and a barrier. inflate builds the row from list_item_poi and passes it to bind. bind resolves
 * six ids in a fixed order and throws a NullPointerException naming the first one that is absent.
 * A returned binding therefore has every field filled and belongs to one row view.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class ListItemPoiBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A constraint helper rather than a visible view, but still required, so a layout without
   * text_barrier makes bind fail.
   */
  @NonNull
  public final Barrier textBarrier;

  /**
   * Field names differ from their ids: textIcon comes from poi_icon, typeMarker from
   * poi_type_marker, and the text fields from poi_name, poi_address and poi_distance.
   */
  @NonNull
  public final ImageView textIcon;

  @NonNull
  public final ImageView typeMarker;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textAddress;

  @NonNull
  public final TextView textDistance;

  public ListItemPoiBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier textBarrier,
      @NonNull ImageView textIcon, @NonNull ImageView typeMarker, @NonNull TextView textName,
      @NonNull TextView textAddress, @NonNull TextView textDistance) {
    this.rootView = rootView;
    this.textBarrier = textBarrier;
    this.textIcon = textIcon;
    this.typeMarker = typeMarker;
    this.textName = textName;
    this.textAddress = textAddress;
    this.textDistance = textDistance;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPoiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_poi, parent, false);
    // parent is dereferenced only when attachToParent is true, so a null parent is accepted when
    // inflating a detached row.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPoiBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text_barrier;
      Barrier textBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (textBarrier == null) {
        break missingId;
      }

      id = R.id.poi_icon;
      ImageView textIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (textIcon == null) {
        break missingId;
      }

      id = R.id.poi_type_marker;
      ImageView typeMarker = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (typeMarker == null) {
        break missingId;
      }

      id = R.id.poi_name;
      TextView textName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.poi_address;
      TextView textAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAddress == null) {
        break missingId;
      }

      id = R.id.poi_distance;
      TextView textDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDistance == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass, so a root that is not a ConstraintLayout
      // surfaces as ClassCastException at this point.
      return new ListItemPoiBinding((ConstraintLayout) rootView, textBarrier, textIcon,
          typeMarker, textName, textAddress, textDistance);
    }
    // For example, a row without poi_distance passes five lookups, leaves id at R.id.poi_distance,
    // and reports that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
