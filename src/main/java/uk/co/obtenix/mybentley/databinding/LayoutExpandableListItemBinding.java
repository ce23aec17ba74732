/*
 * Gives typed access to one expandable list item: a frame and a divider under a LinearLayout root.
 * inflate builds it from layout_expandable_list_item and passes it to bind. bind finds both
 * children by id, throws on the first missing one, and stores the root as both rootView and
 * container.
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

public final class LayoutExpandableListItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final LinearLayout container;

    /**
     * Declared as plain View, so the divider id may sit on any view type.
     */
    @NonNull
    public final View divider;

    public LayoutExpandableListItemBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frameLayout,
                                           @NonNull LinearLayout container, @NonNull View divider) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.container = container;
        this.divider = divider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutExpandableListItemBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the item root. The parent serves only for
        // layout params.
        View root = inflater.inflate(R.layout.layout_expandable_list_item, parent, false);
        // parent must be non-null here, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutExpandableListItemBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.list_item_frame;
        FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
        if (frameLayout != null) {
            // Cast after the frame lookup. A root of another type fails with ClassCastException
            // once the frame is found.
            LinearLayout container = (LinearLayout) rootView;
            // id is reassigned before the lookup, so a missing divider is reported as
            // list_item_divider rather than list_item_frame.
            id = R.id.list_item_divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider != null) {
                return new LayoutExpandableListItemBinding((LinearLayout) rootView, frameLayout, container, divider);
            }
        }
        // Reached when either lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
