/*
 * Holds typed references to the views of the empty filler cell of the vehicle status grid. inflate
 * builds the tree from R.layout.layout_vsr_metrics_item_empty and passes it to bind, which looks
 * up each required child by ID and fails with a NullPointerException that names the first missing
 * one.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.obtenix.mybentley.R;

public final class LayoutVsrMetricsItemEmptyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayoutVsrMetricsItemEmpty;

  private LayoutVsrMetricsItemEmptyBinding(@NonNull LinearLayout rootView, @NonNull
      LinearLayout linearLayoutVsrMetricsItemEmpty) {
    this.rootView = rootView;
    this.linearLayoutVsrMetricsItemEmpty = linearLayoutVsrMetricsItemEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVsrMetricsItemEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVsrMetricsItemEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_vsr_metrics_item_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVsrMetricsItemEmptyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new LayoutVsrMetricsItemEmptyBinding((LinearLayout) rootView, (LinearLayout) rootView);
  }
}
