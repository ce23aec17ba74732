/*
 * Binds a layout whose root is itself a RecyclerView, so there are no child lookups. rootView and
 * recyclerview name the same view. The one-argument inflate creates the view without a parent. The
 * three-argument form can attach it, and bind only checks for null and casts.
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

public final class LayoutListRecyclerviewBinding implements ViewBinding {
  @NonNull
  public final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerview;

  public LayoutListRecyclerviewBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListRecyclerviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the RecyclerView gets no layout parameters from a
    // parent. The caller positions it when adding it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutListRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_list_recyclerview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListRecyclerviewBinding bind(@NonNull View rootView) {
    // This check runs despite the @NonNull annotation, so a null root fails with the message
    // "rootView" instead of at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout's root must be a RecyclerView, or this cast throws ClassCastException. Both
    // fields then hold this one object.
    RecyclerView recyclerview = (RecyclerView) rootView;

    return new LayoutListRecyclerviewBinding((RecyclerView) rootView, recyclerview);
  }
}
