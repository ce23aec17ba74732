/*
 * Binds a list-item layout made of a ConstraintLayout root, exposed twice as rootView and
 * container, and two text views for a title and subtitle. inflate produces the view tree,
 * optionally attaches it, and delegates to bind. bind checks the root type first, then requires
 * both children in a fixed order, and reports the first absent one by resource name.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemGemWiremockServerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Refers to the same view as rootView, so changes made through either field affect one layout.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView serverTitle;

  @NonNull
  public final TextView serverSubtitle;

  public LayoutListItemGemWiremockServerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView serverTitle,
      @NonNull TextView serverSubtitle) {
    this.rootView = rootView;
    this.container = container;
    this.serverTitle = serverTitle;
    this.serverSubtitle = serverSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemGemWiremockServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and then calling addView keeps the returned view the item root
    // rather than the parent. That is why bind can treat it as the layout's own root.
    View root = inflater.inflate(R.layout.layout_list_item_gem_wiremock_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemGemWiremockServerBinding bind(@NonNull View rootView) {
    // The type check comes before the child lookups, so a wrong root type is reported as
    // ClassCastException ahead of any missing-view error.
    ConstraintLayout container = (ConstraintLayout) rootView;

    int id;
    // Breaks out with the id of the first missing child view.
    missingId: {
      id = R.id.server_title;
      // A null result means no child carries server_title. The labelled block is left with id
      // unchanged, skipping the subtitle lookup and the constructor.
      TextView serverTitle = ViewBindings.findChildViewById(rootView, id);
      if (serverTitle == null) {
        break missingId;
      }

      id = R.id.server_subtitle;
      TextView serverSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (serverSubtitle == null) {
        break missingId;
      }

      return new LayoutListItemGemWiremockServerBinding((ConstraintLayout) rootView, container,
          serverTitle, serverSubtitle);
    }
    // getResourceName turns the numeric id into its full package-qualified resource name, so the
    // exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
