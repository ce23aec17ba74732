/*
 * Wraps the graph label layout, whose root is a single TextView. inflate creates it from
 * R.layout.layout_graph_label, and bind does no ID lookups at all.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import uk.co.obtenix.mybentley.R;

public final class LayoutGraphLabelBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView yLabel;

  public LayoutGraphLabelBinding(@NonNull TextView rootView, @NonNull TextView yLabel) {
    this.rootView = rootView;
    this.yLabel = yLabel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGraphLabelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_graph_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGraphLabelBinding bind(@NonNull View rootView) {
    // No lookup here dereferences the argument, so without this check a null would pass both casts
    // and be stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // yLabel and rootView are the same TextView. A root of any other type throws
    // ClassCastException.
    return new LayoutGraphLabelBinding((TextView) rootView, (TextView) rootView);
  }
}
