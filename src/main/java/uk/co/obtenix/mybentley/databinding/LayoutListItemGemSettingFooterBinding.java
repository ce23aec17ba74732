/*
 * Binds the setting footer item: a ConstraintLayout root with one TextView. inflate creates
 * R.layout.layout_list_item_gem_setting_footer and passes it to bind. bind requires that TextView
 * and otherwise throws a NullPointerException naming its ID.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemGemSettingFooterBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView listItemContainer;

  public LayoutListItemGemSettingFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView listItemContainer) {
    this.rootView = rootView;
    this.listItemContainer = listItemContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemGemSettingFooterBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the item root as the value handed to bind. parent only supplies
    // layout params unless attachToParent adds the view to it.
    View root = inflater.inflate(R.layout.layout_list_item_gem_setting_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemGemSettingFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The footer TextView with ID gem_setting_footer_text is stored in the field
      // listItemContainer.
      id = R.id.gem_setting_footer_text;
      TextView listItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (listItemContainer == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here, after the lookup.
      return new LayoutListItemGemSettingFooterBinding((ConstraintLayout) rootView,
          listItemContainer);
    }
    // There is only one lookup, so any failure reports gem_setting_footer_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
