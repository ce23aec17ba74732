/*
 * Binds the list item layout: a LinearLayout root holding a chart image with a placeholder, a
 * ConstraintLayout container, a title and a detail TextView, and top and bottom border views.
 * inflate creates R.layout.layout_list_item and passes it to bind. bind looks up each child by ID
 * in declaration order and throws a NullPointerException naming the first one absent. The text
 * container is the one field taken from the root itself rather than found by ID.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView listItemChartImage;

  @NonNull
  public final ImageView listItemChartPlaceholder;

  @NonNull
  public final ConstraintLayout listItemContainer;

  @NonNull
  public final LinearLayout listItemText;

  @NonNull
  public final TextView listItemTitle;

  @NonNull
  public final TextView listItemDetail;

  @NonNull
  public final View viewBottomBorder;

  @NonNull
  public final View viewTopBorder;

  public LayoutListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView listItemChartImage, @NonNull ImageView listItemChartPlaceholder,
      @NonNull ConstraintLayout listItemContainer, @NonNull LinearLayout listItemText,
      @NonNull TextView listItemTitle, @NonNull TextView listItemDetail,
      @NonNull View viewBottomBorder, @NonNull View viewTopBorder) {
    this.rootView = rootView;
    this.listItemChartImage = listItemChartImage;
    this.listItemChartPlaceholder = listItemChartPlaceholder;
    this.listItemContainer = listItemContainer;
    this.listItemText = listItemText;
    this.listItemTitle = listItemTitle;
    this.listItemDetail = listItemDetail;
    this.viewBottomBorder = viewBottomBorder;
    this.viewTopBorder = viewTopBorder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout params. Attaching happens afterwards through addView, so
    // bind gets the item root and not parent.
    View root = inflater.inflate(R.layout.layout_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup so that, after a break, it identifies the missing view.
    // If listItemTitle were absent, listItemDetail and both borders would not be searched, and the
    // message would name listItemTitle.
    int id;
    missingId: {
      id = R.id.listItemChartImage;
      ImageView listItemChartImage = ViewBindings.findChildViewById(rootView, id);
      if (listItemChartImage == null) {
        break missingId;
      }

      id = R.id.listItemChartPlaceholder;
      ImageView listItemChartPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (listItemChartPlaceholder == null) {
        break missingId;
      }

      id = R.id.listItemContainer;
      ConstraintLayout listItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (listItemContainer == null) {
        break missingId;
      }

      // There is no lookup or null check here, so listItemText is the root LinearLayout itself. A
      // root that is not a LinearLayout throws ClassCastException at this cast, partway through
      // the lookups.
      LinearLayout listItemText = (LinearLayout) rootView;

      id = R.id.listItemTitle;
      TextView listItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemTitle == null) {
        break missingId;
      }

      id = R.id.listItemDetail;
      TextView listItemDetail = ViewBindings.findChildViewById(rootView, id);
      if (listItemDetail == null) {
        break missingId;
      }

      id = R.id.viewBottomBorder;
      View viewBottomBorder = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomBorder == null) {
        break missingId;
      }

      id = R.id.viewTopBorder;
      View viewTopBorder = ViewBindings.findChildViewById(rootView, id);
      if (viewTopBorder == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field, so rootView and listItemText refer
      // to the same object.
      return new LayoutListItemBinding((LinearLayout) rootView, listItemChartImage,
          listItemChartPlaceholder, listItemContainer, listItemText, listItemTitle, listItemDetail,
          viewBottomBorder, viewTopBorder);
    }
    // This line is reached only through a break, with id still holding the ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
