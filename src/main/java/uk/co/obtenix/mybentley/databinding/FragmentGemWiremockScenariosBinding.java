/*
 * Binds the layout fragment_gem_wiremock_scenarios to a ConstraintLayout root and the RecyclerView
 * inside it. inflate creates the view tree and passes the root to bind, which either returns the
 * finished binding or throws naming the child view it could not find.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentGemWiremockScenariosBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final RecyclerView recyclerView;

  public FragmentGemWiremockScenariosBinding(ConstraintLayout rootView,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentGemWiremockScenariosBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the inflated root itself, so bind receives that root and
    // not the parent.
    View root = inflater.inflate(R.layout.fragment_gem_wiremock_scenarios, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentGemWiremockScenariosBinding bind(View rootView) {
    // The first required child view that is missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.wiremock_scenarios_recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The binding is only built after the lookup succeeded. A root of any other type than
      // ConstraintLayout fails here with ClassCastException.
      return new FragmentGemWiremockScenariosBinding((ConstraintLayout) rootView, recyclerView);
    }
    // getResourceName turns the int id into a name of the form package:id/entry, so the message
    // ends in id/wiremock_scenarios_recycler_view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
