/*
 * Binds the what's-new layout: an icon, a Viewpager2Indicator and a ViewPager2 pager. inflate
 * builds the tree and passes it to bind. bind finds the three required children in order and
 * throws naming the first missing one. The returned holder keeps final references, and the caller
 * sets up the pager and indicator. getRoot returns the ConstraintLayout root.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.widget.Viewpager2Indicator;

public final class FragmentWhatsnewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final Viewpager2Indicator indicator;

  @NonNull
  public final ViewPager2 pager;

  /**
   * Parameters match bind's lookup order; each has a different type, so a swap would fail to
   * compile.
   */
  public FragmentWhatsnewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconView, @NonNull Viewpager2Indicator indicator,
      @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.indicator = indicator;
    this.pager = pager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWhatsnewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params. Attaching is done below when requested, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_whatsnew, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWhatsnewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is updated before each lookup, so a break names the first absent view. If the indicator
    // is missing, the pager is never searched.
    missingId: {
      id = R.id.w3;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.tc;
      // The generic lookup casts to Viewpager2Indicator, so a view of another class under this id
      // throws ClassCastException rather than returning null.
      Viewpager2Indicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.vc;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // All three views were found; the root must be a ConstraintLayout for the cast.
      return new FragmentWhatsnewBinding((ConstraintLayout) rootView, iconView, indicator, pager);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
