/*
 * Binds a page row whose whole layout is one ImageView. inflate creates it from
 * list_item_pdf_renderer_page, and bind casts the root. As a result rootView and pageImage always
 * hold the same object, and no child lookup or missing-id error can occur.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.obtenix.mybentley.R;

public final class ListItemPdfRendererPageBinding implements ViewBinding {
  @NonNull
  public final ImageView rootView;

  @NonNull
  public final ImageView pageImage;

  public ListItemPdfRendererPageBinding(@NonNull ImageView rootView, @NonNull ImageView pageImage) {
    this.rootView = rootView;
    this.pageImage = pageImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPdfRendererPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_pdf_renderer_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPdfRendererPageBinding bind(@NonNull View rootView) {
    // Passing null fails here with a NullPointerException naming rootView, before the cast is
    // reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view class throws ClassCastException.
    ImageView imageView = (ImageView) rootView;

    return new ListItemPdfRendererPageBinding(imageView, imageView);
  }
}
