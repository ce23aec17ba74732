/*
 * Wraps one inflated list-item layout so callers reach its root and two text views through typed
 * fields instead of repeated id lookups. inflate builds the view tree from the layout resource and
 * hands it to bind. bind finds each required child by id, throws if one is missing, and otherwise
 * returns an instance holding the root and both children. All fields are final and set once, so a
 * binding stays tied to the single view tree it was built from.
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

public final class LayoutListItemGemSettingTriggerOptionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView triggerOptionTitle;

  @NonNull
  public final TextView triggerOptionSubtitle;

  public LayoutListItemGemSettingTriggerOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView triggerOptionTitle, @NonNull TextView triggerOptionSubtitle) {
    this.rootView = rootView;
    this.triggerOptionTitle = triggerOptionTitle;
    this.triggerOptionSubtitle = triggerOptionSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemGemSettingTriggerOptionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root from the parent's layout
    // parameters while still returning the item root itself. When attachToParent is true, parent
    // must be non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.layout_list_item_gem_setting_trigger_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemGemSettingTriggerOptionBinding bind(@NonNull View rootView) {
    int id;
    // Breaks out with the id of the first missing child view.
    missingId: {
      id = R.id.trigger_option_title;
      // findChildViewById searches the children under rootView, not rootView itself, and yields
      // null when no view carries the id.
      TextView triggerOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (triggerOptionTitle == null) {
        break missingId;
      }

      id = R.id.trigger_option_subtitle;
      TextView triggerOptionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (triggerOptionSubtitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. Any other root type makes
      // bind throw ClassCastException here, after both lookups have succeeded.
      return new LayoutListItemGemSettingTriggerOptionBinding((ConstraintLayout) rootView,
          triggerOptionTitle, triggerOptionSubtitle);
    }
    // id still holds the lookup that failed. For example, if the title is found but the subtitle
    // is not, the message names the subtitle resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
