/*
 * Binds a layout with a button, a check box, a LinearLayout container and two text views under a
 * ConstraintLayout root. inflate builds it from R.layout.o0, bind finds each child by id, and the
 * constructor stores them. No click or check listeners are set here.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentVtsRegistrationLegalBinding implements ViewBinding {
    public final MaterialButton button;
    public final CheckBox checkBox;
    public final TextView firstText;
    public final TextView secondText;
    public final ConstraintLayout root;
    /**
     * The child under R.id.Q4, separate from root.
     */
    public final LinearLayout termsLayout;

    /**
     * Stores references only. bind is what checks them for null before calling this.
     */
    public FragmentVtsRegistrationLegalBinding(ConstraintLayout constraintLayout, MaterialButton materialButton, CheckBox checkBox2, LinearLayout linearLayout, TextView textView, TextView textView2) {
        this.root = constraintLayout;
        this.button = materialButton;
        this.checkBox = checkBox2;
        this.termsLayout = linearLayout;
        this.firstText = textView;
        this.secondText = textView2;
    }

    /**
     * Checks w, d0, Q4, q7 and Ia in turn. If w and d0 resolve but Q4 does not, id is R.id.Q4 when
     * the throw runs, so the message names Q4.
     */
    public static FragmentVtsRegistrationLegalBinding bind(View view) {
        int id = R.id.w;
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
        if (materialButton != null) {
            id = R.id.d0;
            CheckBox checkBox2 = (CheckBox) ViewBindings.findChildViewById(view, id);
            if (checkBox2 != null) {
                id = R.id.Q4;
                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                if (linearLayout != null) {
                    id = R.id.q7;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        id = R.id.Ia;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView2 != null) {
                            // Casting the passed view to ConstraintLayout happens last. Any other
                            // root type gives ClassCastException.
                            return new FragmentVtsRegistrationLegalBinding((ConstraintLayout) view, materialButton, checkBox2, linearLayout, textView, textView2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentVtsRegistrationLegalBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent supplies layout params only. The optional addView below needs a non-null
        // viewGroup and runs before bind.
        View inflate = layoutInflater.inflate(R.layout.o0, viewGroup, false);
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
