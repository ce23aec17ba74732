/*
 * Binds the single RecyclerView inside R.layout.y, whose root is a ConstraintLayout. inflate
 * creates the tree and passes it to bind, which finds the list or throws naming its id. getRoot
 * exposes the root for attaching.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentGemRefreshtreeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  public FragmentGemRefreshtreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGemRefreshtreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to the parent only by the explicit addView, so parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.y, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGemRefreshtreeBinding bind(@NonNull View rootView) {
    // With just one required child, bind throws directly instead of using a labelled block; the
    // outcome is the same.
    int id = R.id.I5;
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
    if (recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is cast only after the list is found, so a missing list is reported before a root
    // type mismatch.
    return new FragmentGemRefreshtreeBinding((ConstraintLayout) rootView, recyclerView);
  }
}
