/*
 * Holds the views of a radio button row: a LinearLayout root that also serves as container, a
 * MaterialRadioButton and a TextView label. inflate builds R.layout.layout_radio_button_row,
 * optionally adds it to parent, then calls bind. bind casts the root and looks up the button and
 * label by id. The holder is constructed only when both children exist, so its fields are never
 * null.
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

import com.google.android.material.radiobutton.MaterialRadioButton;

import uk.co.obtenix.mybentley.R;

public final class LayoutRadioButtonRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final MaterialRadioButton radioButton;

  @NonNull
  public final TextView label;

  public LayoutRadioButtonRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull MaterialRadioButton radioButton,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.container = container;
    this.radioButton = radioButton;
    this.label = label;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRadioButtonRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root the parent's layout params without
    // adding it; the addView below does that step only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_radio_button_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRadioButtonRowBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      // container is the root cast to LinearLayout, not a looked-up child, so container and
      // rootView are identical.
      LinearLayout container = (LinearLayout) rootView;

      // The radio button is looked up before the label, so if both are missing the message names
      // row_radio_button.
      id = R.id.row_radio_button;
      MaterialRadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.row_label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new LayoutRadioButtonRowBinding((LinearLayout) rootView, container, radioButton, label);
    }
    // Reached only through break, with id left at the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
