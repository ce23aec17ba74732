/*
 * Binds the progress screen layout: an overlay frame, a logo image, a progress bar and a message
 * text. The root LinearLayout is exposed twice, as rootView and as containerLayout. inflate
 * creates the tree, and bind collects the children in a fixed order, throwing for the first id it
 * does not find.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentProgressScreenBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The same object as rootView, because bind casts the root rather than finding a child.
   */
  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Stores references only; the arguments come in a different order from the fields.
   */
  public FragmentProgressScreenBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout overlayFrame, @NonNull ImageView logoImage,
      @NonNull LinearLayout containerLayout, @NonNull ProgressBar progressBar,
      @NonNull TextView messageText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.overlayFrame = overlayFrame;
    this.messageText = messageText;
    this.logoImage = logoImage;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it;
   * otherwise parent only informs the root's layout parameters.
   */
  @NonNull
  public static FragmentProgressScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_progress_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgressScreenBinding bind(@NonNull View rootView) {
    // A missing required child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.overlay;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      // The root is cast between lookups, so when overlay and logo_image are present but the root
      // is not a LinearLayout, ClassCastException is thrown here before progress_bar is tried.
      LinearLayout containerLayout = (LinearLayout) rootView;

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new FragmentProgressScreenBinding((LinearLayout) rootView, overlayFrame, logoImage,
          containerLayout, progressBar, messageText);
    }
    // Example: if only message_text is absent, id was last set to R.id.message_text and its
    // resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
