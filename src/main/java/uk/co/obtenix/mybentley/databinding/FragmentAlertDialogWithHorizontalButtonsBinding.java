/*
 * Binds a ScrollView-rooted layout holding two Material buttons in a ConstraintLayout row, two
 * separator Views, an EditText, and a RelativeLayout with two text views. inflate builds the tree
 * from R.layout.f. bind resolves nine children by ID in order and aborts at the first missing one.
 * Resource IDs are shared across the app, so constants such as R.id.p and R.id.J6 also appear in
 * other bindings that search different layouts.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentAlertDialogWithHorizontalButtonsBinding implements ViewBinding {
  /**
   * No field aliases the root, so every other field comes from a lookup. findChildViewById
   * searches beneath the ScrollView, never the ScrollView itself.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final MaterialButton positiveButton;

  @NonNull
  public final MaterialButton negativeButton;

  @NonNull
  public final ConstraintLayout buttonContainer;

  /**
   * Typed as plain View, like separator2, so these lookups accept a view of any class.
   */
  @NonNull
  public final View separator1;

  @NonNull
  public final View separator2;

  @NonNull
  public final EditText editText;

  @NonNull
  public final RelativeLayout messageContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  public FragmentAlertDialogWithHorizontalButtonsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton positiveButton, @NonNull MaterialButton negativeButton,
      @NonNull ConstraintLayout buttonContainer, @NonNull View separator1,
      @NonNull View separator2, @NonNull EditText editText,
      @NonNull RelativeLayout messageContainer, @NonNull TextView titleText,
      @NonNull TextView messageText) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.buttonContainer = buttonContainer;
    this.separator1 = separator1;
    this.separator2 = separator2;
    this.editText = editText;
    this.messageContainer = messageContainer;
    this.titleText = titleText;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlertDialogWithHorizontalButtonsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand below, so bind always receives the inflated
    // ScrollView.
    View root = inflater.inflate(R.layout.f, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlertDialogWithHorizontalButtonsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.p;
      MaterialButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.r;
      MaterialButton negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.g0;
      ConstraintLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.E0;
      View separator1 = ViewBindings.findChildViewById(rootView, id);
      if (separator1 == null) {
        break missingId;
      }

      id = R.id.G0;
      View separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.K0;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.b6;
      RelativeLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.J6;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.K6;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The root is cast only after all nine lookups succeed, so a missing child is reported
      // before a root of the wrong class.
      return new FragmentAlertDialogWithHorizontalButtonsBinding((ScrollView) rootView, positiveButton,
          negativeButton, buttonContainer, separator1, separator2, editText, messageContainer,
          titleText, messageText);
    }
    // If only the EditText is absent, id holds R.id.K0 here, and that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
