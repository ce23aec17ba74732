/*
 * Gives typed access to a dashboard button: a MaterialButton, an icon and a progress bar inside a
 * FrameLayout root. Only bind is offered, so the caller supplies a view that is already inflated.
 * bind resolves each child by id, throws on the first missing one, and stores the root both as
 * rootView and as container.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class LayoutDashboardButtonBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final MaterialButton materialButton;

    /**
     * The root cast to FrameLayout, not a looked-up child. It is always the same object as
     * rootView.
     */
    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ProgressBar progressBar;

    public LayoutDashboardButtonBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton materialButton,
                                        @NonNull FrameLayout container, @NonNull ImageView icon,
                                        @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.materialButton = materialButton;
        this.container = container;
        this.icon = icon;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Takes an already inflated view, since no inflate method exists here.
     */
    @NonNull
    public static LayoutDashboardButtonBinding bind(@NonNull View rootView) {
        int id;
        // id keeps the id being tried, so the exception below names the first view not found. For
        // example, if the icon is absent, it names dashboard_button_icon.
        id = R.id.dashboard_button_material;
        MaterialButton materialButton = ViewBindings.findChildViewById(rootView, id);
        if (materialButton != null) {
            // The cast runs only after the button was found. A root that is not a FrameLayout then
            // fails with ClassCastException instead of the missing-view message.
            FrameLayout container = (FrameLayout) rootView;
            id = R.id.dashboard_button_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon != null) {
                id = R.id.dashboard_button_progress;
                ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                if (progressBar != null) {
                    return new LayoutDashboardButtonBinding((FrameLayout) rootView, materialButton, container, icon,
                        progressBar);
                }
            }
        }
        // Reached when any of the three lookups returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
