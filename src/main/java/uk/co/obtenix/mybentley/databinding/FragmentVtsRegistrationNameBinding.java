/*
 * Binds a layout of three text inputs, four labels and a button under a LinearLayout root. inflate
 * builds it from R.layout.p0, and bind resolves every required child by id before the constructor
 * stores them, so an instance built through bind has no null fields.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentVtsRegistrationNameBinding implements ViewBinding {
    public final MaterialButton button;
    public final EditText firstInput;
    /**
     * The labels map firstLabel to h9, secondLabel to i9, thirdLabel to Ja and fourthLabel to cb.
     * The inputs map to R0, S0 and T0 in order.
     */
    public final TextView firstLabel;
    public final TextView fourthLabel;
    public final EditText secondInput;
    public final TextView secondLabel;
    public final TextView thirdLabel;
    public final EditText thirdInput;
    public final LinearLayout root;

    /**
     * Parameter order, not names, decides which field each view lands in. The compiler cannot tell
     * apart the three EditText parameters or the four TextView parameters.
     */
    public FragmentVtsRegistrationNameBinding(LinearLayout linearLayout, MaterialButton materialButton, EditText editText, EditText editText2, EditText editText3, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.root = linearLayout;
        this.button = materialButton;
        this.firstInput = editText;
        this.secondInput = editText2;
        this.thirdInput = editText3;
        this.firstLabel = textView;
        this.secondLabel = textView2;
        this.thirdLabel = textView3;
        this.fourthLabel = textView4;
    }

    /**
     * The chain runs x, R0, S0, T0, h9, i9, Ja, cb, and a null at any step skips the rest. With x,
     * R0 and S0 present but T0 absent, the exception reports R.id.T0, because id was set to it
     * just before the failed lookup.
     */
    public static FragmentVtsRegistrationNameBinding bind(View view) {
        int id = R.id.x;
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
        if (materialButton != null) {
            id = R.id.R0;
            EditText editText = (EditText) ViewBindings.findChildViewById(view, id);
            if (editText != null) {
                id = R.id.S0;
                EditText editText2 = (EditText) ViewBindings.findChildViewById(view, id);
                if (editText2 != null) {
                    id = R.id.T0;
                    EditText editText3 = (EditText) ViewBindings.findChildViewById(view, id);
                    if (editText3 != null) {
                        id = R.id.h9;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView != null) {
                            id = R.id.i9;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView2 != null) {
                                id = R.id.Ja;
                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                                if (textView3 != null) {
                                    id = R.id.cb;
                                    TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (textView4 != null) {
                                        // Only here is the passed view cast to LinearLayout, after
                                        // all eight children have been found.
                                        return new FragmentVtsRegistrationNameBinding((LinearLayout) view, materialButton, editText, editText2, editText3, textView, textView2, textView3, textView4);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Thrown as NullPointerException with the resource name of the id that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentVtsRegistrationNameBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is false, so the parent only provides layout params. The view is added by
        // hand afterwards when asked, which needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.p0, viewGroup, false);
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
