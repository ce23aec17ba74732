/*
 * Binds the graph item layout. Its ConstraintLayout root is also exposed as graphItem, alongside a
 * label column with top and bottom TextViews and top and bottom views. inflate builds
 * R.layout.layout_graph_item and hands the result to bind. bind looks up the five children by ID
 * in order and throws a NullPointerException naming the first missing one, so a returned binding
 * never holds a missing view.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutGraphItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout graphItem;

  @NonNull
  public final LinearLayout graphItemLabels;

  @NonNull
  public final TextView labelTopText;

  @NonNull
  public final TextView labelBottomText;

  @NonNull
  public final View graphItemTop;

  @NonNull
  public final View graphItemBottom;

  public LayoutGraphItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout graphItem, @NonNull LinearLayout graphItemLabels,
      @NonNull TextView labelTopText, @NonNull TextView labelBottomText,
      @NonNull View graphItemTop, @NonNull View graphItemBottom) {
    this.rootView = rootView;
    this.graphItem = graphItem;
    this.graphItemLabels = graphItemLabels;
    this.labelTopText = labelTopText;
    this.labelBottomText = labelBottomText;
    this.graphItemTop = graphItemTop;
    this.graphItemBottom = graphItemBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGraphItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The view is attached by addView rather than by the inflater, so the view handed to bind is
    // always the new item root.
    View root = inflater.inflate(R.layout.layout_graph_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGraphItemBinding bind(@NonNull View rootView) {
    // graphItem is not looked up by ID: it is the root cast to ConstraintLayout, so graphItem and
    // rootView are the same object. A root of another type throws ClassCastException here, before
    // any lookup runs.
    final ConstraintLayout graphItem = (ConstraintLayout) rootView;

    // id tracks the current lookup, so the message after the block names the view that caused the
    // break. For example, if the labels and the top text exist but label_bottom_text does not, the
    // message names label_bottom_text.
    int id;
    missingId: {
      id = R.id.graph_item_labels;
      LinearLayout graphItemLabels = ViewBindings.findChildViewById(rootView, id);
      if (graphItemLabels == null) {
        break missingId;
      }

      id = R.id.label_top_text;
      TextView labelTopText = ViewBindings.findChildViewById(rootView, id);
      if (labelTopText == null) {
        break missingId;
      }

      id = R.id.label_bottom_text;
      TextView labelBottomText = ViewBindings.findChildViewById(rootView, id);
      if (labelBottomText == null) {
        break missingId;
      }

      id = R.id.graph_item_top;
      View graphItemTop = ViewBindings.findChildViewById(rootView, id);
      if (graphItemTop == null) {
        break missingId;
      }

      id = R.id.graph_item_bottom;
      View graphItemBottom = ViewBindings.findChildViewById(rootView, id);
      if (graphItemBottom == null) {
        break missingId;
      }

      return new LayoutGraphItemBinding((ConstraintLayout) rootView, graphItem, graphItemLabels,
          labelTopText, labelBottomText, graphItemTop, graphItemBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
