/*
 * Binds the layout fragment_pin_view: a LinearLayout root with four EditText fields, one per PIN
 * digit. inflate passes the inflated root to bind. bind looks the digits up from one to four and
 * throws naming the first one that is missing. The fields keep that same order, from digitOne to
 * digitFour.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentPinViewBinding implements ViewBinding {
  public final LinearLayout rootView;

  /**
   * Each digit is a separate EditText, so the caller reads the four fields one by one rather than
   * a single text value.
   */
  public final EditText digitOne;

  public final EditText digitTwo;

  public final EditText digitThree;

  public final EditText digitFour;

  /**
   * The parameters run in digit order, the same as the fields, so the first EditText argument
   * becomes digitOne.
   */
  public FragmentPinViewBinding(LinearLayout rootView, EditText digitOne,
      EditText digitTwo, EditText digitThree, EditText digitFour) {
    this.rootView = rootView;
    this.digitOne = digitOne;
    this.digitTwo = digitTwo;
    this.digitThree = digitThree;
    this.digitFour = digitFour;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentPinViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the LinearLayout root, which is then attached by hand when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pin_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentPinViewBinding bind(View rootView) {
    // The first required child view that is missing is reported by its resource name.
    int id;
    missingId: {
      // The lookups follow digit order, so the lowest missing digit is the one reported.
      id = R.id.pin_digit_one;
      EditText digitOne = ViewBindings.findChildViewById(rootView, id);
      if (digitOne == null) {
        break missingId;
      }

      id = R.id.pin_digit_two;
      EditText digitTwo = ViewBindings.findChildViewById(rootView, id);
      if (digitTwo == null) {
        break missingId;
      }

      id = R.id.pin_digit_three;
      EditText digitThree = ViewBindings.findChildViewById(rootView, id);
      if (digitThree == null) {
        break missingId;
      }

      id = R.id.pin_digit_four;
      EditText digitFour = ViewBindings.findChildViewById(rootView, id);
      if (digitFour == null) {
        break missingId;
      }

      // Built only when all four digits were found. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new FragmentPinViewBinding((LinearLayout) rootView, digitOne, digitTwo, digitThree,
          digitFour);
    }
    // For example, if pin_digit_three is missing, id holds R.id.pin_digit_three, pin_digit_four is
    // never searched, and the message ends in id/pin_digit_three.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
