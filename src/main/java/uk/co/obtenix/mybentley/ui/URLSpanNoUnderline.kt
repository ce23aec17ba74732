/*
 * Keeps URLSpan's link styling but turns the underline off after super has applied it, because
 * super sets the underline.
 */
package uk.co.obtenix.mybentley.ui

import android.text.TextPaint
import android.text.style.URLSpan

/**
 * URLSpanNoUnderline: [URLSpan]s but without the underline
 */
class URLSpanNoUnderline(url: String) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
