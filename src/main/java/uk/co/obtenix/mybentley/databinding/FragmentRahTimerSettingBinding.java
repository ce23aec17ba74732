/*
 * Binds the timer setting layout: a JustifyTextView description, a row LinearLayout, and label,
 * value and unit texts. The root LinearLayout is also exposed as innerLayout. inflate builds the
 * tree, and bind looks up five ids in order, throwing for the first one not found.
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
import uk.co.obtenix.mybentley.ui.JustifyTextView;

public final class FragmentRahTimerSettingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Filled from the view with id timer_description_text.
   */
  @NonNull
  public final JustifyTextView descriptionText;

  @NonNull
  public final LinearLayout rowLayout;

  /**
   * The same object as rootView; rowLayout is a separate child found by id row.
   */
  @NonNull
  public final LinearLayout innerLayout;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView unitText;

  public FragmentRahTimerSettingBinding(@NonNull LinearLayout rootView,
      @NonNull JustifyTextView descriptionText, @NonNull LinearLayout rowLayout,
      @NonNull LinearLayout innerLayout, @NonNull TextView labelText, @NonNull TextView valueText,
      @NonNull TextView unitText) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.rowLayout = rowLayout;
    this.innerLayout = innerLayout;
    this.labelText = labelText;
    this.valueText = valueText;
    this.unitText = unitText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static FragmentRahTimerSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rah_timer_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRahTimerSettingBinding bind(@NonNull View rootView) {
    // A missing required child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.timer_description_text;
      JustifyTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.row;
      LinearLayout rowLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowLayout == null) {
        break missingId;
      }

      // The root is reused as innerLayout; a root of another type throws ClassCastException here,
      // after timer_description_text and row were found.
      LinearLayout innerLayout = (LinearLayout) rootView;

      id = R.id.label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.unit_text;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      return new FragmentRahTimerSettingBinding((LinearLayout) rootView, descriptionText, rowLayout,
          innerLayout, labelText, valueText, unitText);
    }
    // Example: if value_text is absent, label_text has already been found, id holds
    // R.id.value_text, and unit_text is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
