/*
 * Binds the phone-number registration layout to typed references for its button, title, hint,
 * error and footer texts, phone input and content container, so callers avoid repeated lookups.
 * inflate builds the view tree and hands it straight to bind. bind resolves every required child,
 * fails fast on the first absent one, and returns one holder whose final fields are set once in
 * the constructor. bind can also be called alone on a tree inflated elsewhere. getRoot returns the
 * top LinearLayout, which is what a screen attaches.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentVtsRegistrationPhoneBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final EditText phoneInput;

  @NonNull
  public final TextView titleText;

  /**
   * Parameters follow the order in which bind looks the views up, not field order. Four of them
   * are TextViews, so swapping two arguments still compiles but wires the wrong view to a field.
   */
  public FragmentVtsRegistrationPhoneBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton button, @NonNull TextView titleText, @NonNull EditText phoneInput,
      @NonNull LinearLayout contentLayout, @NonNull TextView hintText, @NonNull TextView errorText,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.button = button;
    this.contentLayout = contentLayout;
    this.errorText = errorText;
    this.footerText = footerText;
    this.hintText = hintText;
    this.phoneInput = phoneInput;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVtsRegistrationPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater use parent to build the root's layout
    // params without adding it. Attaching is done by hand below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_vts_registration_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVtsRegistrationPhoneBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each step stores its id before searching, so a break leaves id naming exactly the absent
    // view. For example, if the button is found but the title is not, id holds R.id.g1 and the
    // later views are never searched.
    missingId: {
      id = R.id.U;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.g1;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.h1;
      EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.Y4;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.db;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.eb;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.fb;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type ends in
      // ClassCastException rather than the missing-view error.
      return new FragmentVtsRegistrationPhoneBinding((LinearLayout) rootView, button, titleText,
          phoneInput, contentLayout, hintText, errorText, footerText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name so
    // the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
