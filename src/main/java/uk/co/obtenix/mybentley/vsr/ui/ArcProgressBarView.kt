/*
 * Draws a thin full circle and, over it, a thicker arc whose length is proportional to a 0–100
 * progress value, leaving a gap at the bottom whose size comes from the view's height. The
 * circle's diameter is the view width, so the shape sits at the top of the view. setProgress
 * stores a target, then either copies it straight to the displayed value or grows it from zero
 * with a two-second Animation. onDraw always paints the circle first and then the arc for the
 * displayed value.
 */
package uk.co.obtenix.mybentley.vsr.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.core.content.ContextCompat
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R

class ArcProgressBarView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    companion object {}

    private var targetProgress = 0f
    private var displayedProgress = 0f

    // Angle of the gap at the bottom of the circle, derived from the view height
    private fun calculateArcAngle(width: Float, height: Float, arcStroke: Float): Float {
        // The height minus the radius is taken as the distance from the centre to where the gap
        // starts, and acos gives the half-angle of the gap; width 200, stroke 6, height 150 gives
        // radius 94, ratio 56/94 and about 53.4°. The ratio must stay within -1..1 for acos to
        // return a number.
        val radius = width / 2 - arcStroke
        val adjBy = height - radius
        val cos: Double = Math.acos((adjBy / radius).toDouble())

        return Math.toDegrees(cos).toFloat()
    }

    private fun dpToPx(dp: Float): Float {
        val displayMetrics = Resources.getSystem().displayMetrics
        // Scales against the 160 dpi baseline using system metrics, not this view's context, then
        // rounds to the nearest whole pixel.
        val px: Float = dp * (displayMetrics.densityDpi / 160f)

        return Math.rint(px.toDouble()).toFloat()
    }

    private fun drawBackgroundCircle(canvas: Canvas) {
        val radius = (width.toFloat() / 2) - dpToPx(3f)
        val circlePath = Path()
        circlePath.addCircle(width / 2f, width / 2f, radius, Path.Direction.CW)
        val backgroundPaint = Paint()

        backgroundPaint.run {
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(ApplicationContextProvider.applicationContext, R.color.arc_progress_background)
            strokeWidth = dpToPx(1.5f)
        }

        canvas.drawPath(circlePath, backgroundPaint)
    }

    private fun drawProgressArc(canvas: Canvas, progressToDraw: Float?) {

        // Null or out-of-range values draw no arc and only log a warning; the background circle is
        // still drawn.
        if (progressToDraw != null && progressToDraw in 0f..100f) {
            val oval = RectF(0f, 0f, width.toFloat(), width.toFloat())
            val arcStroke: Float = dpToPx(3f)
            val arcAngle = calculateArcAngle(width.toFloat(), height.toFloat(), arcStroke)
            val offset = arcStroke
            val arcPath = Path()

            // Insetting by the stroke width keeps the stroke inside the square bounds.
            oval.inset(offset, offset)
            arcPath.moveTo(width / 2f, width / 2f)

            // Canvas angles run clockwise from three o'clock, so 90 + arcAngle starts the arc just
            // past the bottom, and the sweep covers the rest of the circle scaled by progress;
            // with a 53.4° gap angle, 50% sweeps about 126.6° of 253.2°.
            val startAngle = 90 + arcAngle
            val sweepAngle = ((360 - (2 * arcAngle)) / 100) * progressToDraw

            arcPath.addArc(oval, startAngle, sweepAngle)

            val backgroundArcPaint = Paint()
            backgroundArcPaint.run {
                style = Paint.Style.STROKE
                // Values up to and including 12.5 use the low colour.
                color = if (progressToDraw > 12.5) {
                    ContextCompat.getColor(ApplicationContextProvider.applicationContext, R.color.arc_progress)
                } else {
                    ContextCompat.getColor(ApplicationContextProvider.applicationContext, R.color.arc_progress_low)
                }
                strokeWidth = arcStroke
            }

            canvas.drawPath(arcPath, backgroundArcPaint)
        } else {
            L.logWarn { "Progress should be from interval <0;100>" }
        }
    }

    fun applyDisplayedProgress() {
        displayedProgress = targetProgress
        invalidate()
    }

    fun setProgress(
        progress: Float,
        drawProgress: Boolean = true,
        withAnimation: Boolean = false
    ) {
        // The target is stored even when nothing is drawn, so a later applyDisplayedProgress can
        // show it.
        targetProgress = progress
        if (drawProgress) {
            if (withAnimation) {
                animateProgress()
            } else {
                applyDisplayedProgress()
            }
        }
    }

    private fun animateProgress() {
        startAnimation(ArcProgressAnimation(targetProgress))
    }

    inner class ArcProgressAnimation internal constructor(private val progressToAnimate: Float) :
        Animation() {
        init {
            setDuration(2000)
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // Each frame scales the captured target by the interpolated time, so the arc always
            // grows from zero rather than from the value shown before.
            displayedProgress = interpolatedTime * progressToAnimate
            requestLayout()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawBackgroundCircle(canvas)
        drawProgressArc(canvas, displayedProgress)
    }
}
