/*
 * Maps the views of R.layout.w, whose root is a ScrollView, onto thirteen final fields: a button,
 * two JustifyTextView blocks, two LinearLayout sections, four text views and two plain dividers.
 * inflate builds the tree and passes it to bind. bind resolves the children one by one, breaks out
 * on the first null, and turns that id into a NullPointerException message. The constructor only
 * stores its arguments, so every non-null guarantee comes from bind. getRoot returns the
 * ScrollView for the caller to attach.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.JustifyTextView;

public final class FragmentEngineDisclaimerBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final MaterialButton acceptButton;

  @NonNull
  public final JustifyTextView disclaimerText;

  @NonNull
  public final JustifyTextView footerText;

  @NonNull
  public final LinearLayout firstSection;

  @NonNull
  public final LinearLayout secondSection;

  /**
   * Filled without a lookup, by casting the root, so it is never a separate scroll container
   * inside the layout.
   */
  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView headingText;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final View firstDivider;

  @NonNull
  public final View secondDivider;

  /**
   * The parameter order here must match the argument order in bind, because several neighbouring
   * parameters share a type (JustifyTextView, LinearLayout, TextView, View) and a swap would still
   * compile.
   */
  public FragmentEngineDisclaimerBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton acceptButton, @NonNull JustifyTextView disclaimerText,
      @NonNull JustifyTextView footerText, @NonNull LinearLayout firstSection,
      @NonNull LinearLayout secondSection, @NonNull ScrollView contentScroll,
      @NonNull TextView titleText, @NonNull TextView headingText, @NonNull TextView bodyText,
      @NonNull TextView noteText, @NonNull View firstDivider, @NonNull View secondDivider) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.disclaimerText = disclaimerText;
    this.footerText = footerText;
    this.firstSection = firstSection;
    this.secondSection = secondSection;
    this.contentScroll = contentScroll;
    this.titleText = titleText;
    this.headingText = headingText;
    this.bodyText = bodyText;
    this.noteText = noteText;
    this.firstDivider = firstDivider;
    this.secondDivider = secondDivider;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEngineDisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; the view joins it only through
    // addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.w, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEngineDisclaimerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // There are twelve checks and one exit: any null breaks to the throw below, and a full pass
    // returns from inside the block, so code after the block runs only on failure.
    missingId: {
      id = R.id.l;
      MaterialButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.U3;
      JustifyTextView disclaimerText = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerText == null) {
        break missingId;
      }

      id = R.id.W3;
      JustifyTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.s4;
      LinearLayout firstSection = ViewBindings.findChildViewById(rootView, id);
      if (firstSection == null) {
        break missingId;
      }

      id = R.id.I4;
      LinearLayout secondSection = ViewBindings.findChildViewById(rootView, id);
      if (secondSection == null) {
        break missingId;
      }

      // Placed between lookups, so a root that is not a ScrollView is reported as
      // ClassCastException only if all five earlier children were found.
      ScrollView contentScroll = (ScrollView) rootView;

      id = R.id.a7;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.da;
      TextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = R.id.ya;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.vb;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      // The dividers are typed as View, so any view class with these ids satisfies the check.
      id = R.id.ac;
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = R.id.hc;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      // Both rootView and contentScroll receive the same cast root.
      return new FragmentEngineDisclaimerBinding((ScrollView) rootView, acceptButton,
          disclaimerText, footerText, firstSection, secondSection, contentScroll, titleText,
          headingText, bodyText, noteText, firstDivider, secondDivider);
    }
    // For example, if lookups succeed up to R.id.vb but R.id.ac is missing, id is R.id.ac here and
    // R.id.hc is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
