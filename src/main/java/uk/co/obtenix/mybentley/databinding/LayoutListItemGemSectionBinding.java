/*
 * Binds the section header item: a ConstraintLayout root with one TextView. inflate creates
 * R.layout.layout_list_item_gem_section and passes it to bind. bind requires that TextView and
 * throws a NullPointerException naming its ID if it is absent.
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

public final class LayoutListItemGemSectionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView listItemContainer;

  public LayoutListItemGemSectionBinding(@NonNull ConstraintLayout rootView,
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
  public static LayoutListItemGemSectionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached, so bind receives the item root. addView attaches it only on
    // request.
    View root = inflater.inflate(R.layout.layout_list_item_gem_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemGemSectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The field listItemContainer holds the view with ID gem_section_title; the field and the ID
      // use different names.
      id = R.id.gem_section_title;
      TextView listItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (listItemContainer == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds. A root of another type throws
      // ClassCastException.
      return new LayoutListItemGemSectionBinding((ConstraintLayout) rootView, listItemContainer);
    }
    // There is a single lookup, so any failure here always reports gem_section_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
