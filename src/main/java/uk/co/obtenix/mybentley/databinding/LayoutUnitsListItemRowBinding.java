/*
 * Binds one row of the units list: a ConstraintLayout root with the unit's title TextView and the
 * checkmark ImageView shown for the selected unit. inflate creates
 * R.layout.layout_units_list_item_row and calls bind, which throws a NullPointerException naming
 * the first child missing.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

/**
 * The root and its two children are final fields set once; getRoot returns the same
 * ConstraintLayout that rootView holds.
 */
public final class LayoutUnitsListItemRowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewCheckmarkUnitRow;

  @NonNull
  public final TextView textViewTitleUnitRow;

  /**
   * Assigns the views as passed, with no checks; note the order is checkmark first, then title,
   * which bind follows when calling it.
   */
  public LayoutUnitsListItemRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewCheckmarkUnitRow, @NonNull TextView textViewTitleUnitRow) {
    this.rootView = rootView;
    this.imageViewCheckmarkUnitRow = imageViewCheckmarkUnitRow;
    this.textViewTitleUnitRow = textViewTitleUnitRow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUnitsListItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to inflate keeps the returned view as the layout's own root; it is attached to
    // parent here only if attachToParent is true, and a null parent then throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_units_list_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUnitsListItemRowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that finds nothing breaks out of this block with id still set to that view's ID;
    // the checkmark is looked up before the title, so a row missing both reports the checkmark.
    missingId: {
      id = R.id.image_view_checkmark_unit_row;
      // ViewBindings.findChildViewById returns the view with this ID, or null when there is none,
      // which is the case the break handles.
      ImageView imageViewCheckmarkUnitRow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCheckmarkUnitRow == null) {
        break missingId;
      }
      id = R.id.text_view_title_unit_row;
      TextView textViewTitleUnitRow = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitleUnitRow == null) {
        break missingId;
      }
      // The root must be a ConstraintLayout; any other root type fails here with a
      // ClassCastException, not the missing-view error.
      return new LayoutUnitsListItemRowBinding((ConstraintLayout) rootView,
          imageViewCheckmarkUnitRow, textViewTitleUnitRow);
    }
    // Only the first missing ID reaches this point, and it is turned into its resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
