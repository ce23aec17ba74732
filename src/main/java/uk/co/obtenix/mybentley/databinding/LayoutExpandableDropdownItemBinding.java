/*
 * Gives typed access to one expandable dropdown item: a single frame inside a LinearLayout root.
 * inflate builds it from layout_expandable_dropdown_item and passes it to bind. bind finds the
 * frame by id or throws, then stores the root as both rootView and container.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutExpandableDropdownItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final FrameLayout frameLayout;

    /**
     * The root itself, cast to LinearLayout. It is always the same object as rootView.
     */
    @NonNull
    public final LinearLayout container;

    public LayoutExpandableDropdownItemBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frameLayout,
                                               @NonNull LinearLayout container) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.container = container;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutExpandableDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so the inflater returns the item root, not the parent. The
        // parent only supplies layout params.
        View root = inflater.inflate(R.layout.layout_expandable_dropdown_item, parent, false);
        // Requires a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutExpandableDropdownItemBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.dropdown_item_frame;
        FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
        if (frameLayout != null) {
            // Cast only after the frame was found. A root of another type then throws
            // ClassCastException.
            LinearLayout container = (LinearLayout) rootView;
            return new LayoutExpandableDropdownItemBinding((LinearLayout) rootView, frameLayout, container);
        }
        // Reached only when dropdown_item_frame is missing, the sole lookup here.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
