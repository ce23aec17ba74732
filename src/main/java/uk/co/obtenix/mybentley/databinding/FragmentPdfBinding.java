/*
 * Binds the layout fragment_pdf: a FrameLayout root holding a PdfRendererView and a TextView.
 * inflate builds the tree and passes its root to bind, which finds both children in order and
 * returns a binding, or throws with the resource name of the first child that is absent.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.documents.pdf.PdfRendererView;

public final class FragmentPdfBinding implements ViewBinding {
  public final FrameLayout rootView;

  /**
   * This is the layout's own PdfRendererView class, found by id pdf_renderer_view, so the layout
   * must declare that type under that id.
   */
  public final PdfRendererView pdfRendererView;

  public final TextView textView;

  public FragmentPdfBinding(FrameLayout rootView,
      PdfRendererView pdfRendererView, TextView textView) {
    this.rootView = rootView;
    this.pdfRendererView = pdfRendererView;
    this.textView = textView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentPdfBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the FrameLayout root rather than parent, and bind casts
    // that root.
    View root = inflater.inflate(R.layout.fragment_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentPdfBinding bind(View rootView) {
    // The first required child view that is missing is reported by its resource name.
    int id;
    missingId: {
      // The renderer view is searched before the text view, so it is the one named if both are
      // missing.
      id = R.id.pdf_renderer_view;
      PdfRendererView pdfRendererView = ViewBindings.findChildViewById(rootView, id);
      if (pdfRendererView == null) {
        break missingId;
      }

      id = R.id.pdf_text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Only reached after both lookups succeeded. A root that is not a FrameLayout fails here
      // with ClassCastException.
      return new FragmentPdfBinding((FrameLayout) rootView, pdfRendererView, textView);
    }
    // For example, with the renderer present and the text view missing, id is R.id.pdf_text_view
    // and the message ends in id/pdf_text_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
