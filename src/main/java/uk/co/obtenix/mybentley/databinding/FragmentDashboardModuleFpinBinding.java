/*
 * Binds a LinearLayout-rooted layout holding one JustifyTextView and four TextViews. inflate
 * builds the tree from R.layout.m, and bind finds each child by id before calling the constructor.
 * A missing child ends bind with a NullPointerException naming its id.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.JustifyTextView;

public final class FragmentDashboardModuleFpinBinding implements ViewBinding {
  /**
   * Top view; contentLayout is the same object, because bind fills it by casting the root.
   */
  public final LinearLayout rootView;

  public final JustifyTextView descriptionText;

  public final LinearLayout contentLayout;

  public final TextView labelText;

  public final TextView valueText;

  public final TextView noteText;

  public final TextView amountText;

  public FragmentDashboardModuleFpinBinding(LinearLayout rootView,
      JustifyTextView descriptionText, LinearLayout contentLayout,
      TextView labelText, TextView valueText, TextView noteText,
      TextView amountText) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.contentLayout = contentLayout;
    this.labelText = labelText;
    this.valueText = valueText;
    this.noteText = noteText;
    this.amountText = amountText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentDashboardModuleFpinBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied with addView rather than by the inflater, so bind always gets the
    // inflated root itself.
    View root = inflater.inflate(R.layout.m, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDashboardModuleFpinBinding bind(View rootView) {
    // Looks up every required child view; on the first one missing, leaves the block with its id.
    int id;
    missingId: {
      id = R.id.K3;
      // The generic lookup is assigned straight to JustifyTextView; a view under this id of
      // another type would throw ClassCastException at this assignment.
      JustifyTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // Cast rather than looked up, so it cannot trigger the break; the constructor below receives
      // the root twice.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.X9;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.sa;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.Ma;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.Na;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      return new FragmentDashboardModuleFpinBinding((LinearLayout) rootView, descriptionText,
          contentLayout, labelText, valueText, noteText, amountText);
    }
    // Reached only after a break, with id still holding the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
