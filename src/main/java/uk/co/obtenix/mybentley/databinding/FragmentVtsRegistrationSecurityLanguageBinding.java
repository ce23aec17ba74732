/*
 * Gives typed access to the security-language registration layout: a button, a language input, and
 * title, subtitle and footer texts. inflate creates the tree from its layout resource and
 * delegates to bind. bind checks that every required child is present and packs them into one
 * holder with final fields. If any child is absent, bind throws naming that child, so a partially
 * bound holder never exists. The root here is a ConstraintLayout, which getRoot returns for
 * attaching.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentVtsRegistrationSecurityLanguageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final EditText languageInput;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * The argument order matches bind's lookup order. titleText, subtitleText and footerText share a
   * type, so a reordering mistake would not be caught by the compiler.
   */
  public FragmentVtsRegistrationSecurityLanguageBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button, @NonNull EditText languageInput,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.button = button;
    this.footerText = footerText;
    this.languageInput = languageInput;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVtsRegistrationSecurityLanguageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached, and adding to parent happens only when asked. With
    // attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_vts_registration_security_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVtsRegistrationSecurityLanguageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The labelled block replaces nested ifs: the first absent view breaks out with its id kept,
    // and later lookups are skipped.
    missingId: {
      id = R.id.V;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.i1;
      EditText languageInput = ViewBindings.findChildViewById(rootView, id);
      if (languageInput == null) {
        break missingId;
      }

      id = R.id.gb;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.hb;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.ib;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The root is cast to ConstraintLayout, so a
      // different root type throws ClassCastException here.
      return new FragmentVtsRegistrationSecurityLanguageBinding((ConstraintLayout) rootView, button,
          languageInput, titleText, subtitleText, footerText);
    }
    // Turns the id left by the break into a readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
