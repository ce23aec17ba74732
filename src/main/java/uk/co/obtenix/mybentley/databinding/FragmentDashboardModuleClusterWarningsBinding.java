/*
 * Binds a layout whose root is a LinearLayout to direct view references, with no nested bindings.
 * inflate builds the tree from R.layout.l and passes it to bind, which resolves each required
 * child by id in a fixed order before calling the constructor. If any lookup returns null, bind
 * throws a NullPointerException naming that view's resource, and no instance is created.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentDashboardModuleClusterWarningsBinding implements ViewBinding {
  /**
   * Top view; warningsList holds this same object, because bind fills that field by casting the
   * root instead of looking it up.
   */
  public final LinearLayout rootView;

  public final ConstraintLayout contentLayout;

  public final FrameLayout frameLayout;

  public final ImageView warningIcon;

  public final ImageView statusIcon;

  public final LinearLayout warningsList;

  public final LinearLayout footerLayout;

  public final ProgressBar loadingBar;

  public final TextView titleText;

  public final TextView messageText;

  public FragmentDashboardModuleClusterWarningsBinding(LinearLayout rootView,
      ConstraintLayout contentLayout, FrameLayout frameLayout,
      ImageView warningIcon, ImageView statusIcon,
      LinearLayout warningsList, LinearLayout footerLayout,
      ProgressBar loadingBar, TextView titleText,
      TextView messageText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.frameLayout = frameLayout;
    this.warningIcon = warningIcon;
    this.statusIcon = statusIcon;
    this.warningsList = warningsList;
    this.footerLayout = footerLayout;
    this.loadingBar = loadingBar;
    this.titleText = titleText;
    this.messageText = messageText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentDashboardModuleClusterWarningsBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated detached and then added by hand, so bind sees the same root whether or not it is
    // attached; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.l, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDashboardModuleClusterWarningsBinding bind(View rootView) {
    // Looks up every required child view; on the first one missing, leaves the block with its id.
    int id;
    missingId: {
      // Each id assignment comes before its lookup, so a break leaves id on the view that was
      // missing; if R.id.a3 is absent, contentLayout and frameLayout are found and the message
      // names R.id.a3.
      id = R.id.h0;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.A1;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.a3;
      ImageView warningIcon = ViewBindings.findChildViewById(rootView, id);
      if (warningIcon == null) {
        break missingId;
      }

      id = R.id.t3;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      // No lookup here, so this step cannot break out; a root of another type throws
      // ClassCastException before the later lookups run.
      LinearLayout warningsList = (LinearLayout) rootView;

      id = R.id.B4;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.w5;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.W9;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.ra;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new FragmentDashboardModuleClusterWarningsBinding((LinearLayout) rootView,
          contentLayout, frameLayout, warningIcon, statusIcon, warningsList, footerLayout,
          loadingBar, titleText, messageText);
    }
    // Reached only through a break; converts the stored id to its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
