/*
 * Binds the three required children of R.layout.s to final fields over a ConstraintLayout root.
 * inflate builds the tree and always routes it through bind. bind checks the button, body and
 * status views in that order and throws on the first one not found. Callers then use getRoot to
 * place the tree.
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

public final class FragmentDashboardModuleVtsTriggeredBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final JustifyTextView bodyText;

  @NonNull
  public final TextView statusText;

  public FragmentDashboardModuleVtsTriggeredBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button, @NonNull JustifyTextView bodyText,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.button = button;
    this.bodyText = bodyText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardModuleVtsTriggeredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here and the view is added afterwards, so a null
    // parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.s, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardModuleVtsTriggeredBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each step sets id before its lookup, so any break leaves id naming the lookup that failed.
    missingId: {
      id = R.id.s;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.m7;
      JustifyTextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.ua;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root is cast only after all three children are found; a root that is not a
      // ConstraintLayout gets this far and then throws ClassCastException.
      return new FragmentDashboardModuleVtsTriggeredBinding((ConstraintLayout) rootView, button,
          bodyText, statusText);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; for
    // example, a null from the R.id.m7 lookup reports that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
