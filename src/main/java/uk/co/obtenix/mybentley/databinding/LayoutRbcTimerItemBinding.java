/*
 * Holds typed references to the RBC timer item layout: a ConstraintLayout root that also acts as
 * container, two LinearLayout rows, a MaterialSwitch toggle and ten TextViews. inflate builds
 * R.layout.layout_rbc_timer_item, optionally attaches it, then calls bind. bind casts the root and
 * looks up thirteen children by id in a fixed order. The holder is constructed only after every
 * lookup succeeds, so all fifteen fields are non-null and final. Callers update the item's texts
 * and switch through these fields; the binding holds no other state.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

import uk.co.obtenix.mybentley.R;

public final class LayoutRbcTimerItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout rowOne;

  @NonNull
  public final LinearLayout rowTwo;

  @NonNull
  public final MaterialSwitch toggle;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final TextView textTwo;

  @NonNull
  public final TextView textThree;

  @NonNull
  public final TextView textFour;

  @NonNull
  public final TextView textFive;

  @NonNull
  public final TextView textSix;

  @NonNull
  public final TextView textSeven;

  @NonNull
  public final TextView textEight;

  @NonNull
  public final TextView textNine;

  @NonNull
  public final TextView textTen;

  /**
   * The constructor takes the views as given and does no checks; bind is the path that confirms
   * each one was found under the same root.
   */
  public LayoutRbcTimerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull LinearLayout rowOne,
      @NonNull LinearLayout rowTwo, @NonNull MaterialSwitch toggle, @NonNull TextView textOne,
      @NonNull TextView textTwo, @NonNull TextView textThree, @NonNull TextView textFour,
      @NonNull TextView textFive, @NonNull TextView textSix, @NonNull TextView textSeven,
      @NonNull TextView textEight, @NonNull TextView textNine, @NonNull TextView textTen) {
    this.rootView = rootView;
    this.container = container;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.toggle = toggle;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.textFive = textFive;
    this.textSix = textSix;
    this.textSeven = textSeven;
    this.textEight = textEight;
    this.textNine = textNine;
    this.textTen = textTen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRbcTimerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag stops inflate from attaching the root and returning the parent. When
    // attachToParent is true, the root is added explicitly below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_rbc_timer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRbcTimerItemBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Any null lookup breaks out of this block, so the constructor call at its end runs only when
    // all thirteen children exist.
    missingId: {
      // The root is reused as container instead of being looked up, so it can never be the
      // reported missing view.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.rbc_timer_row_one;
      // Each assignment to id comes before its lookup, so a break leaves id pointing at exactly
      // the view that was not found.
      LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = R.id.rbc_timer_row_two;
      LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = R.id.rbc_timer_toggle;
      // The toggle is typed as MaterialSwitch; a view with this id but of another class throws
      // ClassCastException on assignment rather than taking the missing-view path.
      MaterialSwitch toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      // The ten text lookups run in numeric name order. With both text_four and text_nine missing,
      // the error names rbc_timer_text_four, because the search stops there.
      id = R.id.rbc_timer_text_one;
      TextView textOne = ViewBindings.findChildViewById(rootView, id);
      if (textOne == null) {
        break missingId;
      }

      id = R.id.rbc_timer_text_two;
      TextView textTwo = ViewBindings.findChildViewById(rootView, id);
      if (textTwo == null) {
        break missingId;
      }

      id = R.id.rbc_timer_text_three;
      TextView textThree = ViewBindings.findChildViewById(rootView, id);
      if (textThree == null) {
        break missingId;
      }

      id = R.id.rbc_timer_text_four;
      TextView textFour = ViewBindings.findChildViewById(rootView, id);
      if (textFour == null) {
        break missingId;
      }

      id = R.id.rbc_timer_text_five;
      TextView textFive = ViewBindings.findChildViewById(rootView, id);
      if (textFive == null) {
        break missingId;
      }

      id = R.id.rbc_timer_text_six;
      TextView textSix = ViewBindings.findChildViewById(rootView, id);
      if (textSix == null) {
        break missingId;
      }

      id = R.id.rbc_timer_text_seven;
      TextView textSeven = ViewBindings.findChildViewById(rootView, id);
      if (textSeven == null) {
        break missingId;
      }

      id = R.id.rbc_timer_text_eight;
      TextView textEight = ViewBindings.findChildViewById(rootView, id);
      if (textEight == null) {
        break missingId;
      }

      id = R.id.rbc_timer_text_nine;
      TextView textNine = ViewBindings.findChildViewById(rootView, id);
      if (textNine == null) {
        break missingId;
      }

      id = R.id.rbc_timer_text_ten;
      TextView textTen = ViewBindings.findChildViewById(rootView, id);
      if (textTen == null) {
        break missingId;
      }

      // rootView and container receive the same root object; the cast here repeats the one made
      // for container.
      return new LayoutRbcTimerItemBinding((ConstraintLayout) rootView, container, rowOne, rowTwo,
          toggle, textOne, textTwo, textThree, textFour, textFive, textSix, textSeven, textEight,
          textNine, textTen);
    }
    // At this point id holds the last assigned id, which is the lookup that failed;
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
