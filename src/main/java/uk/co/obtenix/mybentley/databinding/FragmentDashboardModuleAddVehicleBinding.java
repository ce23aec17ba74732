/*
 * Binds a layout whose root is a ConstraintLayout to typed fields. inflate builds the view tree
 * from R.layout.k and hands it to bind, which looks up each required child by id in a fixed order.
 * bind wraps the two included square-button layouts in their own bindings and passes everything to
 * the constructor. Callers then reach views through the public final fields, and getRoot returns
 * the top view. A missing child ends bind with a NullPointerException naming that id, so the
 * layout and this class must change together.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentDashboardModuleAddVehicleBinding implements ViewBinding {
  /**
   * Top view of the inflated tree; contentLayout holds this same object, because bind passes the
   * cast root for both.
   */
  public final ConstraintLayout rootView;

  public final MaterialButton actionButton;

  /**
   * Binding of an included layout, made by the nested bind over the child found under R.id.p1;
   * secondSquareButton is built the same way from R.id.i6.
   */
  public final LayoutSquareButtonWithNumberBinding firstSquareButton;

  public final Guideline startGuideline;

  public final Guideline endGuideline;

  public final ImageButton closeButton;

  public final ConstraintLayout contentLayout;

  public final LayoutSquareButtonWithNumberBinding secondSquareButton;

  public final TextView headingText;

  public final TextView detailText;

  public final TextView summaryText;

  public final TextView footerText;

  public final TextView hintText;

  public FragmentDashboardModuleAddVehicleBinding(ConstraintLayout rootView,
      MaterialButton actionButton,
      LayoutSquareButtonWithNumberBinding firstSquareButton,
      Guideline startGuideline, Guideline endGuideline,
      ImageButton closeButton, ConstraintLayout contentLayout,
      LayoutSquareButtonWithNumberBinding secondSquareButton,
      TextView headingText, TextView detailText, TextView summaryText,
      TextView footerText, TextView hintText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.firstSquareButton = firstSquareButton;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.closeButton = closeButton;
    this.contentLayout = contentLayout;
    this.secondSquareButton = secondSquareButton;
    this.headingText = headingText;
    this.detailText = detailText;
    this.summaryText = summaryText;
    this.footerText = footerText;
    this.hintText = hintText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentDashboardModuleAddVehicleBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the view is added by hand below, so bind gets
    // the inflated root itself either way; with attachToParent true, a null parent fails at
    // addView with a NullPointerException.
    View root = inflater.inflate(R.layout.k, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDashboardModuleAddVehicleBinding bind(View rootView) {
    // Looks up every required child view; on the first one missing, leaves the block with its id.
    int id;
    missingId: {
      // id is set before every lookup, so after a break it still holds the id that failed; if
      // R.id.X1 is absent, the first two lookups succeed and the message names R.id.X1.
      id = R.id.o;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.p1;
      View firstSquareButton = ViewBindings.findChildViewById(rootView, id);
      if (firstSquareButton == null) {
        break missingId;
      }
      // The nested bind runs only after the null check above, so it always receives a found view.
      LayoutSquareButtonWithNumberBinding binding_firstSquareButton = LayoutSquareButtonWithNumberBinding.bind(firstSquareButton);

      id = R.id.X1;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.Z1;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.e2;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Filled by casting the root rather than by a lookup, so this step cannot break out; a root
      // of another type throws ClassCastException here instead of the missing-view error.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.i6;
      View secondSquareButton = ViewBindings.findChildViewById(rootView, id);
      if (secondSquareButton == null) {
        break missingId;
      }
      LayoutSquareButtonWithNumberBinding binding_secondSquareButton = LayoutSquareButtonWithNumberBinding.bind(secondSquareButton);

      id = R.id.n7;
      TextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = R.id.o7;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.E7;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.C9;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.qa;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      return new FragmentDashboardModuleAddVehicleBinding((ConstraintLayout) rootView, actionButton,
          binding_firstSquareButton, startGuideline, endGuideline, closeButton, contentLayout,
          binding_secondSquareButton, headingText, detailText, summaryText, footerText, hintText);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name so the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
