/*
 * Holds typed references to the views of one cell of the vehicle status grid: icon, name, value
 * and a warning mark. inflate builds the tree from R.layout.layout_vsr_metrics_item and passes it
 * to bind, which looks up each required child by ID and fails with a NullPointerException that
 * names the first missing one.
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
 * Instances come only from bind, which passes the root view for both rootView and
 * constraintLayoutVsrMetricsItem.
 */
public final class LayoutVsrMetricsItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, exposed under a second name.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutVsrMetricsItem;

  @NonNull
  public final ImageView iconIv;

  @NonNull
  public final TextView nameTv;

  /**
   * This field holds the view with ID vsr_metrics_item_action.
   */
  @NonNull
  public final TextView actionTv;

  /**
   * The warning view must exist in the layout even when a cell shows no warning. bind checks only
   * that the view is present, not whether it is visible.
   */
  @NonNull
  public final ImageView imageViewWarningVsrMetricsItem;

  private LayoutVsrMetricsItemBinding(@NonNull ConstraintLayout rootView, @NonNull
      ConstraintLayout constraintLayoutVsrMetricsItem, @NonNull ImageView iconIv, @NonNull
      TextView nameTv, @NonNull TextView actionTv, @NonNull ImageView
      imageViewWarningVsrMetricsItem) {
    this.rootView = rootView;
    this.constraintLayoutVsrMetricsItem = constraintLayoutVsrMetricsItem;
    this.iconIv = iconIv;
    this.nameTv = nameTv;
    this.actionTv = actionTv;
    this.imageViewWarningVsrMetricsItem = imageViewWarningVsrMetricsItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the inflated root, which holds all four looked-up children.
    return rootView;
  }

  @NonNull
  public static LayoutVsrMetricsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVsrMetricsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added by hand, so attachToParent set to true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_vsr_metrics_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVsrMetricsItemBinding bind(@NonNull View rootView) {
    // id keeps the ID of the current lookup, so the throw after the block names the first missing
    // view in the order icon, name, action, warning.
    int id;
    missingId: {
      id = R.id.vsr_metrics_item_icon;
      // The search covers the children of rootView. If only vsr_metrics_item_name is absent, the
      // block breaks there and the message names that ID.
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.vsr_metrics_item_name;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.vsr_metrics_item_action;
      TextView actionTv = ViewBindings.findChildViewById(rootView, id);
      if (actionTv == null) {
        break missingId;
      }

      id = R.id.vsr_metrics_item_warning;
      // The warning is the last required child. Passing this check means all four children were
      // found.
      ImageView imageViewWarningVsrMetricsItem = ViewBindings.findChildViewById(rootView, id);
      if (imageViewWarningVsrMetricsItem == null) {
        break missingId;
      }

      // The root is cast once for each of the two root fields. A root that is not a
      // ConstraintLayout fails with a ClassCastException after all the lookups.
      return new LayoutVsrMetricsItemBinding((ConstraintLayout) rootView,
          (ConstraintLayout) rootView, iconIv, nameTv, actionTv,
          imageViewWarningVsrMetricsItem);
    }
    // The int ID becomes its package:id/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
