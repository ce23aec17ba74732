/*
 * Gives typed access to a ConstraintLayout-rooted layout with thirteen required children: labels,
 * an EditText, an image, a Material button and card, a ScrollView and two UnderlineTextViews.
 * inflate builds the tree from R.layout.d. bind resolves each child by ID in declaration order and
 * fails on the first one it cannot find. All fields are final and set once in the constructor, so
 * the holder only carries references and changes nothing in the views.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.UnderlineTextView;

public final class FragmentAddVehicleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final UnderlineTextView titleText;

  @NonNull
  public final ConstraintLayout formContainer;

  @NonNull
  public final EditText plateEditText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView makeLabel;

  @NonNull
  public final TextView modelLabel;

  @NonNull
  public final TextView yearLabel;

  @NonNull
  public final TextView colourLabel;

  @NonNull
  public final TextView fuelLabel;

  @NonNull
  public final UnderlineTextView noteText;

  /**
   * Only stores the arguments. The path through bind is what ensures every argument was actually
   * found in the tree.
   */
  public FragmentAddVehicleBinding(@NonNull ConstraintLayout rootView,
      @NonNull UnderlineTextView titleText, @NonNull ConstraintLayout formContainer,
      @NonNull EditText plateEditText, @NonNull ImageView iconImage,
      @NonNull MaterialButton saveButton, @NonNull MaterialCardView cardView,
      @NonNull ScrollView scrollView, @NonNull TextView makeLabel, @NonNull TextView modelLabel,
      @NonNull TextView yearLabel, @NonNull TextView colourLabel, @NonNull TextView fuelLabel,
      @NonNull UnderlineTextView noteText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.formContainer = formContainer;
    this.plateEditText = plateEditText;
    this.iconImage = iconImage;
    this.saveButton = saveButton;
    this.cardView = cardView;
    this.scrollView = scrollView;
    this.makeLabel = makeLabel;
    this.modelLabel = modelLabel;
    this.yearLabel = yearLabel;
    this.colourLabel = colourLabel;
    this.fuelLabel = fuelLabel;
    this.noteText = noteText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the root can get layout params suited to it, but attaches on the next lines
    // so that bind receives the inflated root.
    View root = inflater.inflate(R.layout.d, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddVehicleBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, and the first null leaves id at that ID. For example, if
      // titleText is found but formContainer is not, the error names R.id.f0.
      id = R.id.Q;
      UnderlineTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.f0;
      ConstraintLayout formContainer = ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = R.id.V0;
      // The generic result is cast to the declared type on assignment. A view with this ID but a
      // different class throws ClassCastException instead of taking the missing-ID path.
      EditText plateEditText = ViewBindings.findChildViewById(rootView, id);
      if (plateEditText == null) {
        break missingId;
      }

      id = R.id.p3;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.a5;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.d5;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.d6;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.v7;
      TextView makeLabel = ViewBindings.findChildViewById(rootView, id);
      if (makeLabel == null) {
        break missingId;
      }

      id = R.id.x9;
      TextView modelLabel = ViewBindings.findChildViewById(rootView, id);
      if (modelLabel == null) {
        break missingId;
      }

      id = R.id.y9;
      TextView yearLabel = ViewBindings.findChildViewById(rootView, id);
      if (yearLabel == null) {
        break missingId;
      }

      id = R.id.U9;
      TextView colourLabel = ViewBindings.findChildViewById(rootView, id);
      if (colourLabel == null) {
        break missingId;
      }

      id = R.id.ma;
      TextView fuelLabel = ViewBindings.findChildViewById(rootView, id);
      if (fuelLabel == null) {
        break missingId;
      }

      id = R.id.Pb;
      UnderlineTextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported before
      // any ClassCastException on the root.
      return new FragmentAddVehicleBinding((ConstraintLayout) rootView, titleText, formContainer,
          plateEditText, iconImage, saveButton, cardView, scrollView, makeLabel, modelLabel,
          yearLabel, colourLabel, fuelLabel, noteText);
    }
    // getResourceName gives the package-qualified name, in the form package:id/entry, which
    // becomes the end of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
