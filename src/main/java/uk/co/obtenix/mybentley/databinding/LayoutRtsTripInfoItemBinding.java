/*
 * Holds the views of one metric row of a trip in the trip list: a LinearLayout root with a
 * selection indicator and the metric's title and value texts. bind finds each by id and throws
 * naming the first that is missing.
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
 * The three children and the root are final fields, fixed for the binding's lifetime; getRoot
 * returns the same LinearLayout as rootView.
 */
public final class LayoutRtsTripInfoItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View indicator;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView info;

  /**
   * Takes the views as they are, with no null or type checks; bind is the route that confirms each
   * one is present first.
   */
  public LayoutRtsTripInfoItemBinding(@NonNull LinearLayout rootView, @NonNull View indicator, @NonNull TextView title, @NonNull TextView info) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.title = title;
    this.info = info;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRtsTripInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned root is its own LinearLayout; it is then
    // added to parent only when attachToParent is true, in which case a null parent fails with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_rts_trip_info_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRtsTripInfoItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run indicator, title, then info, and the first null one jumps out of this block
    // with id left on that view's ID, so only the first missing view is reported even if several
    // are absent.
    missingId: {
      id = R.id.rts_trip_info_indicator;
      // The indicator is bound as a plain View, so any view type with this ID is accepted without
      // a cast failure.
      View indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.rts_trip_info_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.rts_trip_info_info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws a ClassCastException at this cast rather than the
      // missing-view error.
      return new LayoutRtsTripInfoItemBinding((LinearLayout) rootView, indicator, title, info);
    }
    // The numeric ID is turned into its resource name so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
