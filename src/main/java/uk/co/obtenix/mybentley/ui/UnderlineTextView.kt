/*
 * Underlines all text set on this view by wrapping it in a SpannableString with one UnderlineSpan
 * over its full length. Empty text gets a zero-length span that draws nothing.
 */
package uk.co.obtenix.mybentley.ui

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class UnderlineTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    override fun setText(text: CharSequence, type: TextView.BufferType) {
        val spannableString = SpannableString(text)
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        super.setText(spannableString, type)
    }
}
