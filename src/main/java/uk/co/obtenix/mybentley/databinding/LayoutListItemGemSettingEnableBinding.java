/*
 * Binds the toggle setting item: a ConstraintLayout root with a MaterialSwitch and a title
 * TextView. inflate creates R.layout.layout_list_item_gem_setting_enable and calls bind. bind
 * looks up the switch and then the title, and throws a NullPointerException naming the first ID it
 * cannot find.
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

import com.google.android.material.materialswitch.MaterialSwitch;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemGemSettingEnableBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialSwitch listItemSwitch;

  @NonNull
  public final TextView listItemTitle;

  public LayoutListItemGemSettingEnableBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialSwitch listItemSwitch, @NonNull TextView listItemTitle) {
    this.rootView = rootView;
    this.listItemSwitch = listItemSwitch;
    this.listItemTitle = listItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemGemSettingEnableBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so bind gets the item root. addView attaches it only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_list_item_gem_setting_enable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemGemSettingEnableBinding bind(@NonNull View rootView) {
    // The switch is checked first, so a layout missing both views reports listItemSwitch.
    int id;
    missingId: {
      id = R.id.listItemSwitch;
      MaterialSwitch listItemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (listItemSwitch == null) {
        break missingId;
      }

      // The title field listItemTitle is found under the ID gem_setting_title, not under an ID
      // matching the field name.
      id = R.id.gem_setting_title;
      TextView listItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException once both
      // lookups have passed.
      return new LayoutListItemGemSettingEnableBinding((ConstraintLayout) rootView, listItemSwitch,
          listItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
