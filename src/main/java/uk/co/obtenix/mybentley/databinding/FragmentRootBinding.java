/*
 * Binds a FrameLayout-rooted layout that holds a BannerPresentingView, a FragmentContainerView,
 * two inner FrameLayouts and a ProgressView. inflate creates the tree and calls bind. bind looks
 * up all five children by id in a fixed order, only then casts the root, and throws with the name
 * of the first missing id. The root is stored twice, as rootView and as frameLayout2, while
 * frameLayout1 and frameLayout are distinct children.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.banner.BannerPresentingView;
import uk.co.obtenix.mybentley.ui.progress.ProgressView;

public final class FragmentRootBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final BannerPresentingView banner;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    /**
     * This is a child found by its own id, distinct both from frameLayout and from the root.
     */
    @NonNull
    public final FrameLayout frameLayout1;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ProgressView progressView;

    /**
     * This is the same object as rootView; despite the similar name, it is not a child like
     * frameLayout1.
     */
    @NonNull
    public final FrameLayout frameLayout2;

    public FragmentRootBinding(@NonNull FrameLayout rootView, @NonNull BannerPresentingView banner,
      @NonNull FragmentContainerView fragmentContainer, @NonNull FrameLayout frameLayout1,
      @NonNull FrameLayout frameLayout, @NonNull ProgressView progressView, @NonNull FrameLayout frameLayout2) {
        this.rootView = rootView;
        this.banner = banner;
        this.fragmentContainer = fragmentContainer;
        this.frameLayout1 = frameLayout1;
        this.frameLayout = frameLayout;
        this.progressView = progressView;
        this.frameLayout2 = frameLayout2;
    }

    @NonNull
    public static FragmentRootBinding bind(@NonNull View view) {
        
        int id;
        // Each null lookup breaks out with id still set to that lookup's id, so the exception
        // names the first absent child.
        missingId: {
            FrameLayout frameLayout;
            FrameLayout frameLayout2;
            ProgressView progressView;
            id = R.id.h;
            BannerPresentingView banner = ViewBindings.findChildViewById(view, id);
            if (banner == null) {
                break missingId;
            }
            id = R.id.t1;
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(view, id);
            if (fragmentContainer == null) {
                break missingId;
            }
            id = R.id.E1;
            FrameLayout frameLayout1 = ViewBindings.findChildViewById(view, id);
            if (frameLayout1 == null) {
                break missingId;
            }
            id = R.id.J1;
            frameLayout = ViewBindings.findChildViewById(view, id);
            if (frameLayout == null) {
                break missingId;
            }
            id = R.id.K1;
            progressView = ViewBindings.findChildViewById(view, id);
            if (progressView == null) {
                break missingId;
            }
            // The root is cast only after every child was found, so a missing child is always
            // reported before a wrong root type; a root that is not a FrameLayout then throws
            // ClassCastException here.
            frameLayout2 = (FrameLayout) view;
            return new FragmentRootBinding(frameLayout2, banner, fragmentContainer, frameLayout1, frameLayout, progressView, frameLayout2
	    
          );
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflating @NonNull FragmentRootBinding into the root of {@code parent}.
     * The new views are attached to the parent view if {@code attachToParent} is true
     * see: {@link LayoutInflater#inflate(int, ViewGroup, boolean)}
     *
     * @param inflater the available {@link LayoutInflater}.
     * @param parent the parent layout or null.
     * @param attachToParent True to attach to the parent.
     */
    @NonNull
    public static FragmentRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
        
        // The view is inflated unattached, so bind gets the layout root rather than parent, and
        // parent supplies only layout parameters; a null parent with attachToParent true fails at
        // addView.
        View view = inflater.inflate(R.layout.Z, parent, false);
        if (attachToParent) {
          parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the same FrameLayout that is stored in frameLayout2.
        return rootView;
    }
  }
