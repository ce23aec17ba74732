/*
 * Gives typed access to the parts of a what's-new item: an action button, a linear content
 * container, start and end icons, and title and body text. bind, the only factory shown, looks up
 * the six child ids in a fixed order and builds the binding only when all are present. The first
 * missing id ends the lookup and is reported in a NullPointerException; the root must already be
 * inflated by the caller.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;

public final class LayoutWhatsnewItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  /**
   * Found through whatsnew_content_layout rather than content_layout, so the field name differs
   * from its id.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView iconEnd;

  @NonNull
  public final ImageView iconStart;

  @NonNull
  public final TextView textBody;

  @NonNull
  public final TextView textTitle;

  public LayoutWhatsnewItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull LinearLayout contentLayout,
      @NonNull ImageView iconEnd, @NonNull ImageView iconStart, @NonNull TextView textBody,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.iconEnd = iconEnd;
    this.iconStart = iconStart;
    this.textBody = textBody;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWhatsnewItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_button;
      // A view with this id that is not a MaterialButton throws ClassCastException here, not the
      // missing-id message.
      MaterialButton actionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.whatsnew_content_layout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.icon_end;
      ImageView iconEnd = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconEnd == null) {
        break missingId;
      }

      id = R.id.icon_start;
      ImageView iconStart = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconStart == null) {
        break missingId;
      }

      id = R.id.text_body;
      TextView textBody = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textBody == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root is cast only after all six lookups pass, so a root of another class is the last
      // failure to surface.
      return new LayoutWhatsnewItemBinding((ConstraintLayout) rootView, actionButton, contentLayout,
          iconEnd, iconStart, textBody, textTitle);
    }
    // id still holds the lookup that failed; for example, a missing icon_start leaves id at
    // R.id.icon_start, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
