/*
 * Binds the layout fragment_navigation, whose SlidingFrameLayout root holds a ComposeView and two
 * FrameLayouts. inflate passes the inflated root to bind. bind finds the three children in order
 * and returns a binding, or throws naming the first child that is missing. The root is exposed
 * twice, through rootView and slidingFrame.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.animation.SlidingFrameLayout;

public final class FragmentNavigationBinding implements ViewBinding {
  public final SlidingFrameLayout rootView;

  public final ComposeView composeView;

  public final FrameLayout firstFrame;

  public final FrameLayout secondFrame;

  /**
   * Set from the same cast as rootView, so both fields refer to one SlidingFrameLayout.
   */
  public final SlidingFrameLayout slidingFrame;

  public FragmentNavigationBinding(SlidingFrameLayout rootView,
      ComposeView composeView, FrameLayout firstFrame,
      FrameLayout secondFrame, SlidingFrameLayout slidingFrame) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.firstFrame = firstFrame;
    this.secondFrame = secondFrame;
    this.slidingFrame = slidingFrame;
  }

  @Override
  public SlidingFrameLayout getRoot() {
    return rootView;
  }

  public static FragmentNavigationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the SlidingFrameLayout root itself, which bind needs for
    // the casts below.
    View root = inflater.inflate(R.layout.fragment_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentNavigationBinding bind(View rootView) {
    // The first required child view that is missing is reported by its resource name.
    int id;
    missingId: {
      // The compose view is searched first, then the first frame, then the second frame. When
      // several are missing, the earliest in this order is the one reported.
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.navigation_first_frame;
      FrameLayout firstFrame = ViewBindings.findChildViewById(rootView, id);
      if (firstFrame == null) {
        break missingId;
      }

      id = R.id.navigation_second_frame;
      FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondFrame == null) {
        break missingId;
      }

      // The root needs no lookup. It is cast only after all children are found, so a wrong root
      // type surfaces as ClassCastException.
      SlidingFrameLayout slidingFrame = (SlidingFrameLayout) rootView;

      return new FragmentNavigationBinding((SlidingFrameLayout) rootView, composeView, firstFrame,
          secondFrame, slidingFrame);
    }
    // For example, if compose_view and navigation_first_frame are found but
    // navigation_second_frame is not, the message ends in id/navigation_second_frame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
