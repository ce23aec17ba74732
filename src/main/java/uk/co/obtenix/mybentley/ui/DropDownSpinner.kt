/*
 * Makes an auto-complete field act as a picker. Gaining focus hides the keyboard, drops the key
 * listener and closes the list, a tap shorter than 200 ms opens the list, and picking an item
 * writes its index to position and releases focus. While disabled is false, the dropdown arrow
 * takes the end slot of the compound drawables. While it is true, touches and drawables pass
 * straight to the base class.
 */
package uk.co.obtenix.mybentley.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.hideKeyboard
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.kotlin.epochMilli

@Suppress("unused")
/**
 * A dropdown spinner that opens on a short tap without showing the keyboard.
 */
class DropDownSpinner(context: Context, attrs: AttributeSet) : AppCompatAutoCompleteTextView(context, attrs),
    AdapterView.OnItemClickListener {

    /**
     * Epoch milliseconds of the last ACTION_DOWN, read on ACTION_UP to measure how long the tap
     * lasted.
     */
    private var lastTouchTime: Long = 0L

    var disabled = false
        set(value) {
            field = value
            invalidate()
            // Reapplies the drawables through the override below: the arrow comes back when
            // enabled, and all four drawables are cleared when disabled.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

    init {
        setupView()
    }

    fun setupView() {
        isCursorVisible = false
        onItemClickListener = this
    }

    /**
     * Always true, so filtering runs for any text length, including empty text.
     */
    override fun enoughToFilter() = true

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused) {
            hideKeyboard()
            keyListener = null
            dismissDropDown()
        }
    }

    override fun onItemClick(item: AdapterView<*>?, view: View, position: Int, id: Long) {
        this.position.value = position
        clearFocus()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (disabled)
            return super.onTouchEvent(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchTime = nowOffsetDateTime.epochMilli
            }
            MotionEvent.ACTION_UP -> {
                // Example: a down at 1000 ms and an up at 1150 ms give 150, which is under 200, so
                // the list opens. An up at 1250 ms does not open it.
                if (nowOffsetDateTime.epochMilli - lastTouchTime < 200L) {
                    // Focus is requested first because gaining focus dismisses the dropdown in
                    // onFocusChanged. Showing the list before that would close it again.
                    requestFocus()
                    showDropDown()
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        if (!disabled) {
            val arrow = ContextCompat.getDrawable(context, R.drawable.ic_dropdown_arrow)
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
                super.setCompoundDrawablesWithIntrinsicBounds(arrow, top, null, bottom)
            else
                super.setCompoundDrawablesWithIntrinsicBounds(null, top, arrow, bottom)
        } else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        }
    }

    companion object

    val position: MutableBindable<Int> = mutableBindableOf(-1)
}
