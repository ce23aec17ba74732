/*
 * Holds typed references to the views of the graph layout: a ConstraintLayout root with a
 * GraphGridView, x and y label containers, a RecyclerView, three y-axis TextViews and a total
 * view. Callers get an instance in one of two ways. inflate builds R.layout.layout_graph and
 * passes it to bind, or bind can be called directly on a view that is already inflated. bind looks
 * up each child by ID in a fixed order and throws a NullPointerException naming the first ID it
 * cannot find, so a returned binding always has all nine fields set.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.graph.GraphGridView;

/**
 * Every field is final and is set once, either from bind or from the public constructor.
 */
public final class LayoutGraphBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final GraphGridView graphGrid;

  @NonNull
  public final LinearLayout graphLabelsX;

  @NonNull
  public final ConstraintLayout graphLabelsY;

  @NonNull
  public final RecyclerView graphRecycler;

  @NonNull
  public final TextView textViewYZero;

  @NonNull
  public final TextView textViewYLabel2;

  @NonNull
  public final TextView textViewYLabel3;

  @NonNull
  public final View viewTotal;

  public LayoutGraphBinding(@NonNull ConstraintLayout rootView, @NonNull GraphGridView graphGrid,
      @NonNull LinearLayout graphLabelsX, @NonNull ConstraintLayout graphLabelsY,
      @NonNull RecyclerView graphRecycler, @NonNull TextView textViewYZero,
      @NonNull TextView textViewYLabel2, @NonNull TextView textViewYLabel3,
      @NonNull View viewTotal) {
    this.rootView = rootView;
    this.graphGrid = graphGrid;
    this.graphLabelsX = graphLabelsX;
    this.graphLabelsY = graphLabelsY;
    this.graphRecycler = graphRecycler;
    this.textViewYZero = textViewYZero;
    this.textViewYLabel2 = textViewYLabel2;
    this.textViewYLabel3 = textViewYLabel3;
    this.viewTotal = viewTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGraphBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so bind always receives the new layout root
    // rather than parent. Passing parent still lets the inflater build layout params that suit it.
    View root = inflater.inflate(R.layout.layout_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGraphBinding bind(@NonNull View rootView) {
    // Before each lookup, id is set to the ID being searched. After a break out of the labelled
    // block, it therefore names the missing view. For example, if graph_grid and graph_labels_x
    // are found but graph_labels_y is not, the exception names graph_labels_y and the later IDs
    // are never searched.
    int id;
    missingId: {
      id = R.id.graph_grid;
      GraphGridView graphGrid = ViewBindings.findChildViewById(rootView, id);
      if (graphGrid == null) {
        break missingId;
      }

      id = R.id.graph_labels_x;
      LinearLayout graphLabelsX = ViewBindings.findChildViewById(rootView, id);
      if (graphLabelsX == null) {
        break missingId;
      }

      id = R.id.graph_labels_y;
      ConstraintLayout graphLabelsY = ViewBindings.findChildViewById(rootView, id);
      if (graphLabelsY == null) {
        break missingId;
      }

      id = R.id.graph_recycler;
      RecyclerView graphRecycler = ViewBindings.findChildViewById(rootView, id);
      if (graphRecycler == null) {
        break missingId;
      }

      id = R.id.textView_yZero;
      TextView textViewYZero = ViewBindings.findChildViewById(rootView, id);
      if (textViewYZero == null) {
        break missingId;
      }

      id = R.id.textView_yLabel2;
      TextView textViewYLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewYLabel2 == null) {
        break missingId;
      }

      id = R.id.textView_yLabel3;
      TextView textViewYLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewYLabel3 == null) {
        break missingId;
      }

      id = R.id.view_total;
      View viewTotal = ViewBindings.findChildViewById(rootView, id);
      if (viewTotal == null) {
        break missingId;
      }

      // This line is reached only when all eight lookups succeed. The cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new LayoutGraphBinding((ConstraintLayout) rootView, graphGrid, graphLabelsX,
          graphLabelsY, graphRecycler, textViewYZero, textViewYLabel2, textViewYLabel3, viewTotal);
    }
    // getResourceName turns the numeric ID back into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
