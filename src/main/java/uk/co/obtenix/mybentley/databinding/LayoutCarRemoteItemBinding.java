/*
 * Gives typed access to the views of one car remote item: a constraint Group, a nested content
 * layout, two images, two frames, an image button, a progress bar and three text views. inflate
 * builds the tree from layout_car_remote_item and hands it to bind. bind checks every view in a
 * fixed order and throws on the first one that is absent. The root ConstraintLayout is stored
 * twice, as rootView and as container. contentLayout is a separate nested ConstraintLayout found
 * by id.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutCarRemoteItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * A ConstraintLayout Group helper. Setting its visibility is applied to the views it
     * references in the layout, not to a single child view.
     */
    @NonNull
    public final Group group;

    /**
     * Same object as rootView whenever built by bind. It is not a child lookup, unlike
     * contentLayout.
     */
    @NonNull
    public final ConstraintLayout container;

    /**
     * Looked up by car_remote_content, so it is a descendant of the root and never the root
     * itself.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final FrameLayout firstFrame;

    @NonNull
    public final AppCompatImageButton imageButton;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FrameLayout secondFrame;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView thirdText;

    public LayoutCarRemoteItemBinding(@NonNull ConstraintLayout rootView, @NonNull Group group,
                                      @NonNull ConstraintLayout container, @NonNull ConstraintLayout contentLayout,
                                      @NonNull ImageView firstImage, @NonNull FrameLayout firstFrame,
                                      @NonNull AppCompatImageButton imageButton, @NonNull ImageView secondImage,
                                      @NonNull ProgressBar progressBar, @NonNull FrameLayout secondFrame,
                                      @NonNull TextView firstText, @NonNull TextView secondText,
                                      @NonNull TextView thirdText) {
        this.rootView = rootView;
        this.group = group;
        this.container = container;
        this.contentLayout = contentLayout;
        this.firstImage = firstImage;
        this.firstFrame = firstFrame;
        this.imageButton = imageButton;
        this.secondImage = secondImage;
        this.progressBar = progressBar;
        this.secondFrame = secondFrame;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the root that bind received, cast to ConstraintLayout.
        return rootView;
    }

    /**
     * Offers only the three-argument form. Callers without a parent pass null and false, and then
     * the root's layout attributes from the XML stay unapplied until it is added.
     */
    @NonNull
    public static LayoutCarRemoteItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // attachToRoot is always false so the inflater returns the item root rather than the
        // parent. The parent still supplies layout params.
        View root = inflater.inflate(R.layout.layout_car_remote_item, parent, false);
        // When this is true, parent must be non-null, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutCarRemoteItemBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so the message at the end names the exact missing
        // view. For example, if the progress bar is absent, id equals car_remote_progress_bar when
        // the throw runs.
        int id;
        id = R.id.car_remote_group;
        Group group = ViewBindings.findChildViewById(rootView, id);
        if (group != null) {
            // The cast comes after the group lookup. With a missing group, the missing-view
            // exception is thrown first. With the group present but a root of another type, a
            // ClassCastException is thrown here instead.
            ConstraintLayout container = (ConstraintLayout) rootView;
            id = R.id.car_remote_content;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
                id = R.id.car_remote_first_image;
                ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
                if (firstImage != null) {
                    id = R.id.car_remote_first_frame;
                    FrameLayout firstFrame = ViewBindings.findChildViewById(rootView, id);
                    if (firstFrame != null) {
                        id = R.id.car_remote_image_button;
                        AppCompatImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
                        if (imageButton != null) {
                            id = R.id.car_remote_second_image;
                            ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
                            if (secondImage != null) {
                                id = R.id.car_remote_progress_bar;
                                ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                                if (progressBar != null) {
                                    id = R.id.car_remote_second_frame;
                                    FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, id);
                                    if (secondFrame != null) {
                                        id = R.id.car_remote_first_text;
                                        TextView firstText = ViewBindings.findChildViewById(rootView, id);
                                        if (firstText != null) {
                                            id = R.id.car_remote_second_text;
                                            TextView secondText = ViewBindings.findChildViewById(rootView, id);
                                            if (secondText != null) {
                                                id = R.id.car_remote_third_text;
                                                TextView thirdText = ViewBindings.findChildViewById(rootView, id);
                                                if (thirdText != null) {
                                                    // Reached only after all eleven child lookups
                                                    // succeeded. The same root object fills both
                                                    // rootView and container.
                                                    return new LayoutCarRemoteItemBinding((ConstraintLayout) rootView, group,
                                                        container, contentLayout, firstImage, firstFrame, imageButton,
                                                        secondImage, progressBar, secondFrame, firstText, secondText,
                                                        thirdText);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Shared exit for every failed check. getResourceName converts the stored id into its
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
