/*
 * Wraps an already inflated combined-range layout (combustion and electric side by side) and keeps
 * each half's fuel gauge, label and range text in final fields. bind looks up each id in a fixed
 * order, hands the two included gauges to their own binding class, and either returns a filled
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

/**
 * This class has no inflate method, so an instance comes only from bind on a view that already
 * exists. rootView is private here, so callers reach the root through getRoot.
 */
public final class LayoutVsrCombinedRangeBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a nested binding built by LayoutVsrFuelDrawingBinding.bind from the view with ID
   * combustion_gauge.
   */
  @NonNull
  public final LayoutVsrFuelDrawingBinding combustionGauge;

  @NonNull
  public final TextView combustionLabel;

  /**
   * This field is filled from the constructor parameter combustionRange, which bind takes from the
   * view with ID combustion_range.
   */
  @NonNull
  public final TextView textViewCombustionRangeValueVsrCombinedRangeBottomSheet;

  @NonNull
  public final LayoutVsrFuelDrawingBinding electricGauge;

  @NonNull
  public final TextView electricLabel;

  /**
   * This field is filled from the parameter electricRange, which bind takes from the view with ID
   * electric_range.
   */
  @NonNull
  public final TextView textViewElectricRangeValueVsrCombinedRangeBottomSheet;

  private LayoutVsrCombinedRangeBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutVsrFuelDrawingBinding combustionGauge, @NonNull TextView combustionLabel,
      @NonNull TextView combustionRange, @NonNull LayoutVsrFuelDrawingBinding electricGauge,
      @NonNull TextView electricLabel, @NonNull TextView electricRange) {
    // Each side's label comes before its range text, matching the order of the arguments in bind.
    this.rootView = rootView;
    this.combustionGauge = combustionGauge;
    this.combustionLabel = combustionLabel;
    this.textViewCombustionRangeValueVsrCombinedRangeBottomSheet = combustionRange;
    this.electricGauge = electricGauge;
    this.electricLabel = electricLabel;
    this.textViewElectricRangeValueVsrCombinedRangeBottomSheet = electricRange;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVsrCombinedRangeBottomSheetBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so the exception after the block names the first ID that
    // was not found.
    int id;
    missingId: {
      id = R.id.combustion_gauge;
      View combustionGauge = ViewBindings.findChildViewById(rootView, id);
      if (combustionGauge == null) {
        break missingId;
      }
      // The nested bind runs before combustion_label is looked up. A gauge missing one of its own
      // children therefore fails with that child's ID, even if this layout's label is missing too.
      LayoutVsrFuelDrawingBinding binding_combustionGauge = LayoutVsrFuelDrawingBinding.bind(combustionGauge);

      id = R.id.combustion_label;
      // The explicit cast means a view with this ID but of another type fails with a
      // ClassCastException, not the missing-view exception.
      TextView combustionLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (combustionLabel == null) {
        break missingId;
      }

      id = R.id.combustion_range;
      TextView combustionRange = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (combustionRange == null) {
        break missingId;
      }

      id = R.id.electric_gauge;
      // The electric half repeats the combustion order exactly: gauge, nested bind, label, range.
      View electricGauge = ViewBindings.findChildViewById(rootView, id);
      if (electricGauge == null) {
        break missingId;
      }
      LayoutVsrFuelDrawingBinding binding_electricGauge = LayoutVsrFuelDrawingBinding.bind(electricGauge);

      id = R.id.electric_label;
      TextView electricLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (electricLabel == null) {
        break missingId;
      }

      id = R.id.electric_range;
      TextView electricRange = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (electricRange == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all six lookups succeed.
      return new LayoutVsrCombinedRangeBottomSheetBinding((ConstraintLayout) rootView,
          binding_combustionGauge, combustionLabel, combustionRange, binding_electricGauge,
          electricLabel, electricRange);
    }
    // The int ID is resolved to its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
