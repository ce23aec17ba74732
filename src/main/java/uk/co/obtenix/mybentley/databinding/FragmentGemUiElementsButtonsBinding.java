/*
 * Wraps R.layout.z, a ScrollView holding four included sections, each exposed as its own
 * LayoutDashboardButtonBinding. inflate builds the tree and delegates to bind. bind locates each
 * section root by id and passes it to LayoutDashboardButtonBinding.bind before moving to the next
 * one. It stops at the first section root it cannot find. The result gives nested access, such as
 * firstButton followed by that binding's own fields.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentGemUiElementsButtonsBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  /**
   * These four fields hold bindings rather than views; the views they wrap sit inside this
   * binding's root.
   */
  @NonNull
  public final LayoutDashboardButtonBinding firstButton;

  @NonNull
  public final LayoutDashboardButtonBinding secondButton;

  @NonNull
  public final LayoutDashboardButtonBinding thirdButton;

  @NonNull
  public final LayoutDashboardButtonBinding fourthButton;

  public FragmentGemUiElementsButtonsBinding(@NonNull ScrollView rootView,
      @NonNull LayoutDashboardButtonBinding firstButton,
      @NonNull LayoutDashboardButtonBinding secondButton,
      @NonNull LayoutDashboardButtonBinding thirdButton,
      @NonNull LayoutDashboardButtonBinding fourthButton) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGemUiElementsButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below, not by the inflater, so parent must be
    // non-null when it is true.
    View root = inflater.inflate(R.layout.z, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGemUiElementsButtonsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.A;
      // Only the section root is looked up here; its inner views are resolved by
      // LayoutDashboardButtonBinding.bind on the next line, so any failure inside it comes from
      // that call, not from this label.
      View firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }
      // Nested binding happens right after each lookup, so a failure while binding the first
      // section stops the search before R.id.B is tried.
      LayoutDashboardButtonBinding binding_firstButton = LayoutDashboardButtonBinding.bind(firstButton);

      id = R.id.B;
      View secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }
      LayoutDashboardButtonBinding binding_secondButton = LayoutDashboardButtonBinding.bind(secondButton);

      id = R.id.C;
      View thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }
      LayoutDashboardButtonBinding binding_thirdButton = LayoutDashboardButtonBinding.bind(thirdButton);

      id = R.id.D;
      View fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }
      LayoutDashboardButtonBinding binding_fourthButton = LayoutDashboardButtonBinding.bind(fourthButton);

      // Only the ScrollView is cast; the section roots stay as plain View, because the nested
      // bindings do their own typing.
      return new FragmentGemUiElementsButtonsBinding((ScrollView) rootView, binding_firstButton,
          binding_secondButton, binding_thirdButton, binding_fourthButton);
    }
    // Reports only a missing section root; for example, if R.id.C is absent, id is R.id.C here and
    // the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
