/*
 * Binds a list-item layout with a checkbox and four label/value pairs of text views for name,
 * size, created and modified, all under a ConstraintLayout root that is also exposed as container.
 * inflate builds the tree and passes it to bind. bind requires all nine children in a fixed order
 * and stops at the first one missing. Only after every lookup succeeds does bind cast the root, so
 * a missing child is reported before a wrong root type. Callers get one binding per inflated row,
 * with every field non-null.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class LayoutListItemLogFileBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView fileNameLabel;

  @NonNull
  public final TextView fileNameValue;

  @NonNull
  public final TextView fileSizeLabel;

  @NonNull
  public final TextView fileSizeValue;

  @NonNull
  public final TextView createdLabel;

  @NonNull
  public final TextView createdValue;

  @NonNull
  public final TextView modifiedLabel;

  @NonNull
  public final TextView modifiedValue;

  /**
   * Holds the same object as rootView; both come from casting the root inside bind.
   */
  @NonNull
  public final ConstraintLayout container;

  public LayoutListItemLogFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkBox, @NonNull TextView fileNameLabel, @NonNull TextView fileNameValue,
      @NonNull TextView fileSizeLabel, @NonNull TextView fileSizeValue,
      @NonNull TextView createdLabel, @NonNull TextView createdValue,
      @NonNull TextView modifiedLabel, @NonNull TextView modifiedValue,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.fileNameLabel = fileNameLabel;
    this.fileNameValue = fileNameValue;
    this.fileSizeLabel = fileSizeLabel;
    this.fileSizeValue = fileSizeValue;
    this.createdLabel = createdLabel;
    this.createdValue = createdValue;
    this.modifiedLabel = modifiedLabel;
    this.modifiedValue = modifiedValue;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListItemLogFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root correct layout parameters.
    // Attaching is then up to addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_list_item_log_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListItemLogFileBinding bind(@NonNull View rootView) {
    int id;
    // Breaks out with the id of the first missing child view.
    missingId: {
      // Lookups run in this order: checkbox, then name, size, created and modified, each label
      // before its value. The first null ends the block.
      id = R.id.log_file_check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.log_file_name_label;
      TextView fileNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (fileNameLabel == null) {
        break missingId;
      }

      id = R.id.log_file_name_value;
      TextView fileNameValue = ViewBindings.findChildViewById(rootView, id);
      if (fileNameValue == null) {
        break missingId;
      }

      id = R.id.log_file_size_label;
      TextView fileSizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeLabel == null) {
        break missingId;
      }

      // If log_file_size_value and log_file_modified_label are both absent, only the size value is
      // reported, because the block exits here before later ids are tried.
      id = R.id.log_file_size_value;
      TextView fileSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeValue == null) {
        break missingId;
      }

      id = R.id.log_file_created_label;
      TextView createdLabel = ViewBindings.findChildViewById(rootView, id);
      if (createdLabel == null) {
        break missingId;
      }

      id = R.id.log_file_created_value;
      TextView createdValue = ViewBindings.findChildViewById(rootView, id);
      if (createdValue == null) {
        break missingId;
      }

      id = R.id.log_file_modified_label;
      TextView modifiedLabel = ViewBindings.findChildViewById(rootView, id);
      if (modifiedLabel == null) {
        break missingId;
      }

      id = R.id.log_file_modified_value;
      TextView modifiedValue = ViewBindings.findChildViewById(rootView, id);
      if (modifiedValue == null) {
        break missingId;
      }

      // Unlike bindings that cast the root before any lookup, this cast happens after all nine
      // children are found. A non-ConstraintLayout root therefore fails here only when the
      // children are complete.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new LayoutListItemLogFileBinding((ConstraintLayout) rootView, checkBox, fileNameLabel,
          fileNameValue, fileSizeLabel, fileSizeValue, createdLabel, createdValue, modifiedLabel,
          modifiedValue, container);
    }
    // id holds the last id assigned before the break, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
