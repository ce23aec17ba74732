/*
 * Binds the layout fragment_language_picker to its ConstraintLayout root and the MaterialButton
 * inside it. inflate passes the inflated root to bind, which finds the button or throws with its
 * resource name.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentLanguagePickerBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final MaterialButton button;

  public FragmentLanguagePickerBinding(ConstraintLayout rootView,
      MaterialButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentLanguagePickerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout root, so addView below attaches it by hand
    // only when asked.
    View root = inflater.inflate(R.layout.fragment_language_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentLanguagePickerBinding bind(View rootView) {
    // The first required child view that is missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.language_picker_button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after the button was found, so a wrong root type
      // shows up as ClassCastException.
      return new FragmentLanguagePickerBinding((ConstraintLayout) rootView, button);
    }
    // getResourceName turns the int id into a name of the form package:id/entry, so the message
    // ends in id/language_picker_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
