/*
 * Holds the views of a trip's header row in the trip list: a LinearLayout root with the trip's
 * date and the value of the selected metric. bind finds each by id and throws naming the first
 * that is missing.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

/**
 * Every field is final and set once by the constructor, and getRoot hands back the same
 * LinearLayout that rootView holds, so callers can use either.
 */
public final class LayoutRtsTripInfoGroupBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView metricValue;

  /**
   * Stores the views exactly as given, with no checks; bind is the path that verifies each one
   * exists before calling this.
   */
  public LayoutRtsTripInfoGroupBinding(@NonNull LinearLayout rootView, @NonNull TextView date, @NonNull TextView metricValue) {
    this.rootView = rootView;
    this.date = date;
    this.metricValue = metricValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRtsTripInfoGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view afterwards, so root is always the
    // layout's own LinearLayout rather than the parent; when attachToParent is true, parent must
    // not be null or addView throws.
    View root = inflater.inflate(R.layout.layout_rts_trip_info_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRtsTripInfoGroupBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block with id still holding the ID that was not found,
    // so the error below names that exact view; the date is checked first, so a layout missing
    // both views reports the date.
    missingId: {
      id = R.id.rts_trip_info_date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.rts_trip_info_metric_value;
      TextView metricValue = ViewBindings.findChildViewById(rootView, id);
      if (metricValue == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws a
      // ClassCastException here.
      return new LayoutRtsTripInfoGroupBinding((LinearLayout) rootView, date, metricValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
