/*
 * Shows text with clickable links that are drawn without underlines. setText wraps plain text in a
 * SpannableString and auto-detects links in it, swaps every URLSpan for a URLSpanNoUnderline, then
 * installs LinkMovementMethod so that taps reach the spans. Text that is already Spannable keeps
 * its own spans, is not linkified again, and is changed in place.
 */
package uk.co.obtenix.mybentley.ui.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * [AppCompatTextView] extension which allows [TextView.setText] to disable underline for links.
 */
open class LinkNoUnderlineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * [URLSpan] extension which allows for disabling underline of a web link.
     */
    class URLSpanNoUnderline(url: String) : URLSpan(url) {

        override fun updateDrawState(ds: TextPaint) {

            // The parent applies the normal link styling first, so turning the underline off
            // afterwards keeps the link colour and drops only the line.
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    /**
     * Replaces every [URLSpan] of this [Spannable] with a [URLSpanNoUnderline].
     */
    fun Spannable.replaceUrlSpans() {

        for (urlSpan in getSpans(0, length, URLSpan::class.java)) {

            val start = getSpanStart(urlSpan)
            val end = getSpanEnd(urlSpan)

            // The range is read before the span is removed, because getSpanStart and getSpanEnd
            // return -1 once the span is gone.
            removeSpan(urlSpan)

            val urlSpanNoUnderline = URLSpanNoUnderline(urlSpan.url)

            // The new span covers exactly the old range, so a link over characters 4..10 stays
            // over 4..10. Flag 0 gives default span behaviour.
            setSpan(urlSpanNoUnderline, start, end, 0)
        }
    }

    override fun setText(text: CharSequence?, type: BufferType) {

        if (text != null) {

            val spannable = if (text is Spannable) {

                text
            } else {

                val spannableString = SpannableString(text)
                // Linkify.ALL turns web addresses, email addresses and phone numbers into
                // URLSpans, which the step below then replaces.
                Linkify.addLinks(spannableString, Linkify.ALL)
                spannableString
            }

            spannable.replaceUrlSpans()

            movementMethod = LinkMovementMethod.getInstance()

            // A colour of 0 is fully transparent, so a tapped link gets no highlighted background.
            highlightColor = 0

            super.setText(spannable, type)
        } else {

            // Null skips all span handling and leaves the movement method as it was.
            super.setText(text, type)
        }
    }
}
