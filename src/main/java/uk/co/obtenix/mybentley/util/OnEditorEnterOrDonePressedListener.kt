/*
 * Base TextView editor listener that sends either an Enter key event or the IME Done action to the
 * abstract onEnterOrDonePressed. It returns that result as the consumed flag, and false for any
 * other action.
 */
package uk.co.obtenix.mybentley.util

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

abstract class OnEditorEnterOrDonePressedListener : TextView.OnEditorActionListener {

    abstract fun onEnterOrDonePressed(): Boolean

    fun isEnterOrDoneAction(actionId: Int, event: KeyEvent?): Boolean =
            event?.keyCode == KeyEvent.KEYCODE_ENTER ||
            actionId == EditorInfo.IME_ACTION_DONE

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?) =
            if (isEnterOrDoneAction(actionId, event)) onEnterOrDonePressed()
            else false
}
