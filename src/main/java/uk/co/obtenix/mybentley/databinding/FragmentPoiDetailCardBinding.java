/*
 * Gives typed access to the views of the POI detail card layout, so callers reach its buttons,
 * text fields, scroll containers and the nested header and photo bindings through fields instead
 * of repeated lookups. Control runs from inflate, which builds the view tree, into bind. bind
 * looks up each required child by id in a fixed order, then either passes them all to the
 * constructor or throws naming the first id it could not find. The instance only holds references,
 * and every field points into the one tree whose top is rootView.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.ui.widget.LinkNoUnderlineTextView;

/**
 * Every field is final and set once by the constructor, so a binding stays tied to the tree it was
 * built from; a fresh inflation needs a new instance.
 */
public final class FragmentPoiDetailCardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Refers to the same LinearLayout as rootView, because bind casts the root itself rather than
   * looking up a child.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView openingText;

  @NonNull
  public final TextView phoneText;

  /**
   * Filled from the view with id coordinator, which must be a Placeholder for the assignment in
   * bind to succeed.
   */
  @NonNull
  public final Placeholder placeholder;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView websiteText;

  @NonNull
  public final LinkNoUnderlineTextView descriptionLinkText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final LayoutPoiPhotoBinding photo;

  @NonNull
  public final LinkNoUnderlineTextView emailLinkText;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ConstraintLayout detailsLayout;

  /**
   * Nested binding over the header child; its own bind checks that child's inner views.
   */
  @NonNull
  public final LayoutFragmentPoiDetailCardHeaderBinding header;

  public FragmentPoiDetailCardBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull ImageButton shareButton,
      @NonNull ImageButton closeButton,
      @NonNull LayoutFragmentPoiDetailCardHeaderBinding header,
      @NonNull LayoutPoiPhotoBinding photo, @NonNull LinearLayout contentLayout,
      @NonNull ConstraintLayout detailsLayout, @NonNull NestedScrollView scrollView,
      @NonNull Placeholder placeholder, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView addressText, @NonNull TextView phoneText,
      @NonNull TextView websiteText, @NonNull LinkNoUnderlineTextView emailLinkText,
      @NonNull TextView openingText, @NonNull TextView priceText,
      @NonNull LinkNoUnderlineTextView descriptionLinkText, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.shareButton = shareButton;
    this.closeButton = closeButton;
    this.header = header;
    this.photo = photo;
    this.contentLayout = contentLayout;
    this.detailsLayout = detailsLayout;
    this.scrollView = scrollView;
    this.placeholder = placeholder;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.addressText = addressText;
    this.phoneText = phoneText;
    this.websiteText = websiteText;
    this.emailLinkText = emailLinkText;
    this.openingText = openingText;
    this.priceText = priceText;
    this.descriptionLinkText = descriptionLinkText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent is passed with attach set to false so the inflater can use it for the root's layout
   * parameters. The root is then added by hand only when attachToParent is true, so parent must be
   * non-null in that case. The result always goes through bind, so a layout lacking a required id
   * fails here.
   */
  @NonNull
  public static FragmentPoiDetailCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_poi_detail_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPoiDetailCardBinding bind(@NonNull View rootView) {
    // A missing required child view breaks out with its id for the error below.
    int id;
    // Success returns from inside this block, so the throw after it is reached only through a
    // break, with id holding the id just tried.
    missingId: {
      id = R.id.action_btn;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header is found as a plain View and handed to its own binding, whose bind may throw
      // for a missing inner view before the ids after it here are checked.
      LayoutFragmentPoiDetailCardHeaderBinding headerBinding = LayoutFragmentPoiDetailCardHeaderBinding.bind(header);

      id = R.id.photo;
      View photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }
      // The photo child goes through its own binding the same way, so its inner views must also be
      // present.
      LayoutPoiPhotoBinding photoBinding = LayoutPoiPhotoBinding.bind(photo);

      // The root is reused as contentLayout; a root that is not a LinearLayout throws
      // ClassCastException here instead of the missing-view error.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.details;
      ConstraintLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.coordinator;
      Placeholder placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.address_text;
      TextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.phone_text;
      TextView phoneText = ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      id = R.id.website_text;
      TextView websiteText = ViewBindings.findChildViewById(rootView, id);
      if (websiteText == null) {
        break missingId;
      }

      id = R.id.email_text;
      LinkNoUnderlineTextView emailLinkText = ViewBindings.findChildViewById(rootView, id);
      if (emailLinkText == null) {
        break missingId;
      }

      id = R.id.opening_text;
      TextView openingText = ViewBindings.findChildViewById(rootView, id);
      if (openingText == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.description_text;
      LinkNoUnderlineTextView descriptionLinkText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLinkText == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Every id was found; rootView is cast again for the root field, so rootView and
      // contentLayout end up as the same object.
      return new FragmentPoiDetailCardBinding((LinearLayout) rootView, actionButton, shareButton,
          closeButton, headerBinding, photoBinding, contentLayout, detailsLayout, scrollView,
          placeholder, titleText, subtitleText, addressText, phoneText, websiteText, emailLinkText,
          openingText, priceText, descriptionLinkText, footerText);
    }
    // Example: if action_btn, share_button and close_button are found but header is not, id still
    // holds R.id.header and the message ends with its resource name. Later ids are never tried, so
    // only the first missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
