/*
 * Wraps an inflated search list item layout with direct references to its progress bar and text
 * view. inflate builds the view tree and hands it to bind. bind looks up each required child by id
 * and throws if any is missing, so a returned binding always holds non-null views. The root is
 * cast to ConstraintLayout, so the layout's root must be of that type.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class ListItemSearchDefaultBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final ProgressBar progressBar;

    public final TextView textView;

    public ListItemSearchDefaultBinding(ConstraintLayout rootView,
                                        ProgressBar progressBar, TextView textView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.textView = textView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ListItemSearchDefaultBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                       boolean attachToParent) {
        // Inflating with attach set to false still lets a non-null parent supply layout params.
        // The view is added by hand below only when asked, so parent must be non-null in that
        // case.
        View root = inflater.inflate(R.layout.list_item_search_default, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListItemSearchDefaultBinding bind(View view) {
        // id is reassigned before each lookup so that the error below names the first view not
        // found. For example, with progressBar present and textView missing, the message carries
        // textView's resource name.
        int id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
        if (progressBar != null) {
            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                return new ListItemSearchDefaultBinding((ConstraintLayout) view, progressBar, textView);
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
