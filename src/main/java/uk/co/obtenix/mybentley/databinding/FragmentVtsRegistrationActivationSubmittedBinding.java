/*
 * Binds a small layout of a button, an image and two text views under a LinearLayout root. inflate
 * builds it from R.layout.l0 and bind finds each child by id, so callers use the fields rather
 * than searching the tree.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentVtsRegistrationActivationSubmittedBinding implements ViewBinding {
    public final MaterialButton button;
    public final TextView firstText;
    public final ImageView image;
    public final LinearLayout root;
    public final TextView secondText;

    public FragmentVtsRegistrationActivationSubmittedBinding(LinearLayout linearLayout, MaterialButton materialButton, ImageView imageView, TextView textView, TextView textView2) {
        this.root = linearLayout;
        this.button = materialButton;
        this.image = imageView;
        this.firstText = textView;
        this.secondText = textView2;
    }

    /**
     * The lookup order is X, q3, mb, nb. When X and q3 resolve but mb returns null, id still
     * equals R.id.mb at the throw, so the message names that resource.
     */
    public static FragmentVtsRegistrationActivationSubmittedBinding bind(View view) {
        int id = R.id.X;
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
        if (materialButton != null) {
            id = R.id.q3;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                id = R.id.mb;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    id = R.id.nb;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView2 != null) {
                        // The view passed in becomes root directly. Any view that is not a
                        // LinearLayout throws ClassCastException.
                        return new FragmentVtsRegistrationActivationSubmittedBinding((LinearLayout) view, materialButton, imageView, textView, textView2);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentVtsRegistrationActivationSubmittedBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.l0, viewGroup, false);
        // viewGroup must be non-null when this branch is taken. The view is added before bind
        // runs, so it stays attached if bind throws.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public LinearLayout getRoot() {
        return this.root;
    }
}
