/*
 * Binds the verification-success layout: a button, an icon, and title, message and footer texts.
 * inflate builds the tree and delegates to bind. bind checks each required child in a fixed order
 * and throws on the first one absent, so a returned holder always has every field set. getRoot
 * gives the LinearLayout root to attach.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentVtsRegistrationVerificationSuccessBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  /**
   * Argument order follows bind's lookups. titleText, messageText and footerText share a type, so
   * their order is not checked by the compiler.
   */
  public FragmentVtsRegistrationVerificationSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton button, @NonNull ImageView iconView, @NonNull TextView titleText,
      @NonNull TextView messageText, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.button = button;
    this.iconView = iconView;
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
  public static FragmentVtsRegistrationVerificationSuccessBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to parent only on request. That path needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_vts_registration_verification_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVtsRegistrationVerificationSuccessBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The break leaves id on the first absent view. For example, a missing icon yields R.id.s3 and
    // skips the three text lookups.
    missingId: {
      id = R.id.a0;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.s3;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.qb;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.rb;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.sb;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Reached only when all five views were found; the root must be a LinearLayout.
      return new FragmentVtsRegistrationVerificationSuccessBinding((LinearLayout) rootView, button,
          iconView, titleText, messageText, footerText);
    }
    // Names the missing view's resource in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
