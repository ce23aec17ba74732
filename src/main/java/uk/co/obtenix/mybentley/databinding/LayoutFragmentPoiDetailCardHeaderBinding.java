/*
 * Gives typed access to a POI detail card header: an image button and an image view under a
 * LinearLayout root. Only bind exists, so callers pass a view that is already inflated. bind casts
 * the root, finds each child by id and throws as soon as one is missing. The root fills both
 * rootView and container.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutFragmentPoiDetailCardHeaderBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * Always the same instance as rootView, set from the cast root.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageButton imageButton;

    @NonNull
    public final ImageView imageView;

    public LayoutFragmentPoiDetailCardHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
                                                    @NonNull ImageButton imageButton, @NonNull ImageView imageView) {
        this.rootView = rootView;
        this.container = container;
        this.imageButton = imageButton;
        this.imageView = imageView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutFragmentPoiDetailCardHeaderBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root of another type throws ClassCastException
        // first.
        LinearLayout container = (LinearLayout) rootView;
        int id = R.id.poi_header_button;
        ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
        if (imageButton == null) {
            // Throws at once, so the image lookup is skipped when the button is missing.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.poi_header_image;
        ImageView imageView = ViewBindings.findChildViewById(rootView, id);
        if (imageView == null) {
            // The message names poi_header_image, because id was reassigned before this lookup.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // Both the root and container slots receive the same root object.
        return new LayoutFragmentPoiDetailCardHeaderBinding((LinearLayout) rootView, container, imageButton, imageView);
    }
}
