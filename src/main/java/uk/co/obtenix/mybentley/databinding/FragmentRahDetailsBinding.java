/*
 * Gives typed access to a LinearLayout root holding a TabLayout and a ViewPager2, found under
 * rah_tab_layout and rah_view_pager. inflate builds the tree and bind checks both ids, throwing
 * for the first one missing.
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

public final class FragmentRahDetailsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The same object as rootView, because bind casts the root itself.
   */
  @NonNull
  public final LinearLayout innerLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  public FragmentRahDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout innerLayout, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.innerLayout = innerLayout;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static FragmentRahDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rah_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRahDetailsBinding bind(@NonNull View rootView) {
    // A missing required child view breaks out with its id for the error below.
    int id;
    missingId: {
      // This cast runs before id is first assigned, and nothing before that assignment breaks out,
      // so id is always set when the throw runs. A root of the wrong type throws
      // ClassCastException here.
      LinearLayout innerLayout = (LinearLayout) rootView;

      id = R.id.rah_tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.rah_view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentRahDetailsBinding((LinearLayout) rootView, innerLayout, tabLayout,
          viewPager);
    }
    // Example: with rah_tab_layout present and rah_view_pager absent, id holds
    // R.id.rah_view_pager, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
