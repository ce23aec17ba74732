/*
 * Binds a ConstraintLayout-rooted layout with two included square-button layouts, a Group, an
 * ImageButton, two JustifyTextViews and three TextViews. inflate builds the tree from R.layout.n
 * and passes it to bind. bind resolves each child in order, wraps the includes in
 * LayoutSquareButtonWithNumberBinding, and builds the instance. No field here aliases the root; it
 * is reached only through rootView and getRoot. A missing child makes bind throw a
 * NullPointerException naming it.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.JustifyTextView;

public final class FragmentDashboardModulePendingValidationBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Wraps the child found under R.id.s1; secondarySquareButton wraps the one under R.id.Nb, so
   * each comes from its own id.
   */
  public final LayoutSquareButtonWithNumberBinding squareButton;

  /**
   * Found like any other child, so the Group must exist in the layout for bind to succeed.
   */
  public final Group statusGroup;

  public final ImageButton actionButton;

  public final JustifyTextView titleText;

  public final JustifyTextView bodyText;

  public final TextView labelText;

  public final TextView countText;

  public final TextView dateText;

  public final LayoutSquareButtonWithNumberBinding secondarySquareButton;

  public FragmentDashboardModulePendingValidationBinding(ConstraintLayout rootView,
      LayoutSquareButtonWithNumberBinding squareButton, Group statusGroup,
      ImageButton actionButton, JustifyTextView titleText,
      JustifyTextView bodyText, TextView labelText, TextView countText,
      TextView dateText,
      LayoutSquareButtonWithNumberBinding secondarySquareButton) {
    this.rootView = rootView;
    this.squareButton = squareButton;
    this.statusGroup = statusGroup;
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.bodyText = bodyText;
    this.labelText = labelText;
    this.countText = countText;
    this.dateText = dateText;
    this.secondarySquareButton = secondarySquareButton;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentDashboardModulePendingValidationBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does so when asked, so bind gets the same root in both
    // cases, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.n, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDashboardModulePendingValidationBinding bind(View rootView) {
    // Looks up every required child view; on the first one missing, leaves the block with its id.
    int id;
    missingId: {
      // id is updated before every lookup; if the Group under R.id.W1 is missing, the square
      // button has already been bound and the message names R.id.W1.
      id = R.id.s1;
      View squareButton = ViewBindings.findChildViewById(rootView, id);
      if (squareButton == null) {
        break missingId;
      }
      // Bound only after the null check above, so the nested bind always receives a found view.
      LayoutSquareButtonWithNumberBinding binding_squareButton = LayoutSquareButtonWithNumberBinding.bind(squareButton);

      id = R.id.W1;
      Group statusGroup = ViewBindings.findChildViewById(rootView, id);
      if (statusGroup == null) {
        break missingId;
      }

      id = R.id.f2;
      ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.L3;
      JustifyTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.M3;
      JustifyTextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.H7;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.ca;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.ta;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.Nb;
      View secondarySquareButton = ViewBindings.findChildViewById(rootView, id);
      if (secondarySquareButton == null) {
        break missingId;
      }
      LayoutSquareButtonWithNumberBinding binding_secondarySquareButton = LayoutSquareButtonWithNumberBinding.bind(secondarySquareButton);

      // The root is cast only here, after all lookups, so a root of the wrong type throws
      // ClassCastException only once every child has been found.
      return new FragmentDashboardModulePendingValidationBinding((ConstraintLayout) rootView,
          binding_squareButton, statusGroup, actionButton, titleText, bodyText, labelText,
          countText, dateText, binding_secondarySquareButton);
    }
    // Reached only through a break; getResourceName gives the full name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
