/*
 * Binds the custom setting item: a ConstraintLayout root hosting one ComposeView. inflate creates
 * R.layout.layout_list_item_gem_setting_custom and hands it to bind. bind requires the ComposeView
 * and throws a NullPointerException naming its ID when it is absent.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemGemSettingCustomBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ComposeView listItemContainer;

  public LayoutListItemGemSettingCustomBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView listItemContainer) {
    this.rootView = rootView;
    this.listItemContainer = listItemContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemGemSettingCustomBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so bind gets the item root. Attaching happens only through
    // addView when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_list_item_gem_setting_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemGemSettingCustomBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ComposeView with ID gem_setting_compose_view is stored in the field listItemContainer.
      // Its content is not set here.
      id = R.id.gem_setting_compose_view;
      ComposeView listItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (listItemContainer == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException at this cast, after the
      // lookup has succeeded.
      return new LayoutListItemGemSettingCustomBinding((ConstraintLayout) rootView,
          listItemContainer);
    }
    // This line is reached only when the single lookup fails, so the message always names
    // gem_setting_compose_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
