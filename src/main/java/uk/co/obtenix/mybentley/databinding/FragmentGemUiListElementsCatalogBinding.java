/*
 * Binds the layout fragment_gem_ui_list_elements_catalog to typed fields, exposing its ScrollView
 * root and the RecyclerView inside it. inflate builds the view tree and passes its root to bind,
 * which looks up the single required child and either returns a binding or throws.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentGemUiListElementsCatalogBinding implements ViewBinding {
  public final ScrollView rootView;

  public final RecyclerView recyclerView;

  public FragmentGemUiListElementsCatalogBinding(ScrollView rootView,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static FragmentGemUiListElementsCatalogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than parent, which is what
    // bind expects; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_gem_ui_list_elements_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentGemUiListElementsCatalogBinding bind(View rootView) {
    // The first required child view that is missing is reported by its resource name.
    int id;
    // Breaking out of this labelled block skips the return and reaches the throw, with id still
    // holding the lookup that failed.
    missingId: {
      id = R.id.list_elements_recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException, not NullPointerException, if the layout root is not a
      // ScrollView.
      return new FragmentGemUiListElementsCatalogBinding((ScrollView) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
