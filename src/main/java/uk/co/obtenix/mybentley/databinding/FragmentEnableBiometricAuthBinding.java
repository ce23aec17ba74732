/*
 * Binds the views of R.layout.v that a screen needs: two buttons, two JustifyTextView blocks and a
 * status text on a ConstraintLayout root. inflate builds the tree and hands it to bind. bind
 * resolves the five children in order and throws on the first absent one, so construction succeeds
 * only when the whole set is present. Callers use the fields directly and getRoot to attach the
 * tree.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.JustifyTextView;

public final class FragmentEnableBiometricAuthBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * primaryButton and secondaryButton share a type and differ only by id (R.id.t and R.id.v), so
   * swapping ids in the layout would silently swap which field each button lands in.
   */
  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final JustifyTextView descriptionText;

  @NonNull
  public final JustifyTextView detailText;

  @NonNull
  public final TextView statusText;

  public FragmentEnableBiometricAuthBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton primaryButton, @NonNull MaterialButton secondaryButton,
      @NonNull JustifyTextView descriptionText, @NonNull JustifyTextView detailText,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.descriptionText = descriptionText;
    this.detailText = detailText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnableBiometricAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; addView below does it when asked, which means parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.v, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnableBiometricAuthBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Lookups run in constructor argument order, and a failed one skips every later lookup, so the
    // error reports only the first gap even if several views are missing.
    missingId: {
      id = R.id.t;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.v;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.O3;
      JustifyTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // A returned view of the wrong class would fail with ClassCastException at this assignment
      // rather than with the missing-view error.
      id = R.id.V3;
      JustifyTextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.xa;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type is found only after all five children were
      // located.
      return new FragmentEnableBiometricAuthBinding((ConstraintLayout) rootView, primaryButton,
          secondaryButton, descriptionText, detailText, statusText);
    }
    // getResourceName yields the entry name for id; for example, a miss on R.id.V3 produces the
    // message ending in that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
