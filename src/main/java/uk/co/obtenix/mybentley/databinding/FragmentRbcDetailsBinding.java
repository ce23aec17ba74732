/*
 * Binds a LinearLayout-rooted layout that holds a TabLayout and a ViewPager2, and exposes both
 * children and the root through final fields. inflate creates the tree and passes it to bind,
 * which casts the root and looks up the two children by id. If either child is missing, bind
 * throws with the resource name of the first one that was not found.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import uk.co.obtenix.mybentley.R;

public final class FragmentRbcDetailsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * This is the same object as rootView.
     */
    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 pager;

    public FragmentRbcDetailsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearLayout,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 pager) {
        this.rootView = rootView;
        this.linearLayout = linearLayout;
        this.tabLayout = tabLayout;
        this.pager = pager;
    }

    @NonNull
    public static FragmentRbcDetailsBinding bind(@NonNull View view) {
        
        int id;
        missingId: {
            // The cast comes before any lookup, so a root that is not a LinearLayout fails with
            // ClassCastException before any id is checked.
            LinearLayout linearLayout = (LinearLayout) view;
            id = R.id.w6;
            TabLayout tabLayout = ViewBindings.findChildViewById(view, id);
            if (tabLayout == null) {
                break missingId;
            }
            id = R.id.Sb;
            ViewPager2 pager = ViewBindings.findChildViewById(view, id);
            if (pager == null) {
                break missingId;
            }
            return new FragmentRbcDetailsBinding(linearLayout, linearLayout, tabLayout, pager
	    
          );
        }
        // id holds whichever of the two lookups returned null, because each break leaves the block
        // right after that id was set.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflating @NonNull FragmentRbcDetailsBinding into the root of {@code parent}.
     * The new views are attached to the parent view if {@code attachToParent} is true
     * see: {@link LayoutInflater#inflate(int, ViewGroup, boolean)}
     *
     * @param inflater the available {@link LayoutInflater}.
     * @param parent the parent layout or null.
     * @param attachToParent True to attach to the parent.
     */
    @NonNull
    public static FragmentRbcDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
        
        // The view is inflated unattached, so the returned view is the layout root that bind
        // expects; when attachToParent is true the root is added to parent, which must then not be
        // null.
        View view = inflater.inflate(R.layout.V, parent, false);
        if (attachToParent) {
          parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
  }
