/*
 * Wraps an already inflated range layout and keeps its required child views in final fields, so
 * callers reach them without repeated lookups. bind looks up each id in a fixed order and hands
 * the included fuel drawing subtree to its own binding class. It then either returns a filled
 * instance or throws a NullPointerException naming the first missing id.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutVsrSingleRangeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root itself rather than looking up a
   * child.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LayoutVsrFuelDrawingBinding fuelDrawing;

  @NonNull
  public final TextView rangeText;

  @NonNull
  public final TextView unitText;

  public LayoutVsrSingleRangeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull LayoutVsrFuelDrawingBinding fuelDrawing,
      @NonNull TextView rangeText, @NonNull TextView unitText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.fuelDrawing = fuelDrawing;
    this.rangeText = rangeText;
    this.unitText = unitText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVsrSingleRangeBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with a
    // ClassCastException rather than the missing-id message.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;
    int id;
    missingId: {
      id = R.id.fuel_drawing;
      View fuelDrawing = ViewBindings.findChildViewById(rootView, id);
      if (fuelDrawing == null) {
        break missingId;
      }
      // The included view is passed to LayoutVsrFuelDrawingBinding.bind before range_text is
      // looked up, so whatever that class requires of its subtree is checked at this point.
      LayoutVsrFuelDrawingBinding binding_fuelDrawing = LayoutVsrFuelDrawingBinding.bind(fuelDrawing);

      id = R.id.range_text;
      TextView rangeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (rangeText == null) {
        break missingId;
      }

      id = R.id.unit_text;
      TextView unitText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      return new LayoutVsrSingleRangeBinding((ConstraintLayout) rootView, contentLayout,
          binding_fuelDrawing, rangeText, unitText);
    }
    // Reached only through a break, with id still holding the lookup that failed; for example, a
    // missing range_text leaves id at R.id.range_text, and the message ends with that id's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
