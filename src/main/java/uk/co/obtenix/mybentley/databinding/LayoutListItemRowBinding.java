/*
 * Binds a general list-row layout: a constraint barrier, start and end icons, a text container, a
 * MaterialSwitch and four text views, under a ConstraintLayout root also exposed as container.
 * inflate produces the tree and passes it to bind. bind looks up the barrier first, casts the
 * root, then requires the remaining eight children in a fixed order, throwing on the first that is
 * absent. The ordering decides which error a broken layout reports. A missing barrier is reported
 * before a wrong root type, while any other missing child is reported only after the root cast
 * succeeds.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemRowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The barrier is a helper view that gets its own id like the others, so it must exist in the
   * layout for bind to succeed.
   */
  @NonNull
  public final Barrier rowBarrier;

  /**
   * Set from the same cast as rootView, so the two fields always refer to one view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView rowStartIcon;

  @NonNull
  public final ImageView rowEndIcon;

  @NonNull
  public final LinearLayout rowTextContainer;

  @NonNull
  public final MaterialSwitch rowSwitch;

  @NonNull
  public final TextView rowLabel;

  @NonNull
  public final TextView rowTitle;

  @NonNull
  public final TextView rowSubtitle;

  @NonNull
  public final TextView rowValue;

  public LayoutListItemRowBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier rowBarrier,
      @NonNull ConstraintLayout container, @NonNull ImageView rowStartIcon,
      @NonNull ImageView rowEndIcon, @NonNull LinearLayout rowTextContainer,
      @NonNull MaterialSwitch rowSwitch, @NonNull TextView rowLabel, @NonNull TextView rowTitle,
      @NonNull TextView rowSubtitle, @NonNull TextView rowValue) {
    this.rootView = rootView;
    this.rowBarrier = rowBarrier;
    this.container = container;
    this.rowStartIcon = rowStartIcon;
    this.rowEndIcon = rowEndIcon;
    this.rowTextContainer = rowTextContainer;
    this.rowSwitch = rowSwitch;
    this.rowLabel = rowLabel;
    this.rowTitle = rowTitle;
    this.rowSubtitle = rowSubtitle;
    this.rowValue = rowValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the root take the parent's layout parameters without
    // being attached yet. If attachToParent is true, a null parent would fail at addView.
    View root = inflater.inflate(R.layout.layout_list_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemRowBinding bind(@NonNull View rootView) {
    int id;
    // Breaks out with the id of the first missing child view.
    missingId: {
      // The barrier is checked first. If it is absent, the NullPointerException names row_barrier
      // even when the root is not a ConstraintLayout.
      id = R.id.row_barrier;
      Barrier rowBarrier = ViewBindings.findChildViewById(rootView, id);
      if (rowBarrier == null) {
        break missingId;
      }

      // This cast sits between the barrier lookup and the icon lookups. With a barrier present but
      // a root of another type, ClassCastException is thrown before any icon is searched.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.row_start_icon;
      ImageView rowStartIcon = ViewBindings.findChildViewById(rootView, id);
      if (rowStartIcon == null) {
        break missingId;
      }

      id = R.id.row_end_icon;
      ImageView rowEndIcon = ViewBindings.findChildViewById(rootView, id);
      if (rowEndIcon == null) {
        break missingId;
      }

      id = R.id.row_text_container;
      // This is looked up as a LinearLayout. If the view with this id is of another type, the
      // assignment throws a ClassCastException rather than reporting it as missing.
      LinearLayout rowTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowTextContainer == null) {
        break missingId;
      }

      id = R.id.row_switch;
      MaterialSwitch rowSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rowSwitch == null) {
        break missingId;
      }

      id = R.id.row_label;
      TextView rowLabel = ViewBindings.findChildViewById(rootView, id);
      if (rowLabel == null) {
        break missingId;
      }

      id = R.id.row_title;
      TextView rowTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowTitle == null) {
        break missingId;
      }

      id = R.id.row_subtitle;
      TextView rowSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (rowSubtitle == null) {
        break missingId;
      }

      // The last required child. Reaching the constructor means all nine lookups succeeded, for
      // example barrier, both icons, the container, the switch and the four text views.
      id = R.id.row_value;
      TextView rowValue = ViewBindings.findChildViewById(rootView, id);
      if (rowValue == null) {
        break missingId;
      }

      return new LayoutListItemRowBinding((ConstraintLayout) rootView, rowBarrier, container,
          rowStartIcon, rowEndIcon, rowTextContainer, rowSwitch, rowLabel, rowTitle, rowSubtitle,
          rowValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
