/*
 * Zooms and pans the whole list. A ScaleGestureDetector keeps scale between 1 and 3, and pointer
 * moves shift the content within limits derived from the measured size. dispatchDraw translates
 * and then scales the canvas before the children draw. super.onTouchEvent still runs on every
 * event, so RecyclerView's own handling continues underneath.
 */
package uk.co.obtenix.mybentley.common.ui.recyclerview.pinchzoom

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fullstory.instrumentation.FSDispatchDraw

class PinchZoomRecyclerView : RecyclerView, FSDispatchDraw {

    companion object

    /**
     * Feeds ScaleListener, which updates scale and the pan limits.
     */
    private var scaleDetector: ScaleGestureDetector = ScaleGestureDetector(context, ScaleListener())

    private var scale = 1.0f
    /**
     * The most negative pan allowed. It stays 0 until the first pinch and is recomputed on each
     * scale change.
     */
    private var minTranslateX: Float = 0.0f
    private var minTranslateY: Float = 0.0f
    private var lastTouchX = 0.0f
    private var lastTouchY = 0.0f
    private var translateX = 0.0f
    private var translateY = 0.0f
    private var viewWidth = 0.0f
    private var viewHeight = 0.0f
    /**
     * -1 means no pointer is tracked.
     */
    private var activePointerId = -1

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        // At normal scale the offset is dropped, so unzoomed content always sits at the origin.
        if (scale == 1.0f) {
            translateX = 0f
            translateY = 0f
        }

        // Translating before scaling keeps the offset in screen pixels rather than multiplying it
        // by scale.
        canvas.translate(translateX, translateY)
        canvas.scale(scale, scale)
        super.dispatchDraw(canvas)
        canvas.restore()
        // Requests another frame after every draw, so drawing repeats for as long as the view is
        // shown.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.translate(translateX, translateY)
        canvas.scale(scale, scale)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Taken from the specs before super; these sizes only feed the pan limits computed in
        // onScale.
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec).toFloat()
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec).toFloat()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        super.onTouchEvent(ev)
        val lastAction = ev.action
        // The detector sees every event, so a two-finger pinch updates scale alongside the panning
        // below.
        scaleDetector.onTouchEvent(ev)

        when (lastAction and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> run {
                val x = ev.x
                val y = ev.y
                lastTouchX = x
                lastTouchY = y
                activePointerId = ev.getPointerId(0)
            }

            MotionEvent.ACTION_MOVE -> run {
                // The pointer index comes from the action's index bits, not from activePointerId.
                val pointerIndex = (lastAction and MotionEvent.ACTION_POINTER_INDEX_MASK) shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val x = ev.getX(pointerIndex)
                val y = ev.getY(pointerIndex)
                val dx = x - lastTouchX
                val dy = y - lastTouchY

                translateX += dx
                translateY += dy

                // Keeps translation within [minTranslate, 0]. With width 1000 and scale 2,
                // minTranslateX is -1000, so the 2000-pixel content's left edge stays between
                // -1000 and 0 and no gap shows at either side.
                if (translateX > 0) {
                    translateX = 0f
                } else if (translateX < minTranslateX) {
                    translateX = minTranslateX
                }

                if (translateY > 0) {
                    translateY = 0f
                } else if (translateY < minTranslateY) {
                    translateY = minTranslateY
                }

                // Stored so the next move adds only its own delta.
                lastTouchX = x
                lastTouchY = y
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                activePointerId = -1
            }

            MotionEvent.ACTION_CANCEL -> {
                activePointerId = -1
            }

            MotionEvent.ACTION_POINTER_UP ->  {
                val pointerIndex = (lastAction and MotionEvent.ACTION_POINTER_INDEX_MASK) shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == activePointerId) {
                    // When the tracked pointer lifts, tracking switches to the other of the first
                    // two pointers and resets the last position, so the next move does not jump.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    lastTouchX = ev.getX(newPointerIndex)
                    lastTouchY = ev.getY(newPointerIndex)
                    activePointerId = ev.getPointerId(newPointerIndex)
                }
            }
        }
        // The event is always consumed, whatever super returned.
        return true
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scale *= detector.scaleFactor
            // Clamped to [1, 3]. For example, scale 2.5 times a factor of 1.5 gives 3.75, which is
            // stored as 3.
            scale = Math.max(1.0f, Math.min(scale, 3.0f))
            // Recomputed for the new scale. At scale 1 both limits are 0, so no panning is
            // possible.
            minTranslateX = viewWidth - viewWidth * scale
            minTranslateY = viewHeight - viewHeight * scale
            invalidate()
            return true
        }
    }
}
