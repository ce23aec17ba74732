/*
 * Gives typed access to the search and list views of R.layout.x: a text input, a clear button, a
 * search icon, a divider and a RecyclerView on a ConstraintLayout root. inflate creates the tree
 * and always goes through bind. bind resolves the children in order, throws naming the first
 * absent one, and otherwise returns a holder whose fields are all non-null. The caller wires
 * listeners and adapters through these fields and attaches getRoot.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

public final class FragmentFilterListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The root again under a second name; bind fills it by casting the root, not by lookup.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final RecyclerView recyclerView;

  public FragmentFilterListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull View divider,
      @NonNull EditText searchInput, @NonNull ImageButton clearButton,
      @NonNull ImageView searchIcon, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.searchInput = searchInput;
    this.clearButton = clearButton;
    this.searchIcon = searchIcon;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false but with the parent given keeps the parent's layout params; the
    // addView below does the attaching and requires a non-null parent then.
    View root = inflater.inflate(R.layout.x, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilterListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // This cast runs first, so a root of another type fails with ClassCastException before any
      // child is searched.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.D0;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.U0;
      // Declared as EditText, so the view with R.id.U0 may be any EditText subclass, but a
      // non-EditText view fails at this assignment.
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.b2;
      ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.H2;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.M5;
      // The RecyclerView is checked last; if it alone is missing, every earlier lookup succeeded
      // and the message names R.id.M5.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentFilterListBinding((ConstraintLayout) rootView, contentLayout, divider,
          searchInput, clearButton, searchIcon, recyclerView);
    }
    // Only a break reaches here, with id left at the failed lookup; for example, a missing R.id.b2
    // stops the sequence before R.id.H2 and R.id.M5 are tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
