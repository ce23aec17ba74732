/*
 * Binds a filter list row that holds a subheader, a title and a value text, all required. inflate
 * builds the row from list_item_gem_filter_list and passes it to bind. bind resolves the three ids
 * in order and throws a NullPointerException naming the first one that is missing, so a returned
 * binding always has every field filled.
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

public final class ListItemGemFilterListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView subheaderText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  public ListItemGemFilterListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView subheaderText, @NonNull TextView titleText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.subheaderText = subheaderText;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemGemFilterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets parent set the layout parameters without attaching; the addView
    // below attaches only on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_gem_filter_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemGemFilterListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // subheader_text is checked first, so it is the id reported if it is missing, even when the
      // later ids are absent too.
      id = R.id.subheader_text;
      TextView subheaderText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subheaderText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the root is cast last, so a root that is not
      // a ConstraintLayout fails here with ClassCastException.
      return new ListItemGemFilterListBinding((ConstraintLayout) rootView, subheaderText, titleText,
          valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
