/*
 * Binds the vehicle registration layout: a button, two DropDownSpinner widgets, registration and
 * colour inputs, an icon and a hint text. inflate produces the view tree and passes it to bind.
 * bind looks up the seven required children in a fixed order and throws on the first missing one.
 * On success it returns a holder whose final fields reference those views for the life of the
 * binding. Because the lookup is generic, each view must also be of the declared class, or the
 * assignment fails. getRoot returns the LinearLayout root.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.DropDownSpinner;

public final class FragmentVtsRegistrationVehicleBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final EditText colourInput;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final DropDownSpinner makeSpinner;

  @NonNull
  public final DropDownSpinner modelSpinner;

  @NonNull
  public final EditText registrationInput;

  /**
   * Argument order follows bind's lookups. makeSpinner and modelSpinner, and likewise
   * registrationInput and colourInput, share a type each, so swapping them would silently cross
   * the references.
   */
  public FragmentVtsRegistrationVehicleBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton button, @NonNull DropDownSpinner makeSpinner,
      @NonNull DropDownSpinner modelSpinner, @NonNull EditText registrationInput,
      @NonNull EditText colourInput, @NonNull ImageView iconView, @NonNull TextView hintText) {
    this.rootView = rootView;
    this.button = button;
    this.makeSpinner = makeSpinner;
    this.modelSpinner = modelSpinner;
    this.registrationInput = registrationInput;
    this.colourInput = colourInput;
    this.iconView = iconView;
    this.hintText = hintText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVtsRegistrationVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly. The root is added to parent afterwards only if
    // attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_vts_registration_vehicle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVtsRegistrationVehicleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in a fixed order, with id updated before each one. The first null breaks out
    // with that id intact; for example, an absent model spinner leaves id equal to R.id.J0.
    missingId: {
      id = R.id.y;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.I0;
      // DropDownSpinner is inferred as the generic target type. A view of any other class under
      // this id throws ClassCastException at this assignment rather than reaching the null check.
      DropDownSpinner makeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (makeSpinner == null) {
        break missingId;
      }

      id = R.id.J0;
      DropDownSpinner modelSpinner = ViewBindings.findChildViewById(rootView, id);
      if (modelSpinner == null) {
        break missingId;
      }

      id = R.id.k1;
      EditText registrationInput = ViewBindings.findChildViewById(rootView, id);
      if (registrationInput == null) {
        break missingId;
      }

      id = R.id.l1;
      EditText colourInput = ViewBindings.findChildViewById(rootView, id);
      if (colourInput == null) {
        break missingId;
      }

      id = R.id.r3;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.ub;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // Reached only with all seven views found. The LinearLayout cast fails if the layout root is
      // another type.
      return new FragmentVtsRegistrationVehicleBinding((LinearLayout) rootView, button, makeSpinner,
          modelSpinner, registrationInput, colourInput, iconView, hintText);
    }
    // Resolves the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
