/*
 * Holds typed references to every required view of a vehicle metrics item layout: four nested
 * ConstraintLayout sections, two guidelines, seven icons, ten name labels, two separators and
 * three included item layouts. inflate creates the view tree from the layout resource and passes
 * it to bind. bind resolves each id in a fixed order, passes the included items to their own
 * binding classes and only then builds the instance. Any absent id ends the whole bind with a
 * NullPointerException naming that id, so a caller gets either every field filled or no object at
 * all.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutVsrVehicleMetricsItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; because it is typed as ConstraintLayout, bind requires the inflated root
   * to be one.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout middleLayout;

  @NonNull
  public final ConstraintLayout sideLayout;

  // The root layout, exposed again under its own id.
  @NonNull
  public final ConstraintLayout metricsItemLayout;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  /**
   * Icon numbering skips 3, matching the ids looked up in bind; no vsr_metric_icon_3 is required.
   */
  @NonNull
  public final ImageView vsrMetricIcon1;

  @NonNull
  public final ImageView vsrMetricIcon2;

  @NonNull
  public final ImageView vsrMetricIcon4;

  @NonNull
  public final ImageView vsrMetricIcon5;

  @NonNull
  public final ImageView vsrMetricIcon6;

  @NonNull
  public final ImageView vsrMetricIcon7;

  @NonNull
  public final ImageView vsrMetricIcon8;

  /**
   * The declared type decides which bind runs on the included view: items 1 and 6 use
   * LayoutVsrMetricsItemBinding, while item 3 uses the empty variant.
   */
  @NonNull
  public final LayoutVsrMetricsItemBinding vsrMetricsItem1;

  @NonNull
  public final LayoutVsrMetricsItemEmptyBinding vsrMetricsItem3;

  @NonNull
  public final LayoutVsrMetricsItemBinding vsrMetricsItem6;

  /**
   * Names run from 1 to 10 with no gap, unlike the icons, so a name and an icon with the same
   * number are not necessarily a pair.
   */
  @NonNull
  public final TextView vsrMetricName1;

  @NonNull
  public final TextView vsrMetricName2;

  @NonNull
  public final TextView vsrMetricName3;

  @NonNull
  public final TextView vsrMetricName4;

  @NonNull
  public final TextView vsrMetricName5;

  @NonNull
  public final TextView vsrMetricName6;

  @NonNull
  public final TextView vsrMetricName7;

  @NonNull
  public final TextView vsrMetricName8;

  @NonNull
  public final TextView vsrMetricName9;

  @NonNull
  public final TextView vsrMetricName10;

  /**
   * Typed as plain View because bind casts neither separator, so a view of any class with these
   * ids is accepted.
   */
  @NonNull
  public final View separatorTop;

  @NonNull
  public final View separatorBottom;

  /**
   * Parameter order must match the argument order in bind; many parameters share a type, so a swap
   * would still compile and wire the wrong view to a field.
   */
  public LayoutVsrVehicleMetricsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull ConstraintLayout middleLayout, @NonNull ConstraintLayout sideLayout,
      @NonNull ConstraintLayout metricsItemLayout, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart,
      @NonNull ImageView vsrMetricIcon1, @NonNull ImageView vsrMetricIcon2,
      @NonNull ImageView vsrMetricIcon4, @NonNull ImageView vsrMetricIcon5,
      @NonNull ImageView vsrMetricIcon6, @NonNull ImageView vsrMetricIcon7,
      @NonNull ImageView vsrMetricIcon8, @NonNull LayoutVsrMetricsItemBinding vsrMetricsItem1,
      @NonNull LayoutVsrMetricsItemEmptyBinding vsrMetricsItem3,
      @NonNull LayoutVsrMetricsItemBinding vsrMetricsItem6, @NonNull TextView vsrMetricName1,
      @NonNull TextView vsrMetricName2, @NonNull TextView vsrMetricName3,
      @NonNull TextView vsrMetricName4, @NonNull TextView vsrMetricName5,
      @NonNull TextView vsrMetricName6, @NonNull TextView vsrMetricName7,
      @NonNull TextView vsrMetricName8, @NonNull TextView vsrMetricName9,
      @NonNull TextView vsrMetricName10, @NonNull View separatorTop,
      @NonNull View separatorBottom) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.contentLayout = contentLayout;
    this.middleLayout = middleLayout;
    this.sideLayout = sideLayout;
    this.metricsItemLayout = metricsItemLayout;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.vsrMetricIcon1 = vsrMetricIcon1;
    this.vsrMetricIcon2 = vsrMetricIcon2;
    this.vsrMetricIcon4 = vsrMetricIcon4;
    this.vsrMetricIcon5 = vsrMetricIcon5;
    this.vsrMetricIcon6 = vsrMetricIcon6;
    this.vsrMetricIcon7 = vsrMetricIcon7;
    this.vsrMetricIcon8 = vsrMetricIcon8;
    this.vsrMetricsItem1 = vsrMetricsItem1;
    this.vsrMetricsItem3 = vsrMetricsItem3;
    this.vsrMetricsItem6 = vsrMetricsItem6;
    this.vsrMetricName1 = vsrMetricName1;
    this.vsrMetricName2 = vsrMetricName2;
    this.vsrMetricName3 = vsrMetricName3;
    this.vsrMetricName4 = vsrMetricName4;
    this.vsrMetricName5 = vsrMetricName5;
    this.vsrMetricName6 = vsrMetricName6;
    this.vsrMetricName7 = vsrMetricName7;
    this.vsrMetricName8 = vsrMetricName8;
    this.vsrMetricName9 = vsrMetricName9;
    this.vsrMetricName10 = vsrMetricName10;
    this.separatorTop = separatorTop;
    this.separatorBottom = separatorBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVsrVehicleMetricsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when the caller asks to attach: the parent only supplies layout
    // parameters during inflation, and attaching is done by the explicit addView below.
    View root = inflater.inflate(R.layout.layout_vsr_vehicle_metrics_item, parent, false);
    if (attachToParent) {
      // parent is dereferenced only on this branch, so a caller asking for attachment must pass a
      // non-null parent.
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id still throws after the view has been added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static LayoutVsrVehicleMetricsItemBinding bind(@NonNull View rootView) {
    // Each lookup sets id before it searches and breaks out of the labelled block on null, so the
    // code after the block knows which id failed; once one fails, the later ids are never checked.
    int id;
    missingId: {
      id = R.id.bottom_layout;
      // The only type check is Java's cast, so a view with this id but of another class throws
      // ClassCastException instead of the missing-id error.
      ConstraintLayout bottomLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.middle_layout;
      ConstraintLayout middleLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (middleLayout == null) {
        break missingId;
      }

      id = R.id.side_layout;
      ConstraintLayout sideLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (sideLayout == null) {
        break missingId;
      }

      // The root is cast only here, after four lookups, so a root that is not a ConstraintLayout
      // fails only once those succeed; this one object later fills both rootView and
      // metricsItemLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.guideline_end;
      Guideline guidelineEnd = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guideline_start;
      Guideline guidelineStart = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.vsr_metric_icon_1;
      ImageView vsrMetricIcon1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricIcon1 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_icon_2;
      ImageView vsrMetricIcon2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricIcon2 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_icon_4;
      ImageView vsrMetricIcon4 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricIcon4 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_icon_5;
      ImageView vsrMetricIcon5 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricIcon5 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_icon_6;
      ImageView vsrMetricIcon6 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricIcon6 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_icon_7;
      ImageView vsrMetricIcon7 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricIcon7 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_icon_8;
      ImageView vsrMetricIcon8 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricIcon8 == null) {
        break missingId;
      }

      id = R.id.vsr_metrics_item_1;
      View vsrMetricsItem1 = ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricsItem1 == null) {
        break missingId;
      }
      // The included view goes to LayoutVsrMetricsItemBinding.bind before the remaining lookups
      // run, so any requirement that class places on its subtree is checked at this point.
      LayoutVsrMetricsItemBinding binding_vsrMetricsItem1 = LayoutVsrMetricsItemBinding.bind(vsrMetricsItem1);

      id = R.id.vsr_metrics_item_3;
      View vsrMetricsItem3 = ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricsItem3 == null) {
        break missingId;
      }
      LayoutVsrMetricsItemEmptyBinding binding_vsrMetricsItem3 = LayoutVsrMetricsItemEmptyBinding.bind(vsrMetricsItem3);

      id = R.id.vsr_metrics_item_6;
      View vsrMetricsItem6 = ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricsItem6 == null) {
        break missingId;
      }
      LayoutVsrMetricsItemBinding binding_vsrMetricsItem6 = LayoutVsrMetricsItemBinding.bind(vsrMetricsItem6);

      id = R.id.vsr_metric_name_1;
      TextView vsrMetricName1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricName1 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_name_2;
      TextView vsrMetricName2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricName2 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_name_3;
      TextView vsrMetricName3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricName3 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_name_4;
      TextView vsrMetricName4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricName4 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_name_5;
      TextView vsrMetricName5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricName5 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_name_6;
      TextView vsrMetricName6 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricName6 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_name_7;
      TextView vsrMetricName7 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricName7 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_name_8;
      TextView vsrMetricName8 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricName8 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_name_9;
      TextView vsrMetricName9 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricName9 == null) {
        break missingId;
      }

      id = R.id.vsr_metric_name_10;
      TextView vsrMetricName10 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vsrMetricName10 == null) {
        break missingId;
      }

      id = R.id.separator_top;
      // Neither separator is cast; both are kept as plain View.
      View separatorTop = ViewBindings.findChildViewById(rootView, id);
      if (separatorTop == null) {
        break missingId;
      }

      id = R.id.separator_bottom;
      View separatorBottom = ViewBindings.findChildViewById(rootView, id);
      if (separatorBottom == null) {
        break missingId;
      }

      // root and the cast rootView are the same object, passed once as the root and once as
      // metricsItemLayout.
      return new LayoutVsrVehicleMetricsItemBinding((ConstraintLayout) rootView, bottomLayout,
          contentLayout, middleLayout, sideLayout, root, guidelineEnd, guidelineStart,
          vsrMetricIcon1, vsrMetricIcon2, vsrMetricIcon4, vsrMetricIcon5,
          vsrMetricIcon6, vsrMetricIcon7, vsrMetricIcon8, binding_vsrMetricsItem1,
          binding_vsrMetricsItem3, binding_vsrMetricsItem6, vsrMetricName1, vsrMetricName2,
          vsrMetricName3, vsrMetricName4, vsrMetricName5, vsrMetricName6, vsrMetricName7,
          vsrMetricName8, vsrMetricName9, vsrMetricName10, separatorTop, separatorBottom);
    }
    // For example, if vsr_metric_name_7 is absent, names 1 through 6 are found, id holds
    // R.id.vsr_metric_name_7 at the break, and the message ends with the resource name that
    // getResourceName returns for it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
