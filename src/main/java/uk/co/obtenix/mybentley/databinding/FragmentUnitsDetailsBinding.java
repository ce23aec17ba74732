/*
 * Binds fragment_units_details, whose root is itself a RecyclerView. There are no child lookups,
 * so list and rootView are the same object. inflate creates the view, and bind only checks for
 * null and casts.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import uk.co.obtenix.mybentley.R;

public final class FragmentUnitsDetailsBinding implements ViewBinding {
  @NonNull
  public final RecyclerView rootView;

  @NonNull
  public final RecyclerView list;

  public FragmentUnitsDetailsBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnitsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the RecyclerView itself rather than parent. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_units_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnitsDetailsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException. This binding has no missing-id path.
    RecyclerView list = (RecyclerView) rootView;

    return new FragmentUnitsDetailsBinding((RecyclerView) rootView, list);
  }
}
