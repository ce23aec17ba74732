/*
 * Binds a list-item layout for a title and a value text view under a ConstraintLayout root, which
 * is exposed both as rootView and as container. inflate produces the view tree and passes it to
 * bind. bind casts the root first, then requires personal_data_title and personal_data_value in
 * that order. The first child that cannot be found ends in a NullPointerException carrying its
 * resource name. A successful bind always yields non-null fields.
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

public final class LayoutListItemPersonalDataBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The same object as rootView, because both come from the one root view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView personalDataTitle;

  @NonNull
  public final TextView personalDataValue;

  public LayoutListItemPersonalDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView personalDataTitle,
      @NonNull TextView personalDataValue) {
    this.rootView = rootView;
    this.container = container;
    this.personalDataTitle = personalDataTitle;
    this.personalDataValue = personalDataValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemPersonalDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; attaching happens through addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_list_item_personal_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemPersonalDataBinding bind(@NonNull View rootView) {
    // Casting before any lookup means a root of another type throws ClassCastException even if
    // both children exist.
    ConstraintLayout container = (ConstraintLayout) rootView;

    int id;
    // Breaks out with the id of the first missing child view.
    missingId: {
      id = R.id.personal_data_title;
      TextView personalDataTitle = ViewBindings.findChildViewById(rootView, id);
      if (personalDataTitle == null) {
        break missingId;
      }

      // This is reached only after the title was found, so a failure here always names
      // personal_data_value.
      id = R.id.personal_data_value;
      TextView personalDataValue = ViewBindings.findChildViewById(rootView, id);
      if (personalDataValue == null) {
        break missingId;
      }

      return new LayoutListItemPersonalDataBinding((ConstraintLayout) rootView, container,
          personalDataTitle, personalDataValue);
    }
    // For example, a layout that lacks personal_data_title produces a message naming that id, and
    // the value view is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
