/*
 * Binds an already-inflated map controls layout: a ConstraintLayout root holding two image
 * buttons, six linear layouts, two switches and two dividers. It offers no inflate, so callers
 * must pass an existing root to bind. bind casts the root and resolves twelve children by id in
 * declaration order. It then either returns a fully populated, immutable holder or throws naming
 * the first id it could not find. Every field is non-null once construction succeeds, so callers
 * need no null checks.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

import uk.co.obtenix.mybentley.R;

public final class LayoutMapButtonsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageButton firstButton;

  @NonNull
  public final ImageButton secondButton;

  @NonNull
  public final LinearLayout layoutOne;

  @NonNull
  public final LinearLayout layoutTwo;

  @NonNull
  public final LinearLayout layoutThree;

  @NonNull
  public final LinearLayout layoutFour;

  @NonNull
  public final LinearLayout layoutFive;

  @NonNull
  public final LinearLayout layoutSix;

  @NonNull
  public final MaterialSwitch switchOne;

  @NonNull
  public final MaterialSwitch switchTwo;

  @NonNull
  public final View dividerOne;

  @NonNull
  public final View dividerTwo;

  public LayoutMapButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageButton firstButton,
      @NonNull ImageButton secondButton, @NonNull LinearLayout layoutOne,
      @NonNull LinearLayout layoutTwo, @NonNull LinearLayout layoutThree,
      @NonNull LinearLayout layoutFour, @NonNull LinearLayout layoutFive,
      @NonNull LinearLayout layoutSix, @NonNull MaterialSwitch switchOne,
      @NonNull MaterialSwitch switchTwo, @NonNull View dividerOne, @NonNull View dividerTwo) {
    this.rootView = rootView;
    this.container = container;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.layoutOne = layoutOne;
    this.layoutTwo = layoutTwo;
    this.layoutThree = layoutThree;
    this.layoutFour = layoutFour;
    this.layoutFive = layoutFive;
    this.layoutSix = layoutSix;
    this.switchOne = switchOne;
    this.switchTwo = switchTwo;
    this.dividerOne = dividerOne;
    this.dividerTwo = dividerTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: rootView is the ConstraintLayout root of this layout; any other type throws
   * ClassCastException at the first cast, before any lookup.
   */
  @NonNull
  public static LayoutMapButtonsBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Each lookup below breaks out of this labeled block on null, so the return is reached only
    // when all twelve views exist. The order of lookups decides which id is reported when several
    // are missing; for example, with both switches absent the error names map_switch_one.
    missingId: {
      // The root doubles as container, so there is no id lookup for it and it can never be the
      // reported missing view.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.map_first_button;
      // findChildViewById's result type is inferred from the assignment, so a view with this id
      // but a different class throws ClassCastException here rather than taking the missing-view
      // path.
      ImageButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.map_second_button;
      ImageButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.map_layout_one;
      LinearLayout layoutOne = ViewBindings.findChildViewById(rootView, id);
      if (layoutOne == null) {
        break missingId;
      }

      id = R.id.map_layout_two;
      LinearLayout layoutTwo = ViewBindings.findChildViewById(rootView, id);
      if (layoutTwo == null) {
        break missingId;
      }

      id = R.id.map_layout_three;
      LinearLayout layoutThree = ViewBindings.findChildViewById(rootView, id);
      if (layoutThree == null) {
        break missingId;
      }

      id = R.id.map_layout_four;
      LinearLayout layoutFour = ViewBindings.findChildViewById(rootView, id);
      if (layoutFour == null) {
        break missingId;
      }

      id = R.id.map_layout_five;
      LinearLayout layoutFive = ViewBindings.findChildViewById(rootView, id);
      if (layoutFive == null) {
        break missingId;
      }

      id = R.id.map_layout_six;
      LinearLayout layoutSix = ViewBindings.findChildViewById(rootView, id);
      if (layoutSix == null) {
        break missingId;
      }

      id = R.id.map_switch_one;
      MaterialSwitch switchOne = ViewBindings.findChildViewById(rootView, id);
      if (switchOne == null) {
        break missingId;
      }

      id = R.id.map_switch_two;
      MaterialSwitch switchTwo = ViewBindings.findChildViewById(rootView, id);
      if (switchTwo == null) {
        break missingId;
      }

      // The dividers are typed as plain View, so any view class carrying these ids satisfies the
      // binding.
      id = R.id.map_divider_one;
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = R.id.map_divider_two;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, so rootView and container end up as the
      // same object.
      return new LayoutMapButtonsBinding((ConstraintLayout) rootView, container, firstButton,
          secondButton, layoutOne, layoutTwo, layoutThree, layoutFour, layoutFive, layoutSix,
          switchOne, switchTwo, dividerOne, dividerTwo);
    }
    // Reached only via break; id still holds the last id assigned, which is the one whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
