/*
 * Wraps an already inflated top map-buttons layout (the buttons above the map, such as reset to
 * north) and keeps its views in final fields. The reset-north button is optional: bind leaves the
 * field null when the layout holds none, and the map button controller then shows no compass.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutTopMapButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @Nullable
  public final ImageButton resetNorthButton;

  private LayoutTopMapButtonsBinding(@NonNull LinearLayout rootView,
      @Nullable ImageButton resetNorthButton) {
    this.rootView = rootView;
    this.resetNorthButton = resetNorthButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTopMapButtonsBinding bind(@NonNull View rootView) {
    ImageButton resetNorthButton = ViewBindings.findChildViewById(rootView, R.id.reset_north_button);
    return new LayoutTopMapButtonsBinding((LinearLayout) rootView, resetNorthButton);
  }
}
