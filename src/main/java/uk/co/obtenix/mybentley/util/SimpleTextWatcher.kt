/*
 * Makes the two other TextWatcher callbacks no-ops, leaving only afterTextChanged for subclasses
 * to implement.
 */
package uk.co.obtenix.mybentley.util

import android.text.TextWatcher

abstract class SimpleTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
}
