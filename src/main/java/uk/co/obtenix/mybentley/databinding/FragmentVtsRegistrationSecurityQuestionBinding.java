/*
 * Binds the security-question registration layout, which holds a button, an answer input, a
 * RecyclerView of questions, and hint and footer texts. inflate and bind work as a pair: the first
 * builds the tree, the second finds each required child and returns a holder of final references.
 * A missing child stops binding at once with a NullPointerException that names it. questionList is
 * only referenced here, and its adapter must be supplied by the caller. getRoot exposes the
 * LinearLayout root.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentVtsRegistrationSecurityQuestionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText answerInput;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final RecyclerView questionList;

  /**
   * Parameter order mirrors the lookup sequence in bind. hintText and footerText are both
   * TextViews and could be swapped without a compile error.
   */
  public FragmentVtsRegistrationSecurityQuestionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton button, @NonNull EditText answerInput,
      @NonNull RecyclerView questionList, @NonNull TextView hintText,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.button = button;
    this.answerInput = answerInput;
    this.questionList = questionList;
    this.hintText = hintText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVtsRegistrationSecurityQuestionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params during inflation. Adding to it is a separate step and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_vts_registration_security_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVtsRegistrationSecurityQuestionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is reassigned before every lookup, so after a break it names the first absent view. If
    // questionList is absent, for instance, hintText and footerText are never searched.
    missingId: {
      id = R.id.W;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.j1;
      EditText answerInput = ViewBindings.findChildViewById(rootView, id);
      if (answerInput == null) {
        break missingId;
      }

      id = R.id.Y5;
      // The generic lookup casts to the declared type, so a view of another class under this id
      // throws ClassCastException instead of returning null.
      RecyclerView questionList = ViewBindings.findChildViewById(rootView, id);
      if (questionList == null) {
        break missingId;
      }

      id = R.id.jb;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.kb;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // This cast requires the inflated root to be a LinearLayout.
      return new FragmentVtsRegistrationSecurityQuestionBinding((LinearLayout) rootView, button,
          answerInput, questionList, hintText, footerText);
    }
    // Builds the exception message from the resource name of the id that caused the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
