/*
 * Gives typed access to the forced update information screen: an image and two text views under a
 * LinearLayout root. inflate builds the screen from layout_forced_update_information_screen and
 * passes it to bind. bind casts the root first, then checks each child in order and throws on the
 * first missing one. The root is stored as both rootView and container.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutForcedUpdateInformationScreenBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * The root cast to LinearLayout, not a looked-up child. It is always the same object as
     * rootView.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    public LayoutForcedUpdateInformationScreenBinding(@NonNull LinearLayout rootView,
                                                      @NonNull LinearLayout container, @NonNull ImageView imageView,
                                                      @NonNull TextView firstText, @NonNull TextView secondText) {
        this.rootView = rootView;
        this.container = container;
        this.imageView = imageView;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutForcedUpdateInformationScreenBinding inflate(@NonNull LayoutInflater inflater,
                                                                     @Nullable ViewGroup parent,
                                                                     boolean attachToParent) {
        // attachToRoot is false so the inflater returns this screen's root rather than the parent.
        // The parent only shapes the layout params.
        View root = inflater.inflate(R.layout.layout_forced_update_information_screen, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutForcedUpdateInformationScreenBinding bind(@NonNull View rootView) {
        int id;
        // The cast comes before any lookup. A wrong root type fails with ClassCastException even
        // if every child id is present.
        LinearLayout container = (LinearLayout) rootView;
        id = R.id.forced_update_image;
        ImageView imageView = ViewBindings.findChildViewById(rootView, id);
        if (imageView != null) {
            // id now tracks the first text, so if it is absent the message names
            // forced_update_first_text.
            id = R.id.forced_update_first_text;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText != null) {
                id = R.id.forced_update_second_text;
                TextView secondText = ViewBindings.findChildViewById(rootView, id);
                if (secondText != null) {
                    // Reached only when the image and both texts were all found.
                    return new LayoutForcedUpdateInformationScreenBinding((LinearLayout) rootView, container,
                        imageView, firstText, secondText);
                }
            }
        }
        // Shared exit for the three failed lookups. The stored id names the view that is missing.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
