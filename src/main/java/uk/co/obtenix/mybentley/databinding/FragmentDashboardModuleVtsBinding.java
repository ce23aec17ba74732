/*
 * Holds typed references to the views of one inflated layout so callers can reach them without
 * repeated lookups. inflate turns R.layout.r into a view tree and always passes it to bind. bind
 * finds each required child by id, stops at the first one that is absent, and otherwise builds the
 * holder. getRoot hands back the top view for the caller to attach or return. Every field is set
 * once in the constructor and never changes.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.JustifyTextView;

public final class FragmentDashboardModuleVtsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final JustifyTextView description;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  public FragmentDashboardModuleVtsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button, @NonNull ConstraintLayout contentLayout,
      @NonNull JustifyTextView description, @NonNull TextView titleText,
      @NonNull TextView valueText) {
    this.rootView = rootView;
    this.button = button;
    this.contentLayout = contentLayout;
    this.description = description;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardModuleVtsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent with attach set to false lets the inflater build layout params from it
    // without adding the view; the add happens only on request below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.r, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardModuleVtsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.n;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // No lookup here: the root cast to ConstraintLayout fills contentLayout, so a root of
      // another type throws ClassCastException instead of the missing-view error.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.N3;
      JustifyTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.Y9;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.va;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      return new FragmentDashboardModuleVtsBinding((ConstraintLayout) rootView, button,
          contentLayout, description, titleText, valueText);
    }
    // Reached only through a break, so id still holds the last id assigned; for example, a null
    // from the R.id.Y9 lookup leaves id equal to R.id.Y9, and that resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
