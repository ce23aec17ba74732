/*
 * Holds typed references to the views of one inflated layout whose root is a ScrollView, so
 * callers reach the button, linear layout, recycler view and JustifyTextView without repeated
 * lookups. inflate creates the view tree and hands it to bind, which finds each required child by
 * id, casts the root, and either builds the binding or throws an exception naming the first id it
 * could not find. The fields are set once in the constructor and never change, and getRoot returns
 * the same ScrollView that is also stored as scrollView.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.JustifyTextView;

public final class FragmentRahTimersBinding implements ViewBinding {
    @NonNull
    public final ScrollView rootView;

    @NonNull
    public final MaterialButton button;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * This is the same object as rootView, because bind passes the cast root for both parameters.
     */
    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final JustifyTextView justifyTextView;

    public FragmentRahTimersBinding(@NonNull ScrollView rootView, @NonNull MaterialButton button,
      @NonNull LinearLayout linearLayout, @NonNull RecyclerView recyclerView, @NonNull ScrollView scrollView,
      @NonNull JustifyTextView justifyTextView) {
        this.rootView = rootView;
        this.button = button;
        this.linearLayout = linearLayout;
        this.recyclerView = recyclerView;
        this.scrollView = scrollView;
        this.justifyTextView = justifyTextView;
    }

    @NonNull
    public static FragmentRahTimersBinding bind(@NonNull View view) {
        
        int id;
        // A lookup that returns null jumps out of this labelled block while id still holds the id
        // just tried, so the exception below names exactly that view; later ids are never looked
        // up.
        missingId: {
            LinearLayout linearLayout;
            ScrollView scrollView;
            id = R.id.M;
            MaterialButton button = ViewBindings.findChildViewById(view, id);
            if (button == null) {
                break missingId;
            }
            id = R.id.M4;
            linearLayout = ViewBindings.findChildViewById(view, id);
            if (linearLayout == null) {
                break missingId;
            }
            id = R.id.U5;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView == null) {
                break missingId;
            }
            // The root is cast here, between lookups, so a root of another type fails with
            // ClassCastException only after the button, linear layout and recycler view were all
            // found.
            scrollView = (ScrollView) view;
            id = R.id.r7;
            JustifyTextView justifyTextView = ViewBindings.findChildViewById(view, id);
            if (justifyTextView == null) {
                break missingId;
            }
            return new FragmentRahTimersBinding(scrollView, button, linearLayout, recyclerView, scrollView, justifyTextView
	    
          );
        }
        // This is reached only through a break; getResourceName turns the numeric id into its
        // resource name for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflating @NonNull FragmentRahTimersBinding into the root of {@code parent}.
     * The new views are attached to the parent view if {@code attachToParent} is true
     * see: {@link LayoutInflater#inflate(int, ViewGroup, boolean)}
     *
     * @param inflater the available {@link LayoutInflater}.
     * @param parent the parent layout or null.
     * @param attachToParent True to attach to the parent.
     */
    @NonNull
    public static FragmentRahTimersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
        
        // The view is inflated with attachToParent false even when attaching, so the returned view
        // is the layout root that bind expects and parent only supplies layout parameters; passing
        // true with a null parent fails at addView with NullPointerException.
        View view = inflater.inflate(R.layout.T, parent, false);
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
