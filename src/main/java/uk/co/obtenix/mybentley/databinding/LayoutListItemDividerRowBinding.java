/*
 * Wraps the divider row layout, a single plain View with no children to look up. inflate creates
 * R.layout.layout_list_item_divider_row, and bind only checks for null.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemDividerRowBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final View view;

  public LayoutListItemDividerRowBinding(@NonNull View rootView, @NonNull View view) {
    this.rootView = rootView;
    this.view = view;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemDividerRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_list_item_divider_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemDividerRowBinding bind(@NonNull View rootView) {
    // Without this check a null argument would be stored in both fields, since nothing else here
    // dereferences it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // view and rootView are the same object.
    return new LayoutListItemDividerRowBinding(rootView, rootView);
  }
}
