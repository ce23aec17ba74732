/*
 * Binds fragment_rpc_timer_setting: a ScrollView root with a ConstraintLayout and three text views
 * for label, value and unit. bind resolves the children in order and throws a NullPointerException
 * naming the first one missing. The root is cast directly and also stored as scroll.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentRpcTimerSettingBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView value;

  @NonNull
  public final TextView unit;

  /**
   * Stores the views unchecked; bind is the path that ensures each one was found.
   */
  public FragmentRpcTimerSettingBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout layout, @NonNull ScrollView scroll, @NonNull TextView label,
      @NonNull TextView value, @NonNull TextView unit) {
    this.rootView = rootView;
    this.layout = layout;
    this.scroll = scroll;
    this.label = label;
    this.value = value;
    this.unit = unit;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRpcTimerSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated ScrollView rather than parent. Adding to parent is done by hand, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_rpc_timer_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRpcTimerSettingBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.timer_setting_layout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      // This is the same object as rootView. The cast runs only after timer_setting_layout was
      // found, so a missing layout is reported before a wrong root type.
      ScrollView scroll = (ScrollView) rootView;

      id = R.id.timer_setting_label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.timer_setting_value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      id = R.id.timer_setting_unit;
      TextView unit = ViewBindings.findChildViewById(rootView, id);
      if (unit == null) {
        break missingId;
      }

      return new FragmentRpcTimerSettingBinding((ScrollView) rootView, layout, scroll, label,
          value, unit);
    }
    // id holds the lookup that broke out. For example, it names timer_setting_unit when the first
    // three lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
