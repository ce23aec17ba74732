/*
 * Binds an already-inflated POI photo layout: a LinearLayout root holding an ImageView and a
 * LinkNoUnderlineTextView caption. There is no inflate, so callers supply the root to bind. bind
 * finds the photo and then the caption by id, and throws naming the first one missing.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.widget.LinkNoUnderlineTextView;

public final class LayoutPoiPhotoBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final LinkNoUnderlineTextView caption;

  public LayoutPoiPhotoBinding(@NonNull LinearLayout rootView, @NonNull ImageView photo,
      @NonNull LinkNoUnderlineTextView caption) {
    this.rootView = rootView;
    this.photo = photo;
    this.caption = caption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPoiPhotoBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Both lookups break out of this block on null. The photo is checked first, so if both are
    // absent the error names poi_photo.
    missingId: {
      id = R.id.poi_photo;
      ImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.poi_photo_caption;
      LinkNoUnderlineTextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      // The root is cast only here, so a root of the wrong type throws ClassCastException after
      // both children were found.
      return new LayoutPoiPhotoBinding((LinearLayout) rootView, photo, caption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
