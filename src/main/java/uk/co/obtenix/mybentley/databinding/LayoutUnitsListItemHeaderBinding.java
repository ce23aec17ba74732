/*
 * Binds the units list's section header, a single TextView that is also the root. inflate creates
 * R.layout.layout_units_list_item_header and calls bind.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.obtenix.mybentley.R;

/**
 * Both fields refer to the one TextView, because the layout's root is itself the text view.
 */
public final class LayoutUnitsListItemHeaderBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView textView;

  public LayoutUnitsListItemHeaderBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUnitsListItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added to parent afterwards only when attachToParent is
    // true, so bind always receives the TextView itself.
    View root = inflater.inflate(R.layout.layout_units_list_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUnitsListItemHeaderBinding bind(@NonNull View rootView) {
    // The parameter is marked NonNull, but a null still reaches this check and fails with a
    // NullPointerException whose message is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // No child lookup is needed, so there is no missing-ID error; a root that is not a TextView
    // throws a ClassCastException instead.
    return new LayoutUnitsListItemHeaderBinding((TextView) rootView, (TextView) rootView);
  }
}
