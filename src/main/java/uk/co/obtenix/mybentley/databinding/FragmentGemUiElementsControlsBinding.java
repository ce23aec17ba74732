/*
 * Binds two radio buttons inside R.layout.A, whose root is a ScrollView. inflate creates the tree
 * and passes it to bind, which finds both by id or throws naming the first absent one. getRoot
 * returns the ScrollView for attaching.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentGemUiElementsControlsBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final RadioButton radioButton;

  /**
   * AppCompatRadioButton extends RadioButton, so the view with R.id.r1 must be that subclass,
   * while the view with R.id.q1 may be any RadioButton.
   */
  @NonNull
  public final AppCompatRadioButton compatRadioButton;

  public FragmentGemUiElementsControlsBinding(@NonNull ScrollView rootView,
      @NonNull RadioButton radioButton, @NonNull AppCompatRadioButton compatRadioButton) {
    this.rootView = rootView;
    this.radioButton = radioButton;
    this.compatRadioButton = compatRadioButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGemUiElementsControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens through addView and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.A, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGemUiElementsControlsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.q1;
      // If this lookup fails, the break leaves id at R.id.q1 and the R.id.r1 lookup never runs.
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.r1;
      AppCompatRadioButton compatRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (compatRadioButton == null) {
        break missingId;
      }

      // The root is cast after both lookups, so a root that is not a ScrollView fails here with
      // ClassCastException.
      return new FragmentGemUiElementsControlsBinding((ScrollView) rootView, radioButton,
          compatRadioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
