/*
 * Binds the RTS metric dropdown group layout: a LinearLayout root that also acts as container
 * around a title TextView. inflate creates R.layout.layout_rts_metric_dropdown_group and passes it
 * to bind. bind needs only one child lookup, rts_group_title, before building the holder.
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

public final class LayoutRtsMetricDropdownGroupBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView title;

  public LayoutRtsMetricDropdownGroupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView title) {
    this.rootView = rootView;
    this.container = container;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRtsMetricDropdownGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets parent provide layout params while inflate returns the new root;
    // attaching is done separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_rts_metric_dropdown_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRtsMetricDropdownGroupBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      // The root is cast as container instead of being looked up, so a root of another type fails
      // here with ClassCastException before the title is sought.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.rts_group_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LayoutRtsMetricDropdownGroupBinding((LinearLayout) rootView, container, title);
    }
    // With a single lookup, the only id this can ever report is rts_group_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
