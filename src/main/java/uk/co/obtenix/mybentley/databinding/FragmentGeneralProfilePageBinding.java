/*
 * Binds the layout fragment_general_profile_page: a NestedScrollView root holding an
 * UnderlineTextView and a RecyclerView. inflate hands the inflated root to bind, which finds both
 * children in a fixed order and throws naming the first one that is absent.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.UnderlineTextView;

public final class FragmentGeneralProfilePageBinding implements ViewBinding {
  public final NestedScrollView rootView;

  public final RecyclerView recyclerView;

  public final UnderlineTextView underlineTextView;

  /**
   * The parameters come as underlineTextView then recyclerView, the reverse of the field order, so
   * callers must pass them in this order.
   */
  public FragmentGeneralProfilePageBinding(NestedScrollView rootView,
      UnderlineTextView underlineTextView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.underlineTextView = underlineTextView;
  }

  @Override
  public NestedScrollView getRoot() {
    return rootView;
  }

  public static FragmentGeneralProfilePageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attach false the returned view is the layout root, which bind then casts to
    // NestedScrollView.
    View root = inflater.inflate(R.layout.fragment_general_profile_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentGeneralProfilePageBinding bind(View rootView) {
    // The first required child view that is missing is reported by its resource name.
    int id;
    missingId: {
      // The text view is searched first, so it is the one reported if both children are missing.
      id = R.id.profile_underline_text_view;
      UnderlineTextView underlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (underlineTextView == null) {
        break missingId;
      }

      id = R.id.profile_recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentGeneralProfilePageBinding((NestedScrollView) rootView, underlineTextView,
          recyclerView);
    }
    // For example, if the text view is found but the recycler view is not, id still holds
    // R.id.profile_recycler_view and the message ends in id/profile_recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
