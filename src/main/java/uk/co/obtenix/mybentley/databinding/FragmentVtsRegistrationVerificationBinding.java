/*
 * Binds the verification-code registration layout to typed references: a main button, a resend
 * button, a code input, and title, message and footer texts. inflate builds the tree and calls
 * bind. bind collects each required child in order and throws with the id of the first one absent.
 * The result holds final references that stay fixed for the binding's lifetime. getRoot returns
 * the LinearLayout root.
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

public final class FragmentVtsRegistrationVerificationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final MaterialButton resendButton;

  @NonNull
  public final TextView titleText;

  /**
   * Parameters follow bind's lookup order. button and resendButton are both MaterialButtons, and
   * the three TextViews share a type too, so swapped arguments would compile but misroute clicks
   * or text.
   */
  public FragmentVtsRegistrationVerificationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton button, @NonNull MaterialButton resendButton,
      @NonNull EditText codeInput, @NonNull TextView titleText, @NonNull TextView messageText,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.button = button;
    this.resendButton = resendButton;
    this.codeInput = codeInput;
    this.titleText = titleText;
    this.messageText = messageText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVtsRegistrationVerificationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent used only for layout params. Attaching happens
    // below when requested, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_vts_registration_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVtsRegistrationVerificationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each id is stored before its lookup, so a break carries the first absent view's id. For
    // example, a missing resend button stops binding with R.id.Z, and the code input is never
    // searched.
    missingId: {
      id = R.id.Y;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.Z;
      MaterialButton resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = R.id.m1;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.ob;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.pb;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.tb;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // All six children were found; the cast requires the root to be a LinearLayout.
      return new FragmentVtsRegistrationVerificationBinding((LinearLayout) rootView, button,
          resendButton, codeInput, titleText, messageText, footerText);
    }
    // Only a break reaches this point, and the message names the absent view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
