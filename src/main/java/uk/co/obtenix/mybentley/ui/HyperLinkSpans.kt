/*
 * Parses HTML into a Spannable, adds Linkify links of every kind, then swaps each URLSpan for one
 * drawn without an underline.
 */
package uk.co.obtenix.mybentley.ui

import android.text.Html
import android.text.Spannable
import android.text.style.URLSpan
import android.text.util.Linkify

fun String.linkifyHtml(): Spannable {
    val linkifiedStyledText = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY) as Spannable
    Linkify.addLinks(linkifiedStyledText, Linkify.ALL)
    return linkifiedStyledText.replaceUrlSpans()
}

/**
 * - replaces all URLSpans with URLSpanNoUnderline
 */
fun Spannable.replaceUrlSpans() = apply {
    for (span in this.getSpans(0, this.length, URLSpan::class.java)) {
        val start = this.getSpanStart(span)
        val end = this.getSpanEnd(span)
        this.removeSpan(span)
        // The replacement keeps the original range and URL, so the link target is unchanged.
        this.setSpan(URLSpanNoUnderline(span.url), start, end, 0)
    }
}
