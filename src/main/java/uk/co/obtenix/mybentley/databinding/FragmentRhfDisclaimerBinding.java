/*
 * Binds a ScrollView-rooted layout that holds a MaterialButton, a title text, a LinearLayout and
 * two more text views into final fields. inflate creates the tree unattached, optionally adds it
 * to the parent and calls bind. bind looks up the children by id in a fixed order, casts the root
 * after the linear layout, and throws an exception naming the first id that is absent. rootView
 * and scrollView are the same ScrollView.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentRhfDisclaimerBinding implements ViewBinding {
    @NonNull
    public final ScrollView rootView;

    @NonNull
    public final MaterialButton button;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout linearLayout;

    /**
     * This is the same object as rootView, filled from the cast root in bind.
     */
    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView textView1;

    @NonNull
    public final TextView textView2;

    public FragmentRhfDisclaimerBinding(@NonNull ScrollView rootView, @NonNull MaterialButton button,
      @NonNull TextView titleText, @NonNull LinearLayout linearLayout, @NonNull ScrollView scrollView,
      @NonNull TextView textView1, @NonNull TextView textView2) {
        this.rootView = rootView;
        this.button = button;
        this.titleText = titleText;
        this.linearLayout = linearLayout;
        this.scrollView = scrollView;
        this.textView1 = textView1;
        this.textView2 = textView2;
    }

    @NonNull
    public static FragmentRhfDisclaimerBinding bind(@NonNull View view) {
        
        int id;
        // A null from any of the four lookups jumps out of this block, and id is left at the
        // failed lookup, so the message below names that view.
        missingId: {
            LinearLayout linearLayout;
            ScrollView scrollView;
            id = R.id.P;
            MaterialButton button = ViewBindings.findChildViewById(view, id);
            if (button == null) {
                break missingId;
            }
            id = R.id.S3;
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.R4;
            linearLayout = ViewBindings.findChildViewById(view, id);
            if (linearLayout == null) {
                break missingId;
            }
            // If the root is not a ScrollView this throws ClassCastException, but only after the
            // button, title and linear layout were found; the two text views are checked after
            // this point.
            scrollView = (ScrollView) view;
            id = R.id.Ba;
            TextView textView1 = ViewBindings.findChildViewById(view, id);
            if (textView1 == null) {
                break missingId;
            }
            id = R.id.wb;
            TextView textView2 = ViewBindings.findChildViewById(view, id);
            if (textView2 == null) {
                break missingId;
            }
            return new FragmentRhfDisclaimerBinding(scrollView, button, titleText, linearLayout, scrollView, textView1, textView2
	    
          );
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflating @NonNull FragmentRhfDisclaimerBinding into the root of {@code parent}.
     * The new views are attached to the parent view if {@code attachToParent} is true
     * see: {@link LayoutInflater#inflate(int, ViewGroup, boolean)}
     *
     * @param inflater the available {@link LayoutInflater}.
     * @param parent the parent layout or null.
     * @param attachToParent True to attach to the parent.
     */
    @NonNull
    public static FragmentRhfDisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
        
        // attachToParent is not forwarded to inflate, so the result is always the layout root that
        // bind expects; a null parent combined with true fails at addView.
        View view = inflater.inflate(R.layout.Y, parent, false);
        if (attachToParent) {
          parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }
  }
