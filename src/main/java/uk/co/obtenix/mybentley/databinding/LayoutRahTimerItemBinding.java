/*
 * Holds the views of a RAH timer item under a LinearLayout root: an inner LinearLayout container,
 * a MaterialSwitch toggle, and start and end time texts. inflate builds
 * R.layout.layout_rah_timer_item and hands it to bind. bind finds all four children by id in order
 * and throws naming the first missing one. Unlike the sibling bindings, whose container is a cast
 * of the root, here container is a view found by its own id lookup.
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

import com.google.android.material.materialswitch.MaterialSwitch;

import uk.co.obtenix.mybentley.R;

public final class LayoutRahTimerItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final MaterialSwitch toggle;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView endTime;

  public LayoutRahTimerItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull MaterialSwitch toggle,
      @NonNull TextView startTime, @NonNull TextView endTime) {
    this.rootView = rootView;
    this.container = container;
    this.toggle = toggle;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRahTimerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_rah_timer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRahTimerItemBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      // The container lookup comes first, so its absence is reported ahead of any missing toggle
      // or time text.
      id = R.id.rah_timer_container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.rah_timer_toggle;
      MaterialSwitch toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.rah_timer_start_time;
      TextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.rah_timer_end_time;
      TextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      // rootView is cast only now, so a root that is not a LinearLayout throws ClassCastException
      // after all four lookups succeeded.
      return new LayoutRahTimerItemBinding((LinearLayout) rootView, container, toggle, startTime,
          endTime);
    }
    // id names the lookup that failed. For example, a layout lacking only rah_timer_end_time
    // passes three checks and reports that id here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
