/*
 * Binds a vehicle picker row: an image, an inner LinearLayout, and title and subtitle text views,
 * all under a LinearLayout root. bind looks the four children up in a fixed order and stops at the
 * first one missing. Because the checks are nested, the constructor runs only when all four were
 * found; otherwise a NullPointerException names the failing id.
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

import uk.co.obtenix.mybentley.R;

public final class WidgetVsrItemVehiclePickerBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final ImageView imageView;

    /**
     * A child LinearLayout found by id inside the row, separate from rootView even though both
     * have the same type.
     */
    public final LinearLayout layout;

    public final TextView titleView;

    public final TextView subtitleView;

    public WidgetVsrItemVehiclePickerBinding(LinearLayout rootView,
                                             ImageView imageView, LinearLayout layout, TextView titleView, TextView subtitleView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.layout = layout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static WidgetVsrItemVehiclePickerBinding inflate(LayoutInflater inflater,
                                                            ViewGroup parent, boolean attachToParent) {
        // parent must be non-null when attachToParent is true, since the unattached view is added
        // to it by hand.
        View root = inflater.inflate(R.layout.widget_vsr_item_vehicle_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetVsrItemVehiclePickerBinding bind(View view) {
        // The lookup order decides which id is reported. If imageView and layout are found but
        // titleView is not, id is titleView and subtitleView is never searched.
        int id = R.id.imageView;
        ImageView imageView = ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.layout;
            LinearLayout layout = ViewBindings.findChildViewById(view, id);
            if (layout != null) {
                id = R.id.titleView;
                TextView titleView = ViewBindings.findChildViewById(view, id);
                if (titleView != null) {
                    id = R.id.subtitleView;
                    TextView subtitleView = ViewBindings.findChildViewById(view, id);
                    if (subtitleView != null) {
                        // The root cast throws ClassCastException if the bound view is not a
                        // LinearLayout.
                        return new WidgetVsrItemVehiclePickerBinding((LinearLayout) view, imageView, layout, titleView, subtitleView);
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
