/*
 * Holds typed references to the views of the fill gauge of one range: icon, level text and arc.
 * inflate builds the tree from R.layout.layout_vsr_fuel_drawing and passes it to bind, which looks
 * up each required child by ID and fails with a NullPointerException that names the first missing
 * one.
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
import uk.co.obtenix.mybentley.vsr.ui.ArcProgressBarView;

/**
 * The combined range bindings use this class in two ways: standalone through inflate, and nested
 * through bind on their included gauge views. In both cases bind performs the same three checks.
 */
public final class LayoutVsrFuelDrawingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconValue;

  @NonNull
  public final TextView textViewLevelVsrFuel;

  /**
   * The view with ID vsr_fuel_progress must be an ArcProgressBarView. A different view class under
   * that ID fails at the assignment in bind.
   */
  @NonNull
  public final ArcProgressBarView progressBarVsrFuel;

  private LayoutVsrFuelDrawingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView
      iconValue, @NonNull TextView textViewLevelVsrFuel, @NonNull ArcProgressBarView
      progressBarVsrFuel) {
    this.rootView = rootView;
    this.iconValue = iconValue;
    this.textViewLevelVsrFuel = textViewLevelVsrFuel;
    this.progressBarVsrFuel = progressBarVsrFuel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the gauge's root. When the binding is nested, this is the included view that the
    // outer binding found.
    return rootView;
  }

  @NonNull
  public static LayoutVsrFuelDrawingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVsrFuelDrawingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching and added afterwards when requested. attachToParent
    // set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_vsr_fuel_drawing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVsrFuelDrawingBinding bind(@NonNull View rootView) {
    // id holds the ID being looked up, so the failure message names the first absent one of the
    // three: icon, level text, then arc.
    int id;
    missingId: {
      id = R.id.vsr_fuel_icon;
      // Only children of rootView are searched. If the icon is missing, nothing after it is looked
      // up and the message names vsr_fuel_icon.
      ImageView iconValue = ViewBindings.findChildViewById(rootView, id);
      if (iconValue == null) {
        break missingId;
      }

      id = R.id.vsr_fuel_level;
      TextView textViewLevelVsrFuel = ViewBindings.findChildViewById(rootView, id);
      if (textViewLevelVsrFuel == null) {
        break missingId;
      }

      id = R.id.vsr_fuel_progress;
      // The found view is assigned to an ArcProgressBarView variable, so the expected type is
      // checked here.
      ArcProgressBarView progressBarVsrFuel = ViewBindings.findChildViewById(rootView, id);
      if (progressBarVsrFuel == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout happens last, after all three children have been found.
      return new LayoutVsrFuelDrawingBinding((ConstraintLayout) rootView, iconValue,
          textViewLevelVsrFuel, progressBarVsrFuel);
    }
    // getResourceName gives the package:id/name text that is added to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
