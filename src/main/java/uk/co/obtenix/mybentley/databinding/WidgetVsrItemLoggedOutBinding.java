/*
 * Binds the logged-out widget item layout, exposing its button and text view under a LinearLayout
 * root. Both lookups must succeed or bind throws with the name of the missing id, so callers get
 * either a full binding or an exception.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class WidgetVsrItemLoggedOutBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final Button button;

    public final TextView textView;

    public WidgetVsrItemLoggedOutBinding(LinearLayout rootView,
                                         Button button, TextView textView) {
        this.rootView = rootView;
        this.button = button;
        this.textView = textView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static WidgetVsrItemLoggedOutBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                        boolean attachToParent) {
        // parent must be non-null when attachToParent is true, because the view is added to it by
        // hand after inflating unattached.
        View root = inflater.inflate(R.layout.widget_vsr_item_logged_out, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetVsrItemLoggedOutBinding bind(View view) {
        int id = R.id.button;
        Button button = ViewBindings.findChildViewById(view, id);
        if (button != null) {
            // The textView field is filled from the loggedOutTextView id, not an id named
            // textView, so the layout and this lookup must keep that id matched.
            id = R.id.loggedOutTextView;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                return new WidgetVsrItemLoggedOutBinding((LinearLayout) view, button, textView);
            }
        }
        // Reached when either lookup fails; id then holds the id last tried, for example
        // loggedOutTextView when only the button was found.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
