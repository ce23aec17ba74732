/*
 * Wraps the view tree of a layout holding an EditText, a confirm MaterialButton, a ScrollView,
 * three text views and an UnderlineTextView. inflate creates it from R.layout.k0, and bind
 * resolves each child by id, failing on the first one absent; the constructor just keeps the
 * results. getRoot returns the outer ConstraintLayout, which is the view bind was given rather
 * than a looked-up child.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.UnderlineTextView;

public final class FragmentVinConfirmBinding implements ViewBinding {
    public final MaterialButton confirmButton;
    public final EditText input;
    /**
     * Looked up under R.id.y0, so it is an inner container distinct from root.
     */
    public final ConstraintLayout innerLayout;
    public final TextView firstText;
    public final TextView secondText;
    public final ScrollView scrollView;
    public final ConstraintLayout root;
    public final TextView thirdText;
    public final UnderlineTextView underlineText;

    /**
     * Keeps each argument unchanged. Three TextView parameters sit side by side, so their order
     * decides which of firstText, secondText and thirdText gets which view.
     */
    public FragmentVinConfirmBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, EditText editText, MaterialButton materialButton, ScrollView scrollView2, TextView textView, TextView textView2, TextView textView3, UnderlineTextView underlineTextView) {
        this.root = constraintLayout;
        this.innerLayout = constraintLayout2;
        this.input = editText;
        this.confirmButton = materialButton;
        this.scrollView = scrollView2;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
        this.underlineText = underlineTextView;
    }

    /**
     * Tries y0, W0, c5, f6, p7, aa, Fa and Qb in turn. id is reassigned before each lookup, so a
     * null at R.id.f6 leaves id as f6 and the thrown message carries that resource name. The later
     * ids are never looked up.
     */
    public static FragmentVinConfirmBinding bind(View view) {
        int id = R.id.y0;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
        if (constraintLayout != null) {
            id = R.id.W0;
            EditText editText = (EditText) ViewBindings.findChildViewById(view, id);
            if (editText != null) {
                id = R.id.c5;
                MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
                if (materialButton != null) {
                    id = R.id.f6;
                    ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, id);
                    if (scrollView != null) {
                        id = R.id.p7;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView != null) {
                            id = R.id.aa;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView2 != null) {
                                id = R.id.Fa;
                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                                if (textView3 != null) {
                                    id = R.id.Qb;
                                    UnderlineTextView underlineTextView = (UnderlineTextView) ViewBindings.findChildViewById(view, id);
                                    if (underlineTextView != null) {
                                        // The root is cast only once every child is found, so a
                                        // root that is not a ConstraintLayout surfaces here as
                                        // ClassCastException.
                                        return new FragmentVinConfirmBinding((ConstraintLayout) view, constraintLayout, editText, materialButton, scrollView, textView, textView2, textView3, underlineTextView);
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

    public static FragmentVinConfirmBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets it supply layout params without adding
        // the view. Adding is done below, and only when requested.
        View inflate = layoutInflater.inflate(R.layout.k0, viewGroup, false);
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
