/*
 * Binds a ConstraintLayout-rooted layout holding an ImageView, a TextView and three included
 * layouts: a deactivated-information layout and two dashboard buttons. inflate builds the tree
 * from R.layout.p and hands it to bind. bind resolves children in order, wraps each include in its
 * own binding, and passes the root as both rootView and contentLayout. A missing child stops bind
 * with a NullPointerException naming it.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentDashboardModuleRluBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final ConstraintLayout contentLayout;

  public final ImageView iconImage;

  public final LayoutDashboardModuleDeactivatedInformationBinding deactivatedInformation;

  public final LayoutDashboardButtonBinding firstButton;

  public final LayoutDashboardButtonBinding secondButton;

  public final TextView labelText;

  public FragmentDashboardModuleRluBinding(ConstraintLayout rootView,
      ConstraintLayout contentLayout, ImageView iconImage,
      LayoutDashboardModuleDeactivatedInformationBinding deactivatedInformation,
      LayoutDashboardButtonBinding firstButton,
      LayoutDashboardButtonBinding secondButton, TextView labelText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.iconImage = iconImage;
    this.deactivatedInformation = deactivatedInformation;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.labelText = labelText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentDashboardModuleRluBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView rather than by the inflater, so bind always gets the
    // inflated root; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDashboardModuleRluBinding bind(View rootView) {
    // Looks up every required child view; on the first one missing, leaves the block with its id.
    int id;
    missingId: {
      // The root is cast before any id is set, so a non-ConstraintLayout root throws
      // ClassCastException here; the missing-view path covers only the lookups below.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.j3;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // R.id.Z3 is the same include id used in FragmentDashboardModuleRhfBinding and
      // FragmentDashboardModuleVsrBinding; the buttons here use R.id.e4 and R.id.k4 instead of the
      // ids used there.
      id = R.id.Z3;
      View deactivatedInformation = ViewBindings.findChildViewById(rootView, id);
      if (deactivatedInformation == null) {
        break missingId;
      }
      LayoutDashboardModuleDeactivatedInformationBinding binding_deactivatedInformation = LayoutDashboardModuleDeactivatedInformationBinding.bind(deactivatedInformation);

      id = R.id.e4;
      View firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }
      // Reached only once the button view was found, so the nested bind never receives null.
      LayoutDashboardButtonBinding binding_firstButton = LayoutDashboardButtonBinding.bind(firstButton);

      id = R.id.k4;
      View secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }
      LayoutDashboardButtonBinding binding_secondButton = LayoutDashboardButtonBinding.bind(secondButton);

      // Last lookup; if only this TextView is missing, all three includes are already bound and
      // the message names R.id.N9.
      id = R.id.N9;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new FragmentDashboardModuleRluBinding((ConstraintLayout) rootView, contentLayout,
          iconImage, binding_deactivatedInformation, binding_firstButton, binding_secondButton,
          labelText);
    }
    // Reached only through a break, with id holding the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
