/*
 * Holds direct references into one inflated card layout: a button, an image, four text views, a
 * content container and two nested range bindings. inflate builds the tree from R.layout.j0 and
 * passes it to bind, which looks up each required child by id in a fixed order, and the
 * constructor only stores what bind found. Callers then use the public fields instead of searching
 * the tree again, and getRoot hands back the outer ConstraintLayout.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentVehiclePoiDetailCardBinding implements ViewBinding {
    public final MaterialButton button;
    public final LayoutVsrCombinedRangeBottomSheetBinding combinedRangeBottomSheet;
    /**
     * The child under R.id.m0. Unlike layout, this is a separate view from root.
     */
    public final ConstraintLayout contentLayout;
    public final TextView firstText;
    public final TextView fourthText;
    public final ImageView image;
    /**
     * Same object as root, because bind passes the cast root view for both of these constructor
     * parameters.
     */
    public final ConstraintLayout layout;
    public final ConstraintLayout root;
    public final LayoutVsrSingleRangeBinding singleRange;
    public final TextView secondText;
    public final TextView thirdText;

    /**
     * Stores the references as given without checks, so only bind guarantees they are non-null.
     * The parameter order differs from the field order and several parameters share a type, so a
     * swap here still compiles but wires the wrong view to a field.
     */
    public FragmentVehiclePoiDetailCardBinding(ConstraintLayout constraintLayout, MaterialButton materialButton, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, ImageView imageView, LayoutVsrCombinedRangeBottomSheetBinding layoutVsrCombinedRangeBottomSheetBinding, LayoutVsrSingleRangeBinding layoutVsrSingleRangeBinding, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.root = constraintLayout;
        this.button = materialButton;
        this.layout = constraintLayout2;
        this.contentLayout = constraintLayout3;
        this.image = imageView;
        this.combinedRangeBottomSheet = layoutVsrCombinedRangeBottomSheetBinding;
        this.singleRange = layoutVsrSingleRangeBinding;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
        this.fourthText = textView4;
    }

    /**
     * Looks up F, m0, F2, F3, G3, V7, W7, X7 and Y7 in that order and stops at the first null. id
     * always holds the id being tried, so the exception names the missing one. For example, with F
     * and m0 found but F2 absent, id is R.id.F2 when control falls through.
     */
    public static FragmentVehiclePoiDetailCardBinding bind(View view) {
        int id = R.id.F;
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
        if (materialButton != null) {
            // The cast happens only after the button lookup succeeds. A root that is not a
            // ConstraintLayout fails with ClassCastException instead of the missing-view message.
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            id = R.id.m0;
            ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (constraintLayout2 != null) {
                id = R.id.F2;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
                if (imageView != null) {
                    id = R.id.F3;
                    View combinedRangeView = ViewBindings.findChildViewById(view, id);
                    if (combinedRangeView != null) {
                        // This nested bind runs before the later ids are checked, so anything it
                        // throws leaves this method early.
                        LayoutVsrCombinedRangeBottomSheetBinding combinedRangeBinding = LayoutVsrCombinedRangeBottomSheetBinding.bind(combinedRangeView);
                        id = R.id.G3;
                        View singleRangeView = ViewBindings.findChildViewById(view, id);
                        if (singleRangeView != null) {
                            LayoutVsrSingleRangeBinding singleRangeBinding = LayoutVsrSingleRangeBinding.bind(singleRangeView);
                            id = R.id.V7;
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView != null) {
                                id = R.id.W7;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                                if (textView2 != null) {
                                    id = R.id.X7;
                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (textView3 != null) {
                                        id = R.id.Y7;
                                        TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (textView4 != null) {
                                            return new FragmentVehiclePoiDetailCardBinding(constraintLayout, materialButton, constraintLayout, constraintLayout2, imageView, combinedRangeBinding, singleRangeBinding, textView, textView2, textView3, textView4);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentVehiclePoiDetailCardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout params. Attaching happens by
        // hand below, and viewGroup must be non-null when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.j0, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.root;
    }
}
