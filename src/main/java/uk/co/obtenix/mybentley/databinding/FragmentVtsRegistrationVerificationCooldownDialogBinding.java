/*
 * Binds the cooldown dialog layout used during verification: a button, a LinearLayout container, a
 * JustifyTextView message, and title, info and timer texts. The root is a FrameLayout, unlike the
 * step layouts. inflate creates the tree and passes it to bind. bind finds each required child in
 * order, throws naming the first absent one, and otherwise returns a holder of final references.
 * Callers update the views through these fields, for example timerText, without further lookups.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.JustifyTextView;

public final class FragmentVtsRegistrationVerificationCooldownDialogBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final JustifyTextView messageView;

  @NonNull
  public final TextView timerText;

  @NonNull
  public final TextView titleText;

  /**
   * The constructor takes views in bind's lookup order. titleText, infoText and timerText are all
   * TextViews, so argument order must be kept exactly.
   */
  public FragmentVtsRegistrationVerificationCooldownDialogBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton button, @NonNull LinearLayout layoutContainer,
      @NonNull JustifyTextView messageView, @NonNull TextView titleText, @NonNull TextView infoText,
      @NonNull TextView timerText) {
    this.rootView = rootView;
    this.button = button;
    this.layoutContainer = layoutContainer;
    this.messageView = messageView;
    this.titleText = titleText;
    this.infoText = infoText;
    this.timerText = timerText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVtsRegistrationVerificationCooldownDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. When attachToParent is true, the root is added by
    // hand, which fails if parent is null.
    View root = inflater.inflate(R.layout.fragment_vts_registration_verification_cooldown_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVtsRegistrationVerificationCooldownDialogBinding bind(
      @NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is set before every search, so the first null leaves it naming that view. If messageView
    // is absent, for instance, id holds R.id.l7 and the three text views are never searched.
    missingId: {
      id = R.id.u;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.o4;
      LinearLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.l7;
      // The generic lookup casts to JustifyTextView, so a view of another class under this id
      // throws ClassCastException before the null check.
      JustifyTextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.j9;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.ja;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.oa;
      TextView timerText = ViewBindings.findChildViewById(rootView, id);
      if (timerText == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new FragmentVtsRegistrationVerificationCooldownDialogBinding((FrameLayout) rootView,
          button, layoutContainer, messageView, titleText, infoText, timerText);
    }
    // Converts the id left by the break into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
