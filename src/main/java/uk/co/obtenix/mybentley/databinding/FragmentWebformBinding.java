/*
 * Binds the web-form layout: a WebView plus an included progress screen, each exposed through the
 * holder. inflate builds the tree and calls bind. bind takes the root itself as container, finds
 * the WebView, then finds the included progress view and binds it with
 * FragmentProgressScreenBinding.bind. A missing view throws with its id.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentWebformBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FragmentProgressScreenBinding progressScreen;

  @NonNull
  public final WebView webView;

  /**
   * container and rootView receive the same object from bind, so both fields refer to the root
   * FrameLayout.
   */
  public FragmentWebformBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull WebView webView, @NonNull FragmentProgressScreenBinding progressScreen) {
    this.rootView = rootView;
    this.container = container;
    this.webView = webView;
    this.progressScreen = progressScreen;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebformBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the root to parent only when asked, which requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_webform, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebformBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The container is the root view itself, so no lookup is done and it cannot be missing; only
      // the cast can fail.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.wc;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.yc;
      // The included layout is found as a plain View and bound separately below. Any missing view
      // inside it is reported by that nested bind, not by this block.
      View progressScreen = ViewBindings.findChildViewById(rootView, id);
      if (progressScreen == null) {
        break missingId;
      }
      FragmentProgressScreenBinding binding_progressScreen = FragmentProgressScreenBinding.bind(progressScreen);

      return new FragmentWebformBinding((FrameLayout) rootView, container, webView,
          binding_progressScreen);
    }
    // Only the WebView or progress lookups can break here, so id names one of those two.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
