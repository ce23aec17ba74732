/*
 * Binds a LinearLayout-rooted layout that combines three included layouts (a combined range, a
 * deactivated-information panel and a single range), an inner LinearLayout and four RecyclerViews.
 * inflate builds the tree from R.layout.q and passes it to bind. bind resolves each child in
 * order, binding the includes through their own binding classes before calling the constructor.
 * The RecyclerViews are only located here; this code sets no adapter or layout manager on them. A
 * missing child stops bind with a NullPointerException naming its id.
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

public final class FragmentDashboardModuleVsrBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final LayoutVsrCombinedRangeBinding combinedRange;

  public final LayoutDashboardModuleDeactivatedInformationBinding deactivatedInformation;

  public final LayoutVsrSingleRangeBinding singleRange;

  /**
   * Same object as rootView, because bind fills this field by casting the root.
   */
  public final LinearLayout contentLayout;

  /**
   * A separate inner LinearLayout found under R.id.N4, not the root.
   */
  public final LinearLayout listLayout;

  /**
   * The four lists come from R.id.S5, T5, W5 and X5 in that order; all share one type, so a wrong
   * argument order in the constructor call would swap lists without a compile error.
   */
  public final RecyclerView firstList;

  public final RecyclerView secondList;

  public final RecyclerView thirdList;

  public final RecyclerView fourthList;

  public FragmentDashboardModuleVsrBinding(LinearLayout rootView,
      LayoutVsrCombinedRangeBinding combinedRange,
      LayoutDashboardModuleDeactivatedInformationBinding deactivatedInformation,
      LayoutVsrSingleRangeBinding singleRange, LinearLayout contentLayout,
      LinearLayout listLayout, RecyclerView firstList,
      RecyclerView secondList, RecyclerView thirdList,
      RecyclerView fourthList) {
    this.rootView = rootView;
    this.combinedRange = combinedRange;
    this.deactivatedInformation = deactivatedInformation;
    this.singleRange = singleRange;
    this.contentLayout = contentLayout;
    this.listLayout = listLayout;
    this.firstList = firstList;
    this.secondList = secondList;
    this.thirdList = thirdList;
    this.fourthList = fourthList;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentDashboardModuleVsrBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does so when asked, so bind sees the same root either
    // way, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.q, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDashboardModuleVsrBinding bind(View rootView) {
    // Looks up every required child view; on the first one missing, leaves the block with its id.
    int id;
    missingId: {
      // id is set before each lookup; if the single range under R.id.j4 is absent, the first two
      // includes are already bound and the message names R.id.j4.
      id = R.id.X3;
      View combinedRange = ViewBindings.findChildViewById(rootView, id);
      if (combinedRange == null) {
        break missingId;
      }
      LayoutVsrCombinedRangeBinding binding_combinedRange = LayoutVsrCombinedRangeBinding.bind(combinedRange);

      id = R.id.Z3;
      View deactivatedInformation = ViewBindings.findChildViewById(rootView, id);
      if (deactivatedInformation == null) {
        break missingId;
      }
      LayoutDashboardModuleDeactivatedInformationBinding binding_deactivatedInformation = LayoutDashboardModuleDeactivatedInformationBinding.bind(deactivatedInformation);

      id = R.id.j4;
      View singleRange = ViewBindings.findChildViewById(rootView, id);
      if (singleRange == null) {
        break missingId;
      }
      LayoutVsrSingleRangeBinding binding_singleRange = LayoutVsrSingleRangeBinding.bind(singleRange);

      // Cast rather than looked up, so this step cannot break out; a root of another type throws
      // ClassCastException before the list lookups run.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.N4;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.S5;
      RecyclerView firstList = ViewBindings.findChildViewById(rootView, id);
      if (firstList == null) {
        break missingId;
      }

      id = R.id.T5;
      RecyclerView secondList = ViewBindings.findChildViewById(rootView, id);
      if (secondList == null) {
        break missingId;
      }

      id = R.id.W5;
      RecyclerView thirdList = ViewBindings.findChildViewById(rootView, id);
      if (thirdList == null) {
        break missingId;
      }

      id = R.id.X5;
      RecyclerView fourthList = ViewBindings.findChildViewById(rootView, id);
      if (fourthList == null) {
        break missingId;
      }

      return new FragmentDashboardModuleVsrBinding((LinearLayout) rootView, binding_combinedRange,
          binding_deactivatedInformation, binding_singleRange, contentLayout, listLayout, firstList,
          secondList, thirdList, fourthList);
    }
    // Reached only after a break; getResourceName turns the stored id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
