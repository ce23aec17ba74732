/*
 * Binds the views of a layout rooted in a ConstraintLayout, gathering an ArcProgressBarView, a
 * button, a nested ConstraintLayout, an image, a ScrollView, a divider and five text views into
 * final fields. inflate builds the tree without attaching it, optionally adds it to the parent,
 * and delegates to bind. bind looks up each child by id in a fixed order and throws on the first
 * one that is absent. The root appears twice, as rootView and as constraintLayout, while
 * constraintLayout2 and scrollView are separate children found by id.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.vsr.ui.ArcProgressBarView;

public final class FragmentRbcChargeStateBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ArcProgressBarView arcProgressBarView;

    @NonNull
    public final MaterialButton button;

    /**
     * This is the same object as rootView; it is not to be confused with constraintLayout2, which
     * is a child looked up by its own id.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ConstraintLayout constraintLayout2;

    @NonNull
    public final ImageView imageView;

    /**
     * This is a child found by id below the root, not the root itself.
     */
    @NonNull
    public final ScrollView scrollView;

    /**
     * This field is typed as a plain View, so any widget that carries this id satisfies bind.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView thirdText;

    @NonNull
    public final TextView fourthText;

    @NonNull
    public final TextView fifthText;

    public FragmentRbcChargeStateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ArcProgressBarView arcProgressBarView, @NonNull MaterialButton button,
      @NonNull ConstraintLayout constraintLayout, @NonNull ConstraintLayout constraintLayout2,
      @NonNull ImageView imageView, @NonNull ScrollView scrollView, @NonNull View divider,
      @NonNull TextView firstText, @NonNull TextView secondText, @NonNull TextView thirdText,
      @NonNull TextView fourthText, @NonNull TextView fifthText) {
        this.rootView = rootView;
        this.arcProgressBarView = arcProgressBarView;
        this.button = button;
        this.constraintLayout = constraintLayout;
        this.constraintLayout2 = constraintLayout2;
        this.imageView = imageView;
        this.scrollView = scrollView;
        this.divider = divider;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
    }

    @NonNull
    public static FragmentRbcChargeStateBinding bind(@NonNull View view) {
        
        int id;
        // A null result from any lookup breaks out here with id set to the failed lookup; the
        // constructor is reached only when all eleven children were found.
        missingId: {
            ConstraintLayout constraintLayout;
            ImageView imageView;
            id = R.id.g;
            ArcProgressBarView arcProgressBarView = ViewBindings.findChildViewById(view, id);
            if (arcProgressBarView == null) {
                break missingId;
            }
            id = R.id.N;
            MaterialButton button = ViewBindings.findChildViewById(view, id);
            if (button == null) {
                break missingId;
            }
            // Because the cast comes after the first two lookups, a missing progress view or
            // button is reported as a missing id before a wrong root type could raise
            // ClassCastException.
            constraintLayout = (ConstraintLayout) view;
            id = R.id.j0;
            ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(view, id);
            if (constraintLayout2 == null) {
                break missingId;
            }
            id = R.id.s2;
            imageView = ViewBindings.findChildViewById(view, id);
            if (imageView == null) {
                break missingId;
            }
            id = R.id.g6;
            ScrollView scrollView = ViewBindings.findChildViewById(view, id);
            if (scrollView == null) {
                break missingId;
            }
            id = R.id.k6;
            View divider = ViewBindings.findChildViewById(view, id);
            if (divider == null) {
                break missingId;
            }
            id = R.id.N6;
            TextView firstText = ViewBindings.findChildViewById(view, id);
            if (firstText == null) {
                break missingId;
            }
            id = R.id.O6;
            TextView secondText = ViewBindings.findChildViewById(view, id);
            if (secondText == null) {
                break missingId;
            }
            id = R.id.Q6;
            TextView thirdText = ViewBindings.findChildViewById(view, id);
            if (thirdText == null) {
                break missingId;
            }
            id = R.id.R6;
            TextView fourthText = ViewBindings.findChildViewById(view, id);
            if (fourthText == null) {
                break missingId;
            }
            id = R.id.S6;
            TextView fifthText = ViewBindings.findChildViewById(view, id);
            if (fifthText == null) {
                break missingId;
            }
            // constraintLayout is passed twice, so the rootView and constraintLayout fields both
            // hold the same root.
            return new FragmentRbcChargeStateBinding(constraintLayout, arcProgressBarView, button, constraintLayout, constraintLayout2, imageView, scrollView, divider, firstText, secondText, thirdText, fourthText, fifthText
	    
          );
        }
        // Only the first missing id is reported, because the lookups stop at the first break; a
        // layout missing several views shows them one at a time.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflating @NonNull FragmentRbcChargeStateBinding into the root of {@code parent}.
     * The new views are attached to the parent view if {@code attachToParent} is true
     * see: {@link LayoutInflater#inflate(int, ViewGroup, boolean)}
     *
     * @param inflater the available {@link LayoutInflater}.
     * @param parent the parent layout or null.
     * @param attachToParent True to attach to the parent.
     */
    @NonNull
    public static FragmentRbcChargeStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
        
        // The view is always inflated unattached, because inflating with attachToParent true would
        // return parent instead of the layout root, and bind would then search the wrong tree;
        // parent still supplies layout parameters.
        View view = inflater.inflate(R.layout.U, parent, false);
        if (attachToParent) {
          parent.addView(view);
        }
        // bind runs on the new view whether or not it was attached, so both paths yield the same
        // binding.
        return bind(view);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the same ConstraintLayout that is held in constraintLayout.
        return rootView;
    }
  }
