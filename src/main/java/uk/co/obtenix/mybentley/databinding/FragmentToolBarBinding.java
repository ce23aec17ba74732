/*
 * Binds fragment_tool_bar: a ConstraintLayout root containing an ActionBarContextView, a nested
 * ConstraintLayout, a frame, back and menu buttons, an icon, title and subtitle text views and a
 * Toolbar. bind looks up the child ids in order, stops at the first missing one and throws a
 * NullPointerException naming it. Otherwise it returns an object holding every view.
 * headerContainer is not a separate child but the root itself.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentToolBarBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ActionBarContextView actionBar;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ConstraintLayout headerContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final Toolbar toolbar;

  /**
   * content and headerContainer are both ConstraintLayout, and title and subtitle are both
   * TextView. Argument order therefore matters and is not checked by type.
   */
  public FragmentToolBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActionBarContextView actionBar, @NonNull ConstraintLayout content,
      @NonNull FrameLayout frame, @NonNull ImageButton backButton, @NonNull ImageButton menuButton,
      @NonNull ImageView icon, @NonNull ConstraintLayout headerContainer, @NonNull TextView title,
      @NonNull TextView subtitle, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.content = content;
    this.frame = frame;
    this.backButton = backButton;
    this.menuButton = menuButton;
    this.icon = icon;
    this.headerContainer = headerContainer;
    this.title = title;
    this.subtitle = subtitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToolBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the ConstraintLayout root is returned for bind. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_tool_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolBarBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Checks run in this order: action bar, content, frame, back, menu and icon, then title,
      // subtitle and toolbar. The first null skips the rest.
      id = R.id.tool_bar_action_bar;
      ActionBarContextView actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.tool_bar_content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.tool_bar_frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.tool_bar_back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.tool_bar_menu_button;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.tool_bar_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // headerContainer and rootView are the same ConstraintLayout. If the root has another type,
      // this throws ClassCastException, but only after the six preceding lookups succeed.
      ConstraintLayout headerContainer = (ConstraintLayout) rootView;

      id = R.id.tool_bar_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tool_bar_subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.tool_bar_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // content is a looked-up child distinct from rootView, while headerContainer is the root
      // itself.
      return new FragmentToolBarBinding((ConstraintLayout) rootView, actionBar, content, frame,
          backButton, menuButton, icon, headerContainer, title, subtitle, toolbar);
    }
    // id names the failed lookup. For example, a layout lacking tool_bar_subtitle reports that id,
    // and tool_bar_toolbar is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
