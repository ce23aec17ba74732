/*
 * Binds the layout fragment_gem_wiremockdetection, whose root view is itself the RecyclerView. No
 * child lookup is needed, so bind only checks for null and casts the root.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import uk.co.obtenix.mybentley.R;

public final class FragmentGemWiremockdetectionBinding implements ViewBinding {
  public final RecyclerView rootView;

  public final RecyclerView recyclerView;

  public FragmentGemWiremockdetectionBinding(RecyclerView rootView,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  public RecyclerView getRoot() {
    return rootView;
  }

  public static FragmentGemWiremockdetectionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_gem_wiremockdetection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentGemWiremockdetectionBinding bind(View rootView) {
    // Casting null does not throw in Java, so without this check a binding with two null fields
    // would be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // recyclerView and rootView end up as the same object.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new FragmentGemWiremockdetectionBinding((RecyclerView) rootView, recyclerView);
  }
}
