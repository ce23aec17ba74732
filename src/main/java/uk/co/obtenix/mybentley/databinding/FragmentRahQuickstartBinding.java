/*
 * Holds typed references into the quickstart layout, whose root is a ScrollView: a start button, a
 * container frame, a body LinearLayout, a NumberPicker, a JustifyTextView and two plain texts.
 * inflate builds the tree and bind looks the children up in order. bind builds the binding when
 * all are present and otherwise throws for the first missing id. The root appears twice, as
 * rootView and as scrollView.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.JustifyTextView;

public final class FragmentRahQuickstartBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final FrameLayout containerFrame;

  /**
   * Filled from the view with id quickstart_title_text.
   */
  @NonNull
  public final TextView firstText;

  @NonNull
  public final NumberPicker picker;

  /**
   * Filled from the view with id second_amount_text.
   */
  @NonNull
  public final JustifyTextView justifiedText;

  /**
   * Filled from the view with id units_text.
   */
  @NonNull
  public final TextView secondText;

  /**
   * The same object as rootView, because bind casts the root rather than finding a child.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MaterialButton startButton;

  /**
   * Stores references only; the arguments come in a different order from the fields, so match them
   * by name.
   */
  public FragmentRahQuickstartBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton startButton, @NonNull FrameLayout containerFrame,
      @NonNull JustifyTextView justifiedText, @NonNull LinearLayout bodyLayout,
      @NonNull NumberPicker picker, @NonNull ScrollView scrollView, @NonNull TextView firstText,
      @NonNull TextView secondText) {
    this.rootView = rootView;
    this.startButton = startButton;
    this.containerFrame = containerFrame;
    this.justifiedText = justifiedText;
    this.bodyLayout = bodyLayout;
    this.picker = picker;
    this.scrollView = scrollView;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static FragmentRahQuickstartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rah_quickstart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRahQuickstartBinding bind(@NonNull View rootView) {
    // A missing required child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.start_button;
      MaterialButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout containerFrame = ViewBindings.findChildViewById(rootView, id);
      if (containerFrame == null) {
        break missingId;
      }

      id = R.id.second_amount_text;
      JustifyTextView justifiedText = ViewBindings.findChildViewById(rootView, id);
      if (justifiedText == null) {
        break missingId;
      }

      id = R.id.quickstart_body;
      LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = R.id.number_picker;
      NumberPicker picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }

      // The root is reused as scrollView; a root of another type throws ClassCastException here,
      // once the first five lookups have succeeded.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.quickstart_title_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.units_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      return new FragmentRahQuickstartBinding((ScrollView) rootView, startButton, containerFrame,
          justifiedText, bodyLayout, picker, scrollView, firstText, secondText);
    }
    // Example: if number_picker is missing, id was last set to R.id.number_picker, so the message
    // names it, and the title and units lookups after it never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
