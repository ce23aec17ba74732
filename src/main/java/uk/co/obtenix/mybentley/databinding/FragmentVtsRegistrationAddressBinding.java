/*
 * Binds a layout of six text inputs, two labels and one button under a LinearLayout root. inflate
 * builds it from R.layout.n0, and bind looks up every child by id, throwing on the first one
 * missing. The constructor only stores the results, and callers read them through the public
 * fields.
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

public final class FragmentVtsRegistrationAddressBinding implements ViewBinding {
    public final MaterialButton button;
    public final EditText firstInput;
    public final TextView firstLabel;
    public final EditText fourthInput;
    public final EditText fifthInput;
    /**
     * firstInput to fifthInput come from b1, c1, d1, e1 and f1. sixthInput breaks that run and is
     * found under R.id.Za.
     */
    public final EditText sixthInput;
    /**
     * firstLabel is R.id.ab and secondLabel is R.id.bb.
     */
    public final TextView secondLabel;
    public final EditText secondInput;
    public final EditText thirdInput;
    public final LinearLayout root;

    /**
     * Six EditText parameters in a row mean a reordered call still compiles but puts each input in
     * the wrong field. Nothing here checks for null.
     */
    public FragmentVtsRegistrationAddressBinding(LinearLayout linearLayout, MaterialButton materialButton, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, TextView textView, TextView textView2) {
        this.root = linearLayout;
        this.button = materialButton;
        this.firstInput = editText;
        this.secondInput = editText2;
        this.thirdInput = editText3;
        this.fourthInput = editText4;
        this.fifthInput = editText5;
        this.sixthInput = editText6;
        this.firstLabel = textView;
        this.secondLabel = textView2;
    }

    /**
     * Lookups go T, b1, c1, d1, e1, f1, Za, ab, bb, and each success nests the next. For example,
     * if d1 is missing, id already equals R.id.d1 when the ifs unwind, so the message reports d1
     * and the later inputs and labels are skipped.
     */
    public static FragmentVtsRegistrationAddressBinding bind(View view) {
        int id = R.id.T;
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
        if (materialButton != null) {
            id = R.id.b1;
            EditText editText = (EditText) ViewBindings.findChildViewById(view, id);
            if (editText != null) {
                id = R.id.c1;
                EditText editText2 = (EditText) ViewBindings.findChildViewById(view, id);
                if (editText2 != null) {
                    id = R.id.d1;
                    EditText editText3 = (EditText) ViewBindings.findChildViewById(view, id);
                    if (editText3 != null) {
                        id = R.id.e1;
                        EditText editText4 = (EditText) ViewBindings.findChildViewById(view, id);
                        if (editText4 != null) {
                            id = R.id.f1;
                            EditText editText5 = (EditText) ViewBindings.findChildViewById(view, id);
                            if (editText5 != null) {
                                id = R.id.Za;
                                EditText editText6 = (EditText) ViewBindings.findChildViewById(view, id);
                                if (editText6 != null) {
                                    id = R.id.ab;
                                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (textView != null) {
                                        id = R.id.bb;
                                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (textView2 != null) {
                                            // The given view itself is cast to LinearLayout and
                                            // becomes root. Any other type throws
                                            // ClassCastException.
                                            return new FragmentVtsRegistrationAddressBinding((LinearLayout) view, materialButton, editText, editText2, editText3, editText4, editText5, editText6, textView, textView2);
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

    public static FragmentVtsRegistrationAddressBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates against the parent to get its layout params, but without attaching. If
        // attachToParent is true, viewGroup cannot be null, and the view is added before bind
        // runs.
        View inflate = layoutInflater.inflate(R.layout.n0, viewGroup, false);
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
