/*
 * Binds the vehicle picker widget layout, whose LinearLayout root holds one required RecyclerView.
 * inflate creates the tree without attaching it, optionally adds it to the parent, and passes it
 * to bind. bind throws NullPointerException naming the id if the list is not found.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class WidgetVsrFragmentVehiclePickerBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final RecyclerView recyclerView;

    public WidgetVsrFragmentVehiclePickerBinding(LinearLayout rootView,
                                                 RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static WidgetVsrFragmentVehiclePickerBinding inflate(LayoutInflater inflater,
                                                                ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false keeps its layout params. A null parent works
        // only when attachToParent is false, since addView is called on it otherwise.
        View root = inflater.inflate(R.layout.widget_vsr_fragment_vehicle_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetVsrFragmentVehiclePickerBinding bind(View view) {
        int id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
        if (recyclerView != null) {
            // The cast throws ClassCastException if the view given to bind is not a LinearLayout.
            return new WidgetVsrFragmentVehiclePickerBinding((LinearLayout) view, recyclerView);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
