/*
 * Binds the layout fragment_map_search_bar to a BottomSheetCoordinatorLayout root and nine
 * required children. Two of the children are included layouts, so bind wraps them in their own
 * binding classes. bind looks up every child in a fixed order and stops at the first missing one.
 * The resource name of that child goes into the NullPointerException message.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.navigation.ui.BottomSheetCoordinatorLayout;
import uk.co.obtenix.mybentley.navigation.ui.MapVisibleRectView;

public final class FragmentMapSearchBarBinding implements ViewBinding {
  public final BottomSheetCoordinatorLayout rootView;

  public final FrameLayout bottomFrame;

  public final ImageView imageView;

  /**
   * Holds a nested binding rather than a view, so the buttons inside the included layout are
   * reached through this field's own fields.
   */
  public final LayoutMapButtonsBinding mapButtons;

  public final ConstraintLayout constraintLayout;

  /**
   * Kept as a plain View, so any view type with the overlay_view id satisfies the lookup.
   */
  public final View overlayView;

  public final EditText searchText;

  public final LayoutTopMapButtonsBinding topMapButtons;

  public final FrameLayout topFrame;

  public final MapVisibleRectView visibleRectView;

  /**
   * The parameter order differs from the field order. Arguments have to be passed positionally as
   * declared here: searchText comes second, before the frames.
   */
  public FragmentMapSearchBarBinding(BottomSheetCoordinatorLayout rootView,
      EditText searchText, FrameLayout topFrame, FrameLayout bottomFrame,
      ImageView imageView, LayoutMapButtonsBinding mapButtons,
      LayoutTopMapButtonsBinding topMapButtons, ConstraintLayout constraintLayout,
      View overlayView, MapVisibleRectView visibleRectView) {
    this.rootView = rootView;
    this.bottomFrame = bottomFrame;
    this.imageView = imageView;
    this.mapButtons = mapButtons;
    this.constraintLayout = constraintLayout;
    this.overlayView = overlayView;
    this.searchText = searchText;
    this.topMapButtons = topMapButtons;
    this.topFrame = topFrame;
    this.visibleRectView = visibleRectView;
  }

  @Override
  public BottomSheetCoordinatorLayout getRoot() {
    return rootView;
  }

  public static FragmentMapSearchBarBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the layout root. Attaching it only afterwards means bind always
    // receives that root.
    View root = inflater.inflate(R.layout.fragment_map_search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMapSearchBarBinding bind(View rootView) {
    // The first required child view that is missing is reported by its resource name.
    int id;
    missingId: {
      // The lookups run in the order shown here, and this order decides which id is reported when
      // several are missing. For example, with both top_frame and bottom_frame absent, only
      // top_frame is named.
      id = R.id.map_search_text;
      EditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.top_frame;
      FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
      if (topFrame == null) {
        break missingId;
      }

      id = R.id.bottom_frame;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      id = R.id.map_search_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.map_buttons;
      // The included layout is found as a plain View first. It is wrapped only after the null
      // check, so a missing include is reported under map_buttons.
      View mapButtons = ViewBindings.findChildViewById(rootView, id);
      if (mapButtons == null) {
        break missingId;
      }
      // Any failure inside the nested bind propagates out of this method unchanged, since nothing
      // here catches it.
      LayoutMapButtonsBinding binding_mapButtons = LayoutMapButtonsBinding.bind(mapButtons);

      id = R.id.top_map_buttons;
      View topMapButtons = ViewBindings.findChildViewById(rootView, id);
      if (topMapButtons == null) {
        break missingId;
      }
      // The same pattern applies to the second include: it is found by id, checked, then wrapped
      // by its own binding class.
      LayoutTopMapButtonsBinding binding_topMapButtons = LayoutTopMapButtonsBinding.bind(topMapButtons);

      id = R.id.map_search_constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.overlay_view;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.visible_rect_view;
      MapVisibleRectView visibleRectView = ViewBindings.findChildViewById(rootView, id);
      if (visibleRectView == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null. The root cast throws
      // ClassCastException if the layout root is of another type.
      return new FragmentMapSearchBarBinding((BottomSheetCoordinatorLayout) rootView, searchText,
          topFrame, bottomFrame, imageView, binding_mapButtons, binding_topMapButtons,
          constraintLayout, overlayView, visibleRectView);
    }
    // id holds whichever lookup broke out of the block, and its resource name takes the form
    // package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
