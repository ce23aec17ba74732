/*
 * Binds a ConstraintLayout-rooted layout made of three included layouts: one
 * deactivated-information layout and two dashboard buttons. inflate builds the tree from
 * R.layout.o. bind finds each include's root by id, wraps it in its own binding, and passes the
 * results to the constructor along with the root as contentLayout. A missing include ends bind
 * with a NullPointerException naming its id.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentDashboardModuleRhfBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Found under R.id.Z3, the same id that FragmentDashboardModuleRluBinding and
   * FragmentDashboardModuleVsrBinding use for this include.
   */
  public final LayoutDashboardModuleDeactivatedInformationBinding deactivatedInformation;

  /**
   * firstButton and secondButton share a binding type but come from separate ids, R.id.b4 and
   * R.id.c4; swapping them in the constructor call would compile silently.
   */
  public final LayoutDashboardButtonBinding firstButton;

  public final LayoutDashboardButtonBinding secondButton;

  public final ConstraintLayout contentLayout;

  public FragmentDashboardModuleRhfBinding(ConstraintLayout rootView,
      LayoutDashboardModuleDeactivatedInformationBinding deactivatedInformation,
      LayoutDashboardButtonBinding firstButton,
      LayoutDashboardButtonBinding secondButton,
      ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.deactivatedInformation = deactivatedInformation;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.contentLayout = contentLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentDashboardModuleRhfBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand, so bind always receives the inflated root itself.
    View root = inflater.inflate(R.layout.o, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDashboardModuleRhfBinding bind(View rootView) {
    // Looks up every required child view; on the first one missing, leaves the block with its id.
    int id;
    missingId: {
      // If the include under R.id.Z3 is missing, the break leaves id at R.id.Z3, and neither
      // button is looked up.
      id = R.id.Z3;
      View deactivatedInformation = ViewBindings.findChildViewById(rootView, id);
      if (deactivatedInformation == null) {
        break missingId;
      }
      LayoutDashboardModuleDeactivatedInformationBinding binding_deactivatedInformation = LayoutDashboardModuleDeactivatedInformationBinding.bind(deactivatedInformation);

      id = R.id.b4;
      View firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }
      LayoutDashboardButtonBinding binding_firstButton = LayoutDashboardButtonBinding.bind(firstButton);

      id = R.id.c4;
      View secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }
      LayoutDashboardButtonBinding binding_secondButton = LayoutDashboardButtonBinding.bind(secondButton);

      // Cast rather than looked up, so it cannot break out; the same object goes into both
      // rootView and contentLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      return new FragmentDashboardModuleRhfBinding((ConstraintLayout) rootView,
          binding_deactivatedInformation, binding_firstButton, binding_secondButton, contentLayout);
    }
    // Reached only after a break; converts the failed id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
