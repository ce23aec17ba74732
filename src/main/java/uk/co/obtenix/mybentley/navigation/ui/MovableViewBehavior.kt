/*
 * Moves a view's top offset through the inherited getTopOffset and setTopOffset, either at once or
 * by animation. Every new offset is clamped to the caller's min and max bounds. A single
 * ValueAnimator is kept and reused between animations until cancelAnimation clears it.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.math.abs
import kotlin.math.roundToInt
import uk.co.obtenix.mybentley.navigation.MathUtils

abstract class MovableViewBehavior<T: View>(context: Context, attrs: AttributeSet?) :
    ViewOffsetBehavior<T>(
        context,
        attrs
    ) {
    companion object {}

    private var animator: ValueAnimator? = null
    private var animMinOffset = 0
    private var animMaxOffset = 0

    /**
     * With a velocity, the duration is 3000 × distance / |velocity| ms. Without one, it is
     * (distance / height + 1) × 150, so 300 px on a 600 px child gives 225 ms. animateTo caps
     * either value at 600 ms.
     */
    fun settleTo(child:View, offset: Int, velocity: Float, minOffset: Int, maxOffset: Int) {
        // Work out how far we're re-positioning...
        val distance = abs(getTopOffset() - offset)
        val absVelocity = abs(velocity)
        animateTo(
            offset, if (absVelocity > 0) 3 * (1000 * (distance / absVelocity)).roundToInt() else ((distance / child.height.toFloat() + 1) * 150).toInt(),
            minOffset, maxOffset
        )
    }

    fun animateTo(offset: Int, duration: Int, minOffset: Int, maxOffset: Int) {
        getTopOffset().also { top ->
            if (top == offset) {
                // Already at the target offset: stop any running animation and return early
                if (animator?.isRunning == true) animator?.cancel()
                return
            }
            // The update listener is added only when a new animator is built. A reused animator is
            // cancelled and restarted from the current top.
            val anim = animator?.apply { cancel() } ?: ValueAnimator().apply {
                interpolator = DecelerateInterpolator()
                addUpdateListener { animation ->
                    applyOffset(animation.animatedValue as Int, animMinOffset, animMaxOffset)
                }
            }

            anim.duration = minOf(duration, 600).toLong()
            anim.setIntValues(top, offset)
            animMinOffset = minOffset
            animMaxOffset = maxOffset
            anim.start()
            animator = anim
        }
    }
    /**
     * Clearing the field makes the next animateTo build a fresh animator.
     */
    fun cancelAnimation() {
        animator?.cancel()
        animator = null
    }
    fun isAnimating(): Boolean = animator?.isRunning ?: false

    /**
     * A positive dy moves the view up. The return value is the distance actually moved after
     * clamping.
     */
    fun scrollBy(dy: Int, minOffset: Int, maxOffset: Int) : Int {
        val curTop = getTopOffset()
        val newTop = curTop - dy
        return applyOffset(newTop, minOffset, maxOffset)
    }

    fun applyOffset(newOffset: Int, minOffset: Int, maxOffset: Int): Int {
        val oldTop = getTopOffset()
        // Clamp the target offset so that we don't drag the view too far
        val clampedDelta = MathUtils.clamp(newOffset, minOffset, maxOffset)
        if (oldTop != clampedDelta) {
            setTopOffset(clampedDelta)
            // For example, going from 0 to a clamped -50 returns 50. Returns 0 when the clamped
            // offset equals the current one.
            return oldTop - clampedDelta
        }
        return 0
    }
}
