/*
 * Holds typed references to the views of one inflated layout, so callers can reach them without
 * doing their own lookups. inflate builds the tree from R.layout.b and passes it to bind. bind
 * looks up each required child by ID in a fixed order and builds a holder whose fields are all
 * final. A tree inflated elsewhere can also go straight to bind. A missing child stops binding
 * with a NullPointerException that names the first absent ID.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.banner.BannerPresentingView;
import uk.co.obtenix.mybentley.ui.progress.ProgressView;

public final class ActivitySecondaryBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final BannerPresentingView banner;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FrameLayout secondFrame;

  @NonNull
  public final FrameLayout thirdFrame;

  @NonNull
  public final ProgressView progress;

  public ActivitySecondaryBinding(@NonNull FrameLayout rootView, @NonNull BannerPresentingView banner,
      @NonNull FragmentContainerView fragmentContainer, @NonNull FrameLayout contentFrame,
      @NonNull FrameLayout secondFrame, @NonNull FrameLayout thirdFrame,
      @NonNull ProgressView progress) {
    this.rootView = rootView;
    this.banner = banner;
    this.fragmentContainer = fragmentContainer;
    this.contentFrame = contentFrame;
    this.secondFrame = secondFrame;
    this.thirdFrame = thirdFrame;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecondaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand below. This way the value handed to bind is the
    // inflated view itself, not the parent that LayoutInflater returns when it attaches.
    View root = inflater.inflate(R.layout.b, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecondaryBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.h;
      BannerPresentingView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.u1;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // No lookup here, because the root itself fills this field. The cast throws
      // ClassCastException if the layout's root is not a FrameLayout.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = R.id.v1;
      FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondFrame == null) {
        break missingId;
      }

      id = R.id.w1;
      FrameLayout thirdFrame = ViewBindings.findChildViewById(rootView, id);
      if (thirdFrame == null) {
        break missingId;
      }

      id = R.id.A5;
      ProgressView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new ActivitySecondaryBinding((FrameLayout) rootView, banner, fragmentContainer,
          contentFrame, secondFrame, thirdFrame, progress);
    }
    // id still holds the last ID tried, which is the one whose lookup returned null. For example,
    // if secondFrame is absent, id is R.id.v1 and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
