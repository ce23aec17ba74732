/*
 * Binds a list-item layout with an icon, a progress bar, a spacer and two text views, all under a
 * ConstraintLayout root that is also exposed as container. inflate creates the tree and passes it
 * to bind. bind casts the root first, then requires the five children in order: icon, progress,
 * space, title, status. Because every lookup is mandatory, even the spacer must carry its id, or
 * bind throws naming it. The returned binding holds non-null references to each view for the life
 * of that tree.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemRefreshElementBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, since bind sets both from one cast of the root.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView refreshIcon;

  @NonNull
  public final ProgressBar refreshProgress;

  /**
   * Although a Space only takes up room, this field is still required, so removing its id from the
   * layout breaks bind.
   */
  @NonNull
  public final Space refreshSpace;

  @NonNull
  public final TextView refreshTitle;

  @NonNull
  public final TextView refreshStatus;

  public LayoutListItemRefreshElementBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageView refreshIcon,
      @NonNull ProgressBar refreshProgress, @NonNull Space refreshSpace,
      @NonNull TextView refreshTitle, @NonNull TextView refreshStatus) {
    this.rootView = rootView;
    this.container = container;
    this.refreshIcon = refreshIcon;
    this.refreshProgress = refreshProgress;
    this.refreshSpace = refreshSpace;
    this.refreshTitle = refreshTitle;
    this.refreshStatus = refreshStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemRefreshElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets parent provide layout parameters while the item root is
    // returned. attachToParent set to true with a null parent would fail at addView.
    View root = inflater.inflate(R.layout.layout_list_item_refresh_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemRefreshElementBinding bind(@NonNull View rootView) {
    // A root of any type other than ConstraintLayout throws ClassCastException here, before any
    // child is searched.
    ConstraintLayout container = (ConstraintLayout) rootView;

    int id;
    // Breaks out with the id of the first missing child view.
    missingId: {
      id = R.id.refresh_icon;
      ImageView refreshIcon = ViewBindings.findChildViewById(rootView, id);
      if (refreshIcon == null) {
        break missingId;
      }

      id = R.id.refresh_progress;
      ProgressBar refreshProgress = ViewBindings.findChildViewById(rootView, id);
      if (refreshProgress == null) {
        break missingId;
      }

      // Reached only when both the icon and the progress bar were found. A null here reports
      // refresh_space and skips the title and status lookups.
      id = R.id.refresh_space;
      Space refreshSpace = ViewBindings.findChildViewById(rootView, id);
      if (refreshSpace == null) {
        break missingId;
      }

      id = R.id.refresh_title;
      TextView refreshTitle = ViewBindings.findChildViewById(rootView, id);
      if (refreshTitle == null) {
        break missingId;
      }

      id = R.id.refresh_status;
      TextView refreshStatus = ViewBindings.findChildViewById(rootView, id);
      if (refreshStatus == null) {
        break missingId;
      }

      return new LayoutListItemRefreshElementBinding((ConstraintLayout) rootView, container,
          refreshIcon, refreshProgress, refreshSpace, refreshTitle, refreshStatus);
    }
    // The name comes from the same Resources as the view. For example, a missing refresh_status
    // yields its full resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
