/*
 * Binds a layout with two buttons, two label-and-input pairs, two row containers and five further
 * labels under a LinearLayout root. inflate builds the tree from R.layout.m0, then bind resolves
 * all thirteen children by id and produces an instance only if every one exists. The constructor
 * keeps the references, callers read the public fields, and the row fields are separate views from
 * root.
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

public final class FragmentVtsRegistrationAdditionalNumbersBinding implements ViewBinding {
    /**
     * Found under R.id.R; secondButton comes from R.id.S.
     */
    public final MaterialButton firstButton;
    /**
     * firstLabel and firstInput come from X0 and Y0, and secondLabel and secondInput come from Z0
     * and a1.
     */
    public final TextView firstLabel;
    public final EditText firstInput;
    /**
     * firstRow is R.id.W4 and secondRow is R.id.X4. Both are children found inside root.
     */
    public final LinearLayout firstRow;
    /**
     * thirdLabel through seventhLabel map in order to Ua, Va, Wa, Xa and Ya. The declaration order
     * here does not follow that mapping.
     */
    public final TextView fourthLabel;
    public final TextView fifthLabel;
    public final TextView sixthLabel;
    public final TextView seventhLabel;
    public final TextView thirdLabel;
    public final LinearLayout root;
    public final MaterialButton secondButton;
    public final TextView secondLabel;
    public final EditText secondInput;
    public final LinearLayout secondRow;

    /**
     * Copies fourteen references without checks. Seven TextView parameters appear in two groups,
     * so callers must keep the exact order bind uses or the labels swap without any error. Only
     * bind guarantees non-null values.
     */
    public FragmentVtsRegistrationAdditionalNumbersBinding(LinearLayout linearLayout, MaterialButton materialButton, MaterialButton materialButton2, TextView textView, EditText editText, TextView textView2, EditText editText2, LinearLayout linearLayout2, LinearLayout linearLayout3, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7) {
        this.root = linearLayout;
        this.firstButton = materialButton;
        this.secondButton = materialButton2;
        this.firstLabel = textView;
        this.firstInput = editText;
        this.secondLabel = textView2;
        this.secondInput = editText2;
        this.firstRow = linearLayout2;
        this.secondRow = linearLayout3;
        this.thirdLabel = textView3;
        this.fourthLabel = textView4;
        this.fifthLabel = textView5;
        this.sixthLabel = textView6;
        this.seventhLabel = textView7;
    }

    /**
     * Thirteen lookups run in the order R, S, X0, Y0, Z0, a1, W4, X4, Ua, Va, Wa, Xa, Ya, each
     * nested inside the previous success. The first null ends the chain. For example, if all
     * succeed up to Va but Wa is absent, id is R.id.Wa and the exception names it, and Xa and Ya
     * are never searched.
     */
    public static FragmentVtsRegistrationAdditionalNumbersBinding bind(View view) {
        int id = R.id.R;
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
        if (materialButton != null) {
            id = R.id.S;
            MaterialButton materialButton2 = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (materialButton2 != null) {
                id = R.id.X0;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    id = R.id.Y0;
                    EditText editText = (EditText) ViewBindings.findChildViewById(view, id);
                    if (editText != null) {
                        id = R.id.Z0;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView2 != null) {
                            id = R.id.a1;
                            EditText editText2 = (EditText) ViewBindings.findChildViewById(view, id);
                            if (editText2 != null) {
                                id = R.id.W4;
                                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (linearLayout != null) {
                                    id = R.id.X4;
                                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (linearLayout2 != null) {
                                        id = R.id.Ua;
                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (textView3 != null) {
                                            id = R.id.Va;
                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (textView4 != null) {
                                                id = R.id.Wa;
                                                TextView textView5 = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (textView5 != null) {
                                                    id = R.id.Xa;
                                                    TextView textView6 = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (textView6 != null) {
                                                        id = R.id.Ya;
                                                        TextView textView7 = (TextView) ViewBindings.findChildViewById(view, id);
                                                        if (textView7 != null) {
                                                            // Reached only when all thirteen children exist. The
                                                            // cast of the given view to LinearLayout can still
                                                            // throw ClassCastException.
                                                            return new FragmentVtsRegistrationAdditionalNumbersBinding((LinearLayout) view, materialButton, materialButton2, textView, editText, textView2, editText2, linearLayout, linearLayout2, textView3, textView4, textView5, textView6, textView7);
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
            }
        }
        // The message uses getResourceName on the last id tried, giving the resource name rather
        // than a bare integer.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentVtsRegistrationAdditionalNumbersBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // With attachToRoot false, the parent only lends layout params. When attachToParent is
        // true the view is added below, before bind runs, and viewGroup must then be non-null.
        View inflate = layoutInflater.inflate(R.layout.m0, viewGroup, false);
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
