/*
 * Binds the bottom sheet list item: a ConstraintLayout root containing a RadioGroup and a title
 * TextView. inflate creates R.layout.layout_list_item_gem_bottomsheet and calls bind. bind finds
 * the RadioGroup and then the title by ID, and throws a NullPointerException naming the first one
 * missing.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemGemBottomsheetBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RadioGroup gemBottomsheetRadioGroup;

  @NonNull
  public final TextView gemBottomsheetTitle;

  public LayoutListItemGemBottomsheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioGroup gemBottomsheetRadioGroup, @NonNull TextView gemBottomsheetTitle) {
    this.rootView = rootView;
    this.gemBottomsheetRadioGroup = gemBottomsheetRadioGroup;
    this.gemBottomsheetTitle = gemBottomsheetTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemGemBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view, so the call returns the sheet root for bind. parent
    // is added to only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_list_item_gem_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemGemBottomsheetBinding bind(@NonNull View rootView) {
    // The RadioGroup is looked up first, so when both views are absent the message names
    // gem_bottomsheet_radioGroup.
    int id;
    missingId: {
      id = R.id.gem_bottomsheet_radioGroup;
      RadioGroup gemBottomsheetRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (gemBottomsheetRadioGroup == null) {
        break missingId;
      }

      id = R.id.gem_bottomsheet_title;
      TextView gemBottomsheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (gemBottomsheetTitle == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed. A root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new LayoutListItemGemBottomsheetBinding((ConstraintLayout) rootView,
          gemBottomsheetRadioGroup, gemBottomsheetTitle);
    }
    // getResourceName turns the ID left in id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
