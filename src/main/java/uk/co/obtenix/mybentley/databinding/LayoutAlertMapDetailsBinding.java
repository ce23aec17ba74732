/*
 * Gives typed access to the views of one alert map details tree: a frame, three icons, a seek bar
 * and two text views. inflate builds the tree from layout_alert_map_details and passes it to bind.
 * bind looks up each child by id and throws if any is absent. The constructor only stores what
 * bind found. The root ConstraintLayout fills both rootView and container, so these two fields
 * always refer to one object.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutAlertMapDetailsBinding implements ViewBinding {
    /**
     * Returned by getRoot. When the binding comes from bind, this is the same instance as
     * container.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final ImageView thirdIcon;

    /**
     * Not looked up as a child: bind fills it with the root cast to ConstraintLayout, so changes
     * made through it affect the whole tree.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    public LayoutAlertMapDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frameLayout,
                                        @NonNull ImageView firstIcon, @NonNull ImageView secondIcon,
                                        @NonNull ImageView thirdIcon, @NonNull ConstraintLayout container,
                                        @NonNull SeekBar seekBar, @NonNull TextView firstText,
                                        @NonNull TextView secondText) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.container = container;
        this.seekBar = seekBar;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutAlertMapDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater cannot build layout params for the root, so the root's
        // own layout attributes from the XML are not applied until it is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutAlertMapDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is forced off so that the inflater returns the layout root itself, not the
        // parent, which is what bind needs. The parent is passed only for layout params.
        View root = inflater.inflate(R.layout.layout_alert_map_details, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutAlertMapDetailsBinding bind(@NonNull View rootView) {
        // id always holds the last id tried, so the exception names the first missing view. For
        // example, if the second icon is absent, id is alert_map_second_icon at the throw.
        int id;
        id = R.id.alert_map_frame;
        FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
        if (frameLayout != null) {
            id = R.id.alert_map_first_icon;
            ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
            if (firstIcon != null) {
                id = R.id.alert_map_second_icon;
                ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
                if (secondIcon != null) {
                    id = R.id.alert_map_third_icon;
                    ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
                    if (thirdIcon != null) {
                        // The root is cast rather than looked up. A root of another type fails
                        // here with ClassCastException, but only after the frame and the three
                        // icons were found.
                        ConstraintLayout container = (ConstraintLayout) rootView;
                        id = R.id.alert_map_seek_bar;
                        SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
                        if (seekBar != null) {
                            id = R.id.alert_map_first_text;
                            TextView firstText = ViewBindings.findChildViewById(rootView, id);
                            if (firstText != null) {
                                id = R.id.alert_map_second_text;
                                TextView secondText = ViewBindings.findChildViewById(rootView, id);
                                if (secondText != null) {
                                    return new LayoutAlertMapDetailsBinding((ConstraintLayout) rootView, frameLayout,
                                        firstIcon, secondIcon, thirdIcon, container, seekBar, firstText, secondText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed check falls through to here. getResourceName turns the numeric id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
