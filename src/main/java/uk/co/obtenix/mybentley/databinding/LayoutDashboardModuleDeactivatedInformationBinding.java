/*
 * Gives typed access to a deactivated-module notice: an image button and a text view inside a
 * ConstraintLayout root. bind checks each child in turn and throws as soon as one is absent. The
 * same root object then becomes both rootView and container. No inflate method exists, so callers
 * pass a view that is already inflated.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutDashboardModuleDeactivatedInformationBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Always the same instance as rootView when built by bind.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ImageButton imageButton;

    @NonNull
    public final TextView textView;

    public LayoutDashboardModuleDeactivatedInformationBinding(@NonNull ConstraintLayout rootView,
                                                              @NonNull ConstraintLayout container,
                                                              @NonNull ImageButton imageButton,
                                                              @NonNull TextView textView) {
        this.rootView = rootView;
        this.container = container;
        this.imageButton = imageButton;
        this.textView = textView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutDashboardModuleDeactivatedInformationBinding bind(@NonNull View rootView) {
        // The cast comes before any lookup. A root of the wrong type therefore fails with
        // ClassCastException before any missing-view check runs.
        ConstraintLayout container = (ConstraintLayout) rootView;
        int id = R.id.module_deactivated_button;
        ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
        if (imageButton == null) {
            // Throws at once, so the text lookup is never attempted when the button is missing.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.module_deactivated_text;
        TextView textView = ViewBindings.findChildViewById(rootView, id);
        if (textView == null) {
            // Names module_deactivated_text, because id was reassigned just before this lookup.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // The root is passed for both rootView and container, so the two fields can never differ.
        return new LayoutDashboardModuleDeactivatedInformationBinding(container, container, imageButton, textView);
    }
}
