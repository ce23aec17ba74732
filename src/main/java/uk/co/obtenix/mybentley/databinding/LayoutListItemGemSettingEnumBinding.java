/*
 * Binds the enum setting item: a ConstraintLayout root with a title TextView and a value TextView.
 * inflate creates R.layout.layout_list_item_gem_setting_enum and calls bind. bind resolves both
 * TextViews by ID in order and throws a NullPointerException naming the first one that is missing.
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

public final class LayoutListItemGemSettingEnumBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView listItemEnumTitle;

  @NonNull
  public final TextView listItemEnumValue;

  public LayoutListItemGemSettingEnumBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView listItemEnumTitle, @NonNull TextView listItemEnumValue) {
    this.rootView = rootView;
    this.listItemEnumTitle = listItemEnumTitle;
    this.listItemEnumValue = listItemEnumValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemGemSettingEnumBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so bind receives the item root rather than parent. Attaching,
    // if asked for, happens through addView.
    View root = inflater.inflate(R.layout.layout_list_item_gem_setting_enum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemGemSettingEnumBinding bind(@NonNull View rootView) {
    // id is updated before each lookup. So if listItemEnumTitle is found but listItemEnumValue is
    // not, the message names listItemEnumValue.
    int id;
    missingId: {
      id = R.id.listItemEnumTitle;
      TextView listItemEnumTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEnumTitle == null) {
        break missingId;
      }

      id = R.id.listItemEnumValue;
      TextView listItemEnumValue = ViewBindings.findChildViewById(rootView, id);
      if (listItemEnumValue == null) {
        break missingId;
      }

      // The cast happens after both lookups. A root that is not a ConstraintLayout throws
      // ClassCastException.
      return new LayoutListItemGemSettingEnumBinding((ConstraintLayout) rootView, listItemEnumTitle,
          listItemEnumValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
