/*
 * Gives typed access to one expandable list group row: an ExpandableLayout, a frame, an image, two
 * inner LinearLayouts and a divider under a LinearLayout root. inflate builds the row from
 * layout_expandable_list_group and passes it to bind. bind checks all six children in order and
 * throws on the first absent one. The root fills both rootView and container.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.cachapa.expandablelayout.ExpandableLayout;

import uk.co.obtenix.mybentley.R;

public final class LayoutExpandableListGroupBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ExpandableLayout expandableLayout;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView imageView;

    /**
     * Same instance as rootView. It is the root cast, not a looked-up child.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final LinearLayout secondLayout;

    /**
     * Typed as plain View, so any view type carrying list_group_divider satisfies bind.
     */
    @NonNull
    public final View divider;

    public LayoutExpandableListGroupBinding(@NonNull LinearLayout rootView,
                                            @NonNull ExpandableLayout expandableLayout,
                                            @NonNull FrameLayout frameLayout, @NonNull ImageView imageView,
                                            @NonNull LinearLayout container, @NonNull LinearLayout firstLayout,
                                            @NonNull LinearLayout secondLayout, @NonNull View divider) {
        this.rootView = rootView;
        this.expandableLayout = expandableLayout;
        this.frameLayout = frameLayout;
        this.imageView = imageView;
        this.container = container;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.divider = divider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Only a three-argument form exists. Pass null and false for a detached row.
     */
    @NonNull
    public static LayoutExpandableListGroupBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes the call return the row root that bind needs.
        // The parent is used only for layout params.
        View root = inflater.inflate(R.layout.layout_expandable_list_group, parent, false);
        // parent must not be null when attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutExpandableListGroupBinding bind(@NonNull View rootView) {
        // id holds whichever id is being tried, so the message names the first missing view. For
        // example, with only the divider absent, it names list_group_divider.
        int id;
        id = R.id.list_group_expandable;
        ExpandableLayout expandableLayout = ViewBindings.findChildViewById(rootView, id);
        if (expandableLayout != null) {
            id = R.id.list_group_frame;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout != null) {
                id = R.id.list_group_image;
                ImageView imageView = ViewBindings.findChildViewById(rootView, id);
                if (imageView != null) {
                    // The cast runs after three successful lookups. A root that is not a
                    // LinearLayout fails here with ClassCastException rather than the missing-view
                    // message.
                    LinearLayout rootLayout = (LinearLayout) rootView;
                    id = R.id.list_group_first_layout;
                    LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
                    if (firstLayout != null) {
                        id = R.id.list_group_second_layout;
                        LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
                        if (secondLayout != null) {
                            id = R.id.list_group_divider;
                            View divider = ViewBindings.findChildViewById(rootView, id);
                            if (divider != null) {
                                // Reached only when all six lookups found their views.
                                return new LayoutExpandableListGroupBinding(rootLayout, expandableLayout, frameLayout,
                                    imageView, rootLayout, firstLayout, secondLayout, divider);
                            }
                        }
                    }
                }
            }
        }
        // Common exit for every failed check. getResourceName turns the id into its name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
