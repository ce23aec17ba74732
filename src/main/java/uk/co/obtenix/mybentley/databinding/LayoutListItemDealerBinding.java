/*
 * Binds the dealer list item: a LinearLayout root, also exposed as listItemDealer, with a label
 * TextView and a text TextView. inflate creates R.layout.layout_list_item_dealer and defers to
 * bind. bind resolves the two TextViews by ID and throws a NullPointerException naming the first
 * one missing.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemDealerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout listItemDealer;

  @NonNull
  public final TextView listItemDealerLabel;

  @NonNull
  public final TextView listItemDealerText;

  public LayoutListItemDealerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout listItemDealer, @NonNull TextView listItemDealerLabel,
      @NonNull TextView listItemDealerText) {
    this.rootView = rootView;
    this.listItemDealer = listItemDealer;
    this.listItemDealerLabel = listItemDealerLabel;
    this.listItemDealerText = listItemDealerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemDealerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so bind receives the dealer item root. addView
    // attaches it only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_list_item_dealer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemDealerBinding bind(@NonNull View rootView) {
    // listItemDealer is the root itself, cast before any lookup. A root that is not a LinearLayout
    // fails with ClassCastException even if both TextViews exist.
    final LinearLayout listItemDealer = (LinearLayout) rootView;

    // id records the lookup in progress. If listItemDealerLabel is missing, listItemDealerText is
    // never searched and the message names the label.
    int id;
    missingId: {
      id = R.id.listItemDealerLabel;
      TextView listItemDealerLabel = ViewBindings.findChildViewById(rootView, id);
      if (listItemDealerLabel == null) {
        break missingId;
      }

      id = R.id.listItemDealerText;
      TextView listItemDealerText = ViewBindings.findChildViewById(rootView, id);
      if (listItemDealerText == null) {
        break missingId;
      }

      return new LayoutListItemDealerBinding((LinearLayout) rootView, listItemDealer,
          listItemDealerLabel, listItemDealerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
