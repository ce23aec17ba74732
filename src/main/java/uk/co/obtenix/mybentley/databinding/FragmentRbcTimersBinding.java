/*
 * Binds a ConstraintLayout-rooted layout that holds a MaterialButton and a RecyclerView. bind
 * looks up the button, casts the root, then looks up the recycler view, and throws with the name
 * of the first missing id. Two factories feed bind: inflate, which uses no parent, and
 * inflateWithParent, which takes one. The root is kept both as rootView and as constraintLayout.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class FragmentRbcTimersBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton button;

    /**
     * This is the same object as rootView, because bind passes the cast root for both parameters.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final RecyclerView recyclerView;

    public FragmentRbcTimersBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton button,
      @NonNull ConstraintLayout constraintLayout, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.button = button;
        this.constraintLayout = constraintLayout;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static FragmentRbcTimersBinding bind(@NonNull View view) {
        
        int id;
        missingId: {
            id = R.id.O;
            MaterialButton button = ViewBindings.findChildViewById(view, id);
            if (button == null) {
                break missingId;
            }
            // The cast comes after the button lookup, so a missing button is reported before a
            // wrong root type could raise ClassCastException.
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            id = R.id.V5;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView == null) {
                break missingId;
            }
            return new FragmentRbcTimersBinding(constraintLayout, button, constraintLayout, recyclerView
	    
          );
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflating @NonNull FragmentRbcTimersBinding without a parent.
     *
     * @param inflater the available {@link LayoutInflater}.
     */
    @NonNull
    public static FragmentRbcTimersBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, no container's layout parameters are applied to the root, and
        // passing attachToParent false keeps addView from being called on null.
        return inflateWithParent(inflater, null, false);
    }

    /**
     * Inflating @NonNull FragmentRbcTimersBinding into the root of {@code parent}.
     * The new views are attached to the parent view if {@code attachToParent} is true
     * see: {@link LayoutInflater#inflate(int, ViewGroup, boolean)}
     *
     * @param inflater the available {@link LayoutInflater}.
     * @param parent the parent layout or null.
     * @param attachToParent True to attach to the parent.
     */
    @NonNull
    public static FragmentRbcTimersBinding inflateWithParent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
        
        // The view is always inflated unattached, so bind receives the layout root rather than
        // parent; attaching, when requested, happens on the next lines.
        View view = inflater.inflate(R.layout.X, parent, false);
        if (attachToParent) {
          parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
  }
