/*
 * Binds a search category section header made of an icon, an UnderlineTextView header and a count
 * label. inflate builds it from list_item_search_category_section_header and passes it to bind.
 * bind resolves the three ids in order and throws a NullPointerException naming the first one that
 * is missing.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.UnderlineTextView;

public final class ListItemSearchCategorySectionHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView textIcon;

  /**
   * Typed with the app's own UnderlineTextView, so the header_text view must be of that class for
   * the cast in bind to succeed.
   */
  @NonNull
  public final UnderlineTextView textHeader;

  @NonNull
  public final TextView textCount;

  public ListItemSearchCategorySectionHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView textIcon, @NonNull UnderlineTextView textHeader,
      @NonNull TextView textCount) {
    this.rootView = rootView;
    this.textIcon = textIcon;
    this.textHeader = textHeader;
    this.textCount = textCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSearchCategorySectionHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters, but attaching happens only through the addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_search_category_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSearchCategorySectionHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order is header_icon, header_text, header_count; the first one absent is the
      // one reported, and the later ones are not checked.
      id = R.id.header_icon;
      ImageView textIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (textIcon == null) {
        break missingId;
      }

      id = R.id.header_text;
      UnderlineTextView textHeader = (UnderlineTextView) ViewBindings.findChildViewById(rootView, id);
      if (textHeader == null) {
        break missingId;
      }

      id = R.id.header_count;
      TextView textCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textCount == null) {
        break missingId;
      }

      // The root is cast after all three lookups pass, so a root of another class fails here with
      // ClassCastException.
      return new ListItemSearchCategorySectionHeaderBinding((ConstraintLayout) rootView, textIcon,
          textHeader, textCount);
    }
    // id holds the failed lookup; for example, a missing header_count leaves id at
    // R.id.header_count, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
