/*
 * Binds the quickstop layout, rooted at a ScrollView: an action button, a ConstraintLayout body, a
 * JustifyTextView, three texts, a footer LinearLayout and two plain View separators. inflate
 * builds the tree and hands it to bind, which checks nine ids in order. bind either builds the
 * binding or throws naming the first id it could not find. The root is exposed both as rootView
 * and as scrollView.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.JustifyTextView;

public final class FragmentRahQuickstopBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Typed only as View, so any view under separator_bottom is accepted.
   */
  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  /**
   * Filled from the view with id text_period_text.
   */
  @NonNull
  public final TextView footerText;

  @NonNull
  public final LinearLayout footerLayout;

  /**
   * Filled from the view with id text_duration_text.
   */
  @NonNull
  public final TextView bodyText;

  /**
   * Filled from the view with id duration_text, which is a different view from the one behind
   * bodyText.
   */
  @NonNull
  public final JustifyTextView justifiedText;

  /**
   * The same object as rootView, because bind casts the root itself.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * Filled from the view with id text_time_text.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Stores references only; the separators come last, top before bottom, in an order unlike the
   * fields.
   */
  public FragmentRahQuickstopBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton actionButton, @NonNull ConstraintLayout contentLayout,
      @NonNull JustifyTextView justifiedText, @NonNull LinearLayout footerLayout,
      @NonNull ScrollView scrollView, @NonNull TextView titleText, @NonNull TextView bodyText,
      @NonNull TextView footerText, @NonNull View dividerTop, @NonNull View dividerBottom) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.footerText = footerText;
    this.footerLayout = footerLayout;
    this.bodyText = bodyText;
    this.justifiedText = justifiedText;
    this.scrollView = scrollView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it;
   * otherwise parent only informs the root's layout parameters.
   */
  @NonNull
  public static FragmentRahQuickstopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rah_quickstop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRahQuickstopBinding bind(@NonNull View rootView) {
    // A missing required child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.action_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.quickstop_body;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.duration_text;
      JustifyTextView justifiedText = ViewBindings.findChildViewById(rootView, id);
      if (justifiedText == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // The root is reused as scrollView; a root of another type throws ClassCastException here,
      // after the first four lookups succeed.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.text_time_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.text_duration_text;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.text_period_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The separators are checked only after every text has been found, so a layout lacking both
      // a text and a separator reports the text.
      id = R.id.separator_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.separator_bottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      return new FragmentRahQuickstopBinding((ScrollView) rootView, actionButton, contentLayout,
          justifiedText, footerLayout, scrollView, titleText, bodyText, footerText, dividerTop,
          dividerBottom);
    }
    // Example: if separator_top is missing, id holds R.id.separator_top, the message ends with its
    // resource name, and separator_bottom is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
