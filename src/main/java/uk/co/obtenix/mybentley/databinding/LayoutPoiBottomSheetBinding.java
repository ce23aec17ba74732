/*
 * Wraps the POI bottom sheet layout, whose root view is itself a WrapContentViewPager, so rootView
 * and pager are the same object. inflate creates R.layout.layout_poi_bottom_sheet and passes it to
 * bind, which validates and casts the root without any child lookups.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.navigation.ui.WrapContentViewPager;

public final class LayoutPoiBottomSheetBinding implements ViewBinding {
  @NonNull
  public final WrapContentViewPager rootView;

  @NonNull
  public final WrapContentViewPager pager;

  public LayoutPoiBottomSheetBinding(@NonNull WrapContentViewPager rootView,
      @NonNull WrapContentViewPager pager) {
    this.rootView = rootView;
    this.pager = pager;
  }

  @Override
  @NonNull
  public WrapContentViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPoiBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_poi_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPoiBottomSheetBinding bind(@NonNull View rootView) {
    // Guards against a null root with an exception naming the parameter, since there are no child
    // lookups that would otherwise fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a WrapContentViewPager throws ClassCastException here; the one cast
    // object then fills both fields.
    WrapContentViewPager pager = (WrapContentViewPager) rootView;

    return new LayoutPoiBottomSheetBinding((WrapContentViewPager) rootView, pager);
  }
}
