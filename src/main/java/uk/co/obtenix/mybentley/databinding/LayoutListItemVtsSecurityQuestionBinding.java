/*
 * Binds a list-item layout whose root is a LinearLayout, exposed as both rootView and container,
 * holding a radio button and a text view. inflate creates the tree and delegates to bind. bind
 * casts the root first, then requires the radio button and then the text, and throws naming the
 * first absent id. getRoot returns the narrower LinearLayout type, so callers need no cast.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemVtsSecurityQuestionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Always the same LinearLayout as rootView, since bind derives both from the one root.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RadioButton securityQuestionRadio;

  @NonNull
  public final TextView securityQuestionText;

  public LayoutListItemVtsSecurityQuestionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull RadioButton securityQuestionRadio,
      @NonNull TextView securityQuestionText) {
    this.rootView = rootView;
    this.container = container;
    this.securityQuestionRadio = securityQuestionRadio;
    this.securityQuestionText = securityQuestionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemVtsSecurityQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. When attachToParent is true, addView needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_list_item_vts_security_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemVtsSecurityQuestionBinding bind(@NonNull View rootView) {
    // This binding expects a LinearLayout root, unlike the ConstraintLayout roots elsewhere. A
    // root of another type throws ClassCastException here, before any lookup.
    LinearLayout container = (LinearLayout) rootView;

    int id;
    // Breaks out with the id of the first missing child view.
    missingId: {
      id = R.id.security_question_radio;
      RadioButton securityQuestionRadio = ViewBindings.findChildViewById(rootView, id);
      if (securityQuestionRadio == null) {
        break missingId;
      }

      id = R.id.security_question_text;
      // Reached only after the radio button was found. A null here makes the exception name
      // security_question_text.
      TextView securityQuestionText = ViewBindings.findChildViewById(rootView, id);
      if (securityQuestionText == null) {
        break missingId;
      }

      return new LayoutListItemVtsSecurityQuestionBinding((LinearLayout) rootView, container,
          securityQuestionRadio, securityQuestionText);
    }
    // For example, a layout missing security_question_radio produces a message naming that id, and
    // the text view is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
