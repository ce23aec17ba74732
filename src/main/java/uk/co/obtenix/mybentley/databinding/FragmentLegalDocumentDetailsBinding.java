/*
 * Binds the layout fragment_legal_document_details, whose root view is itself the WebView. bind
 * has no child lookup and only checks the root for null, then casts it.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewbinding.ViewBinding;

import uk.co.obtenix.mybentley.R;

public final class FragmentLegalDocumentDetailsBinding implements ViewBinding {
  public final WebView rootView;

  public final WebView webView;

  public FragmentLegalDocumentDetailsBinding(WebView rootView,
      WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  public WebView getRoot() {
    return rootView;
  }

  public static FragmentLegalDocumentDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_legal_document_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentLegalDocumentDetailsBinding bind(View rootView) {
    // A null root would otherwise pass the cast unchanged and give a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // webView and rootView hold the same object, so either one can be used to load content.
    WebView webView = (WebView) rootView;

    return new FragmentLegalDocumentDetailsBinding((WebView) rootView, webView);
  }
}
