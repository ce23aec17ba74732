/*
 * A text view that starts with inter-word justification, which stretches spaces so that every line
 * except the last fills the width.
 */
package uk.co.obtenix.mybentley.ui

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class JustifyTextView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, set, defStyle) {
    init {
        justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
    }
}
