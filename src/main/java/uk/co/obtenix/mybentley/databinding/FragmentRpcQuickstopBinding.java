/*
 * Binds fragment_rpc_quickstop: a ScrollView root containing a button, a constraint layout, a
 * JustifyTextView, a content column, three text views and two plain views. bind checks nine child
 * ids in a fixed order and stops at the first absent one, so each failure reports a single id. The
 * root itself is cast rather than looked up. inflate is the usual entry point and always ends in
 * bind.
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

public final class FragmentRpcQuickstopBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final JustifyTextView text;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView detail;

  @NonNull
  public final View divider;

  @NonNull
  public final View separator;

  /**
   * Performs no checks, so views passed here directly are stored exactly as given. bind is the
   * path that guarantees every one was found.
   */
  public FragmentRpcQuickstopBinding(@NonNull ScrollView rootView, @NonNull MaterialButton button,
      @NonNull ConstraintLayout layout, @NonNull JustifyTextView text,
      @NonNull LinearLayout contentLayout, @NonNull ScrollView scroll, @NonNull TextView label,
      @NonNull TextView summary, @NonNull TextView detail, @NonNull View divider,
      @NonNull View separator) {
    this.rootView = rootView;
    this.button = button;
    this.layout = layout;
    this.text = text;
    this.contentLayout = contentLayout;
    this.scroll = scroll;
    this.label = label;
    this.summary = summary;
    this.detail = detail;
    this.divider = divider;
    this.separator = separator;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRpcQuickstopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the new ScrollView, which bind needs, instead of
    // parent. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_rpc_quickstop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRpcQuickstopBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.quickstop_button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.quickstop_layout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.quickstop_text;
      JustifyTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.quickstop_content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // scroll is the root cast, so scroll and rootView are the same ScrollView. The cast sits
      // after four lookups, so a wrong root type surfaces only when those ids all exist; otherwise
      // the missing-id exception comes first.
      ScrollView scroll = (ScrollView) rootView;

      id = R.id.quickstop_label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.quickstop_summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.quickstop_detail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.quickstop_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.quickstop_separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // The root is cast again for the first argument; both casts act on the same object.
      return new FragmentRpcQuickstopBinding((ScrollView) rootView, button, layout, text,
          contentLayout, scroll, label, summary, detail, divider, separator);
    }
    // Only reached via break, and id holds the last id assigned, which is the one not found. For
    // example, if quickstop_label is absent, the message names quickstop_label, and summary,
    // detail, divider and separator are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
