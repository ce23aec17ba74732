/*
 * Binds the setting trigger item: a ConstraintLayout root with one TextView. inflate creates
 * R.layout.layout_list_item_gem_setting_trigger and passes it to bind. bind requires that TextView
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

public final class LayoutListItemGemSettingTriggerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView listItemContainer;

  public LayoutListItemGemSettingTriggerBinding(@NonNull ConstraintLayout rootView,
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
  public static LayoutListItemGemSettingTriggerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view, so bind always gets the trigger item root. addView
    // attaches it to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_list_item_gem_setting_trigger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemGemSettingTriggerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The TextView with ID gem_setting_trigger_text is stored in the field listItemContainer.
      id = R.id.gem_setting_trigger_text;
      TextView listItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (listItemContainer == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds. A root that is not a ConstraintLayout
      // throws ClassCastException.
      return new LayoutListItemGemSettingTriggerBinding((ConstraintLayout) rootView,
          listItemContainer);
    }
    // There is only one lookup, so any failure reports gem_setting_trigger_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
