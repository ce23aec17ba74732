/*
 * Binds a list-item layout of a phone-number label and value text view under a ConstraintLayout
 * root. inflate creates the view tree and delegates to bind. bind looks up the label and then the
 * value, and returns a binding only when both exist. Otherwise it throws with the name of the
 * first id it could not find.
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

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemPhonenumbersDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView phoneNumberLabel;

  @NonNull
  public final TextView phoneNumberValue;

  public LayoutListItemPhonenumbersDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView phoneNumberLabel, @NonNull TextView phoneNumberValue) {
    this.rootView = rootView;
    this.phoneNumberLabel = phoneNumberLabel;
    this.phoneNumberValue = phoneNumberValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemPhonenumbersDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives the parent for layout parameters but does not attach. When
    // attachToParent is true, addView does the attaching, so parent must then be non-null.
    View root = inflater.inflate(R.layout.layout_list_item_phonenumbers_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemPhonenumbersDialogBinding bind(@NonNull View rootView) {
    int id;
    // Breaks out with the id of the first missing child view.
    missingId: {
      id = R.id.phone_number_label;
      // The lookup covers only views beneath rootView. An id placed on the root itself would not
      // be found and would be reported as missing.
      TextView phoneNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberLabel == null) {
        break missingId;
      }

      id = R.id.phone_number_value;
      TextView phoneNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberValue == null) {
        break missingId;
      }

      // The cast comes after both lookups. A root other than ConstraintLayout fails here with
      // ClassCastException, not with the missing-view message.
      return new LayoutListItemPhonenumbersDialogBinding((ConstraintLayout) rootView,
          phoneNumberLabel, phoneNumberValue);
    }
    // If the label exists but the value does not, id still holds phone_number_value, so the
    // message names the value view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
