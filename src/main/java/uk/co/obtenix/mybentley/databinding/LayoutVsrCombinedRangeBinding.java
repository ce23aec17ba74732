/*
 * Holds typed references to the views of the combined range panel of a car with two drives: the
 * total range and a gauge per drive. inflate builds the tree from
 * R.layout.layout_vsr_combined_range and passes it to bind, which looks up each required child by
 * ID and fails with a NullPointerException that names the first missing one.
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
 * Instances come only from bind, because the constructor is private, so every field is set and
 * non-null once an instance exists. bind hands the same root view to both rootView and
 * constraintLayoutVsrCombinedRange.
 */
public final class LayoutVsrCombinedRangeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * This is the same object as rootView. bind passes the root view for both, so the layout's root
   * is also reachable under this name.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutVsrCombinedRange;

  @NonNull
  public final TextView firstTitle;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final TextView textViewCombinedRangeVsrCombinedRange;

  /**
   * This is a nested binding rather than a view. bind builds it with
   * LayoutVsrFuelDrawingBinding.bind on the view with ID vsr_combined_second_gauge, so the gauge's
   * icon, level text and arc are reached through it.
   */
  @NonNull
  public final LayoutVsrFuelDrawingBinding secondRange;

  @NonNull
  public final TextView secondTitle;

  @NonNull
  public final TextView textViewPrimaryRangeVsrCombinedRange;

  /**
   * This is a nested binding like secondRange, built from the view with ID
   * vsr_combined_third_gauge.
   */
  @NonNull
  public final LayoutVsrFuelDrawingBinding thirdRange;

  @NonNull
  public final TextView thirdTitle;

  @NonNull
  public final TextView textViewSecondaryRangeVsrCombinedRange;

  /**
   * The parameters come in the same order as the fields, and bind passes its lookups in that
   * order.
   */
  private LayoutVsrCombinedRangeBinding(@NonNull ConstraintLayout rootView, @NonNull
      ConstraintLayout constraintLayoutVsrCombinedRange, @NonNull TextView firstTitle,
      @NonNull ImageView firstIcon, @NonNull TextView textViewCombinedRangeVsrCombinedRange,
      @NonNull LayoutVsrFuelDrawingBinding secondRange, @NonNull TextView secondTitle,
      @NonNull TextView textViewPrimaryRangeVsrCombinedRange, @NonNull
      LayoutVsrFuelDrawingBinding thirdRange, @NonNull TextView thirdTitle, @NonNull TextView
      textViewSecondaryRangeVsrCombinedRange) {
    this.rootView = rootView;
    this.constraintLayoutVsrCombinedRange = constraintLayoutVsrCombinedRange;
    this.firstTitle = firstTitle;
    this.firstIcon = firstIcon;
    this.textViewCombinedRangeVsrCombinedRange = textViewCombinedRangeVsrCombinedRange;
    this.secondRange = secondRange;
    this.secondTitle = secondTitle;
    this.textViewPrimaryRangeVsrCombinedRange = textViewPrimaryRangeVsrCombinedRange;
    this.thirdRange = thirdRange;
    this.thirdTitle = thirdTitle;
    this.textViewSecondaryRangeVsrCombinedRange = textViewSecondaryRangeVsrCombinedRange;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view that was passed to bind. When the binding is built through inflate, that is
    // the freshly inflated layout root.
    return rootView;
  }

  @NonNull
  public static LayoutVsrCombinedRangeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach the result, so the root is sized by whatever the
    // caller later adds it to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVsrCombinedRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false even when attaching is wanted, and added by
    // hand afterwards. The parent still supplies layout parameters during inflation. Passing
    // attachToParent as true requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_vsr_combined_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Every lookup goes through bind, so an instance from inflate is checked exactly like one from
    // bind.
    return bind(root);
  }

  @NonNull
  public static LayoutVsrCombinedRangeBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress. When a lookup breaks out of the block, id
    // still names that view, and the code after the block reports it.
    int id;
    // Each break jumps past the return at the end of the block to the throw below it. The block
    // can only complete by returning a finished binding.
    missingId: {
      id = R.id.vsr_combined_first_title;
      // The lookup searches the children of rootView. If firstTitle is present but
      // vsr_combined_first_icon is absent, the block is left with id equal to
      // R.id.vsr_combined_first_icon, and the message ends with its resource name in the
      // package:id/name form.
      TextView firstTitle = ViewBindings.findChildViewById(rootView, id);
      if (firstTitle == null) {
        break missingId;
      }

      id = R.id.vsr_combined_first_icon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.vsr_combined_range;
      TextView textViewCombinedRangeVsrCombinedRange = ViewBindings.findChildViewById(rootView, id);
      if (textViewCombinedRangeVsrCombinedRange == null) {
        break missingId;
      }

      id = R.id.vsr_combined_second_gauge;
      // The gauge is fetched as a plain View. Its own children are checked by the nested bind call
      // that follows.
      View secondRange = ViewBindings.findChildViewById(rootView, id);
      if (secondRange == null) {
        break missingId;
      }
      // This call can throw on its own, naming a missing child of the gauge such as vsr_fuel_icon,
      // before any ID after this point in the method is checked.
      LayoutVsrFuelDrawingBinding binding_secondRange =
          LayoutVsrFuelDrawingBinding.bind(secondRange);

      id = R.id.vsr_combined_second_title;
      TextView secondTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondTitle == null) {
        break missingId;
      }

      id = R.id.vsr_combined_primary_range;
      TextView textViewPrimaryRangeVsrCombinedRange = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrimaryRangeVsrCombinedRange == null) {
        break missingId;
      }

      id = R.id.vsr_combined_third_gauge;
      View thirdRange = ViewBindings.findChildViewById(rootView, id);
      if (thirdRange == null) {
        break missingId;
      }
      // The third gauge is bound the same way as the second. A failure here names either
      // vsr_combined_third_gauge's missing child or nothing further in this method.
      LayoutVsrFuelDrawingBinding binding_thirdRange = LayoutVsrFuelDrawingBinding.bind(thirdRange);

      id = R.id.vsr_combined_third_title;
      TextView thirdTitle = ViewBindings.findChildViewById(rootView, id);
      if (thirdTitle == null) {
        break missingId;
      }

      id = R.id.vsr_combined_secondary_range;
      TextView textViewSecondaryRangeVsrCombinedRange =
          ViewBindings.findChildViewById(rootView, id);
      if (textViewSecondaryRangeVsrCombinedRange == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all nine children are found. A root of
      // another type fails here with a ClassCastException rather than the missing-view exception.
      return new LayoutVsrCombinedRangeBinding((ConstraintLayout) rootView,
          (ConstraintLayout) rootView, firstTitle, firstIcon,
          textViewCombinedRangeVsrCombinedRange, binding_secondRange, secondTitle,
          textViewPrimaryRangeVsrCombinedRange, binding_thirdRange, thirdTitle,
          textViewSecondaryRangeVsrCombinedRange);
    }
    // getResourceName turns the int ID back into its package:id/name form, so the failure names
    // the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
