/*
 * Rejects the whole inserted text when any character in it is a surrogate or an other-symbol, by
 * returning an empty replacement. Returning null keeps the input as typed.
 */
package uk.co.obtenix.mybentley.ui

import android.text.InputFilter
import android.text.Spanned

class EmojiExcludeFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? =
        when {
            (start until end).any { Character.getType(source[it]) == Character.SURROGATE.toInt() || Character.getType(source[it]) == Character.OTHER_SYMBOL.toInt() } -> ""
            else -> null
        }
}
