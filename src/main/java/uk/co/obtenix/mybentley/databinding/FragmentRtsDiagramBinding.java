/*
 * Binds fragment_rts_diagram: a LinearLayout root holding two side panels, a GraphView with zoom
 * buttons, header and footer rows, a RecyclerView, a ScrollView and two text views. bind walks the
 * child ids in a fixed order, casts the root for container partway through, and throws a
 * NullPointerException naming the first id it cannot find. Only the view references are kept, and
 * every field is final.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.graph.GraphView;

public final class FragmentRtsDiagramBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout leftPanel;

  @NonNull
  public final FrameLayout rightPanel;

  @NonNull
  public final GraphView graph;

  @NonNull
  public final ImageButton zoomIn;

  @NonNull
  public final ImageButton zoomOut;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView status;

  /**
   * container, header and footer are all LinearLayout and sit next to each other, so a swapped
   * argument compiles without error. Keep the order bind uses.
   */
  public FragmentRtsDiagramBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout leftPanel, @NonNull FrameLayout rightPanel, @NonNull GraphView graph,
      @NonNull ImageButton zoomIn, @NonNull ImageButton zoomOut, @NonNull LinearLayout container,
      @NonNull LinearLayout header, @NonNull LinearLayout footer, @NonNull RecyclerView list,
      @NonNull ScrollView scroll, @NonNull TextView title, @NonNull TextView status) {
    this.rootView = rootView;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.graph = graph;
    this.zoomIn = zoomIn;
    this.zoomOut = zoomOut;
    this.container = container;
    this.header = header;
    this.footer = footer;
    this.list = list;
    this.scroll = scroll;
    this.title = title;
    this.status = status;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRtsDiagramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that the inflated LinearLayout, not parent, comes back for bind.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_rts_diagram, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRtsDiagramBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run left panel, right panel, graph, zoom in and zoom out, then the root cast, then
      // header through status. The first null ends the block.
      id = R.id.rts_diagram_left_panel;
      FrameLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.rts_diagram_right_panel;
      FrameLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.rts_diagram_graph;
      GraphView graph = ViewBindings.findChildViewById(rootView, id);
      if (graph == null) {
        break missingId;
      }

      id = R.id.rts_diagram_zoom_in;
      ImageButton zoomIn = ViewBindings.findChildViewById(rootView, id);
      if (zoomIn == null) {
        break missingId;
      }

      id = R.id.rts_diagram_zoom_out;
      ImageButton zoomOut = ViewBindings.findChildViewById(rootView, id);
      if (zoomOut == null) {
        break missingId;
      }

      // container is rootView under another name. A root of the wrong type throws
      // ClassCastException here, but only after the five earlier ids were found.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.rts_diagram_header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.rts_diagram_footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.rts_diagram_list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.rts_diagram_scroll;
      // Unlike the quickstop and timer bindings, this ScrollView is a looked-up child, not the
      // root.
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.rts_diagram_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.rts_diagram_status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // The root is cast a second time for rootView; it is the same object as container.
      return new FragmentRtsDiagramBinding((LinearLayout) rootView, leftPanel, rightPanel, graph,
          zoomIn, zoomOut, container, header, footer, list, scroll, title, status);
    }
    // id holds the failed lookup. For example, with the header absent the message names
    // rts_diagram_header, and footer, list, scroll, title and status are left unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
