/*
 * Collects the views of R.layout.u into final typed fields on top of a ConstraintLayout root: a
 * divider, a button, a scroll view and three text views. inflate creates the tree and delegates to
 * bind. bind resolves the children in a fixed order and aborts with the resource name of the first
 * child that cannot be found. A returned instance therefore never holds a null field, and getRoot
 * is the view the caller places on screen.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentDealerBinding implements ViewBinding {
  /**
   * Also stored as contentLayout; both fields point at one object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Typed only as View, so nothing beyond base View behaviour is assumed about the divider.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView phoneText;

  public FragmentDealerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull View divider, @NonNull MaterialButton button,
      @NonNull ScrollView scrollView, @NonNull TextView nameText, @NonNull TextView addressText,
      @NonNull TextView phoneText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.button = button;
    this.scrollView = scrollView;
    this.nameText = nameText;
    this.addressText = addressText;
    this.phoneText = phoneText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDealerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can produce matching layout params; attaching is
    // left to the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.u, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDealerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Runs before any lookup, so a root that is not a ConstraintLayout throws ClassCastException
      // before any child is checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.F0;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.b5;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.e6;
      // The search covers all descendants of the root, so this ScrollView need not be a direct
      // child, and the text views found later may lie inside it.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.B9;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.Z9;
      TextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.wa;
      TextView phoneText = ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      return new FragmentDealerBinding((ConstraintLayout) rootView, contentLayout, divider, button,
          scrollView, nameText, addressText, phoneText);
    }
    // For example, if every view up to R.id.B9 is found but R.id.Z9 is not, id equals R.id.Z9 here
    // and R.id.wa is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
