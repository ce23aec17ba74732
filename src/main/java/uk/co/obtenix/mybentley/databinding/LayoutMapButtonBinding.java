/*
 * Wraps the single-view map button layout, whose root is itself the ImageButton, so rootView and
 * button always refer to the same object. inflate builds R.layout.layout_map_button and passes it
 * to bind, which only checks for null and casts.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.obtenix.mybentley.R;

public final class LayoutMapButtonBinding implements ViewBinding {
  @NonNull
  public final ImageButton rootView;

  @NonNull
  public final ImageButton button;

  public LayoutMapButtonBinding(@NonNull ImageButton rootView, @NonNull ImageButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMapButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_map_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMapButtonBinding bind(@NonNull View rootView) {
    // No children are looked up here, so the only failures are a null root, reported by name, or a
    // root that is not an ImageButton.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same cast object fills both fields.
    ImageButton button = (ImageButton) rootView;

    return new LayoutMapButtonBinding((ImageButton) rootView, button);
  }
}
