/*
 * Binds a list-item layout whose root serves both as rootView and as container, plus a title and a
 * subtitle text view. inflate creates the tree and passes it to bind. bind casts the root, then
 * looks up the title and then the subtitle, stopping at the first one that is absent. A missing
 * child ends in a NullPointerException naming its resource, so a layout edit that drops or renames
 * one of these ids fails at bind time rather than later, when the field is first used.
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

public final class LayoutListItemGemWiremockScenarioBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Always the same object as rootView, since bind fills both from one cast of the root.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView scenarioTitle;

  @NonNull
  public final TextView scenarioSubtitle;

  public LayoutListItemGemWiremockScenarioBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView scenarioTitle,
      @NonNull TextView scenarioSubtitle) {
    this.rootView = rootView;
    this.container = container;
    this.scenarioTitle = scenarioTitle;
    this.scenarioSubtitle = scenarioSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemGemWiremockScenarioBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With false here, the parent only supplies layout parameters, and attachment happens through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_list_item_gem_wiremock_scenario, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemGemWiremockScenarioBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup. A root that is not a ConstraintLayout therefore throws
    // ClassCastException even when both children exist.
    ConstraintLayout container = (ConstraintLayout) rootView;

    int id;
    // Breaks out with the id of the first missing child view.
    missingId: {
      id = R.id.scenario_title;
      TextView scenarioTitle = ViewBindings.findChildViewById(rootView, id);
      if (scenarioTitle == null) {
        break missingId;
      }

      id = R.id.scenario_subtitle;
      TextView scenarioSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (scenarioSubtitle == null) {
        break missingId;
      }

      return new LayoutListItemGemWiremockScenarioBinding((ConstraintLayout) rootView, container,
          scenarioTitle, scenarioSubtitle);
    }
    // If scenario_title is absent, the block exits with id still set to it. The subtitle is never
    // searched, and the message names only the title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
