/*
 * Binds the layout fragment_navigation_search to a BottomSheetCoordinatorLayout root and ten
 * required children, two of them included layouts. bind looks up each child by id in a fixed
 * order. The included layouts are wrapped in their own binding classes. The first child that is
 * missing stops the lookups, and its resource name is thrown in a NullPointerException.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.navigation.ui.BottomSheetCoordinatorLayout;
import uk.co.obtenix.mybentley.navigation.ui.MapVisibleRectView;

public final class FragmentNavigationSearchBinding implements ViewBinding {
  public final BottomSheetCoordinatorLayout rootView;

  public final ConstraintLayout constraintLayout;

  /**
   * Filled from the view with id top_frame, not from an id carrying the search prefix.
   */
  public final FrameLayout firstFrame;

  public final ImageButton imageButton;

  public final ImageView imageView;

  /**
   * A nested binding over the included layout with id navigation_map_buttons, so the buttons
   * inside it are reached through its own fields.
   */
  public final LayoutMapButtonsBinding mapButtons;

  public final RecyclerView recyclerView;

  public final FrameLayout secondFrame;

  public final EditText searchText;

  public final LayoutTopMapButtonsBinding topMapButtons;

  public final MapVisibleRectView visibleRectView;

  /**
   * The constructor order is not the field order. Callers must follow this signature, for example
   * searchText before firstFrame and recyclerView next to last.
   */
  public FragmentNavigationSearchBinding(BottomSheetCoordinatorLayout rootView,
      ConstraintLayout constraintLayout, EditText searchText, FrameLayout firstFrame,
      FrameLayout secondFrame, ImageButton imageButton, ImageView imageView,
      LayoutMapButtonsBinding mapButtons, LayoutTopMapButtonsBinding topMapButtons,
      RecyclerView recyclerView, MapVisibleRectView visibleRectView) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.firstFrame = firstFrame;
    this.imageButton = imageButton;
    this.imageView = imageView;
    this.mapButtons = mapButtons;
    this.recyclerView = recyclerView;
    this.secondFrame = secondFrame;
    this.searchText = searchText;
    this.topMapButtons = topMapButtons;
    this.visibleRectView = visibleRectView;
  }

  @Override
  public BottomSheetCoordinatorLayout getRoot() {
    return rootView;
  }

  public static FragmentNavigationSearchBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The detached inflate returns the layout root for bind. The manual addView attaches it only
    // when attachToParent is true, and a null parent then fails.
    View root = inflater.inflate(R.layout.fragment_navigation_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentNavigationSearchBinding bind(View rootView) {
    // The first required child view that is missing is reported by its resource name.
    int id;
    missingId: {
      // The constraint layout is checked first, so if every child is missing the message names
      // navigation_search_constraint_layout.
      id = R.id.navigation_search_constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.navigation_search_text;
      EditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      // Under the top_frame id, a missing view is reported as id/top_frame, though the field is
      // called firstFrame.
      id = R.id.top_frame;
      FrameLayout firstFrame = ViewBindings.findChildViewById(rootView, id);
      if (firstFrame == null) {
        break missingId;
      }

      id = R.id.search_second_frame;
      FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondFrame == null) {
        break missingId;
      }

      id = R.id.navigation_search_image_button;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.navigation_search_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The include is found as a plain View and null-checked before it is wrapped. A missing
      // include is therefore reported by its id, not by a failure inside the nested bind.
      id = R.id.navigation_map_buttons;
      View mapButtons = ViewBindings.findChildViewById(rootView, id);
      if (mapButtons == null) {
        break missingId;
      }
      LayoutMapButtonsBinding binding_mapButtons = LayoutMapButtonsBinding.bind(mapButtons);

      // The second include uses top_map_buttons, the same id used for the top buttons in
      // fragment_map_search_bar.
      id = R.id.top_map_buttons;
      View topMapButtons = ViewBindings.findChildViewById(rootView, id);
      if (topMapButtons == null) {
        break missingId;
      }
      LayoutTopMapButtonsBinding binding_topMapButtons = LayoutTopMapButtonsBinding.bind(topMapButtons);

      // For example, if everything up to here exists but the results list is absent, id is
      // R.id.search_results_recycler_view and visible_rect_view is never looked up.
      id = R.id.search_results_recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.visible_rect_view;
      MapVisibleRectView visibleRectView = ViewBindings.findChildViewById(rootView, id);
      if (visibleRectView == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The root cast throws ClassCastException if
      // the root is not a BottomSheetCoordinatorLayout.
      return new FragmentNavigationSearchBinding((BottomSheetCoordinatorLayout) rootView,
          constraintLayout, searchText, firstFrame, secondFrame, imageButton, imageView,
          binding_mapButtons, binding_topMapButtons, recyclerView, visibleRectView);
    }
    // The name comes back in the form package:id/entry for whichever id broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
