/*
 * Gives typed access to one expandable dropdown group row: an ExpandableLayout, a frame, an image
 * and two inner LinearLayouts under a LinearLayout root. inflate builds the row from
 * layout_expandable_dropdown_group and passes it to bind. bind checks each child in order and
 * throws on the first missing one. The root is stored twice, as rootView and as container.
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

public final class LayoutExpandableDropdownGroupBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * An ExpandableLayout from the expandablelayout library, found by dropdown_group_expandable.
     * It holds the part of the row that can collapse and expand.
     */
    @NonNull
    public final ExpandableLayout expandableLayout;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView imageView;

    /**
     * The root cast to LinearLayout, not a child. It is the same instance as rootView.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final LinearLayout secondLayout;

    public LayoutExpandableDropdownGroupBinding(@NonNull LinearLayout rootView,
                                                @NonNull ExpandableLayout expandableLayout,
                                                @NonNull FrameLayout frameLayout,
                                                @NonNull ImageView imageView, @NonNull LinearLayout container,
                                                @NonNull LinearLayout firstLayout,
                                                @NonNull LinearLayout secondLayout) {
        this.rootView = rootView;
        this.expandableLayout = expandableLayout;
        this.frameLayout = frameLayout;
        this.imageView = imageView;
        this.container = container;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutExpandableDropdownGroupBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the row root, which bind expects,
        // instead of the parent.
        View root = inflater.inflate(R.layout.layout_expandable_dropdown_group, parent, false);
        // parent must be non-null here, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutExpandableDropdownGroupBinding bind(@NonNull View rootView) {
        // id records the id in progress, so the thrown message names the first absent view. For
        // example, if only the second inner layout is missing, it names
        // dropdown_group_second_layout.
        int id;
        id = R.id.dropdown_group_expandable;
        ExpandableLayout expandableLayout = ViewBindings.findChildViewById(rootView, id);
        if (expandableLayout != null) {
            id = R.id.dropdown_group_frame;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout != null) {
                id = R.id.dropdown_group_image;
                ImageView imageView = ViewBindings.findChildViewById(rootView, id);
                if (imageView != null) {
                    // The cast follows the first three lookups. A non-LinearLayout root fails here
                    // with ClassCastException only when those three views were found.
                    LinearLayout rootLayout = (LinearLayout) rootView;
                    id = R.id.dropdown_group_first_layout;
                    LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
                    if (firstLayout != null) {
                        id = R.id.dropdown_group_second_layout;
                        LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
                        if (secondLayout != null) {
                            // rootLayout fills both the root and container slots, so the two
                            // always match.
                            return new LayoutExpandableDropdownGroupBinding(rootLayout, expandableLayout, frameLayout,
                                imageView, rootLayout, firstLayout, secondLayout);
                        }
                    }
                }
            }
        }
        // Shared exit for all failed lookups. getResourceName gives a readable id name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
