/*
 * Draws a horizontally centred VIN scan window over the camera preview as corner brackets. A
 * looping pulse expands and fades outward, and once a VIN is found a second animation traces the
 * full frame in the detected colour. The animators only change values and call invalidate, while
 * onDraw reads their current values, rebuilds the reused paths through buildCornerPath and strokes
 * them. startDetectedAnimation stops the pulse before its own sequence runs, and getScanWindowRect
 * gives the window in normalised coordinates.
 */
package uk.co.obtenix.mybentley.addvehicle.vinscanner.ui

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.addAnimationEndCallback
import uk.co.obtenix.mybentley.util.kotlin.convertDimension

class VINCameraOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    companion object {}

    /** Fixed height of the entire scan window. */
    private val scanWindowHeight = context.convertDimension(54F)

    /** Margin between left edge of device and left edge of scan window. */
    private val horizontalMargin = context.convertDimension(20F)

    /** Length of each corner extension in pixels. */
    private val cornerLength = context.convertDimension(20F)

    /** Stroke width of the overlay in pixels.. */
    private val strokeWidth = context.convertDimension(2F)

    /** Radius of curved corners for the scan window. */
    private val cornerRadius = context.convertDimension(2F)

    /** Corner radius effect for paths. */
    private val cornerEffect = CornerPathEffect(cornerRadius)

    /** Default paint used to draw the scan window corners. */
    private val strokePaint = Paint().apply {
        color = context.getColor(R.color.vin_scanner_overlay)
        strokeWidth = this@VINCameraOverlay.strokeWidth
        style = Paint.Style.STROKE
        flags = Paint.ANTI_ALIAS_FLAG
        pathEffect = cornerEffect
    }

    /** Paint used for the pulse animation. */
    private val pulsePaint = Paint(strokePaint)

    /** Paint used to draw a detected valid VIN. */
    private val detectedPaint = Paint(strokePaint).apply {
        // The detected outline is drawn half as thick again as the base corners.
        strokeWidth = this@VINCameraOverlay.strokeWidth * 1.5f
        color = context.getColor(R.color.vin_scanner_detected)
    }

    /** Path used to draw the default corners. */
    private val scanPath = Path()

    /** [Path] used to draw the pulsing animation corners. */
    private val pulsePath = Path()

    /** [Path] used to draw the corners when a VIN is detected. */
    private val detectedPath = Path()

    /** Animator to handle pulsing animations. */
    private var pulseAnimator: ValueAnimator? = null

    /** Animator to handle detected VIN animations. */
    private var detectedAnimator: AnimatorSet? = null

    /**
     * The pulse loop begins as soon as the view is constructed, before any layout, and its first
     * frame comes after the 1200 ms start delay.
     */
    init {
        startPulseAnimator()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (pulseAnimator == null && detectedAnimator == null) startPulseAnimator()
    }

    override fun onDetachedFromWindow() {
        pulseAnimator?.removeAllListeners()
        pulseAnimator?.cancel()
        pulseAnimator = null
        super.onDetachedFromWindow()
    }

    /** Retrieve the rect the scan window is displayed in. */
    fun getScanWindowRect(): RectF {
        // Each edge is divided by the view size, giving fractions from 0 to 1: with width 1080,
        // height 1920, margin 20 and window height 54, left is 20/1080 ≈ 0.019 and top is 933/1920
        // ≈ 0.486; before layout width and height are 0, so the result has no meaning.
        return RectF(
            horizontalMargin / width,
            (height - scanWindowHeight) / 2 / height,
            (width - horizontalMargin) / width,
            (height + scanWindowHeight) / 2 / height
        )
    }

    /** Build a path for the corners. */
    private fun buildCornerPath(
        path: Path,
        horizontalMargin: Float,
        scanWindowHeight: Float,
        cornerLength: Float
    ) {
        // Reset first because the same Path objects are rebuilt on every draw.
        path.reset()
        // Top corners
        path.moveTo(horizontalMargin, (height - scanWindowHeight) / 2 + cornerLength)
        path.lineTo(horizontalMargin, (height - scanWindowHeight) / 2)
        path.lineTo(width - horizontalMargin, (height - scanWindowHeight) / 2)
        path.lineTo(width - horizontalMargin, (height - scanWindowHeight) / 2 + cornerLength)

        // Bottom corners
        path.moveTo(horizontalMargin, (height + scanWindowHeight) / 2 - cornerLength)
        path.lineTo(horizontalMargin, (height + scanWindowHeight) / 2)
        path.lineTo(width - horizontalMargin, (height + scanWindowHeight) / 2)
        path.lineTo(width - horizontalMargin, (height + scanWindowHeight) / 2 - cornerLength)
    }

    /** Start an animation to pulse the corners of the scan window out. */
    private fun startPulseAnimator() {
        pulseAnimator = ValueAnimator.ofFloat(0F, 1F)?.apply {
            addUpdateListener {
                val animatedValue = animatedValue as Float
                // Alpha fades from 128 to 0 and the stroke narrows from full to half width; at a
                // value of 0.5 the alpha is 64 and the width is 0.75 of strokeWidth.
                pulsePaint.alpha = ((1F - animatedValue) * 128).toInt()
                pulsePaint.strokeWidth = strokeWidth * (1F - animatedValue / 2F)
                invalidate()
            }
            // Starting a new animator when this one ends repeats the pulse, each cycle waiting
            // 1200 ms and then running 1200 ms.
            addAnimationEndCallback {
                pulseAnimator = null
                startPulseAnimator()
            }
            interpolator = FastOutSlowInInterpolator()
            duration = 1200
            startDelay = 1200
            start()
        }
    }

    /** Start an animation to draw the horizontal lines, then the vertical corners, then invoke [finishedCallback]. */
    fun startDetectedAnimation(finishedCallback: (() -> Unit)? = null) {
        // Cancelling and nulling the pulse makes onDraw skip its pulse branch, so only the
        // detected outline animates.
        pulseAnimator?.cancel()
        pulseAnimator = null

        // The 500 ms is split by the distances drawn: with width 1080, margin 20 and height 54,
        // topCornerScale is 54/1094 ≈ 0.049, giving 475 ms horizontally and 24 ms vertically, so
        // both lines grow at the same speed.
        val topCornerScale = (scanWindowHeight) / (width - 2 * horizontalMargin + scanWindowHeight)
        val bottomCornerScale = 1 - topCornerScale

        // This also recolours the base corners drawn every frame, not only the new outline.
        strokePaint.color = context.getColor(R.color.vin_scanner_detected)
        // onDraw passes this value as the margin, so the top and bottom lines grow outward from
        // the view's centre to the normal margin.
        val drawTopBottom = ValueAnimator.ofFloat(width / 2F, horizontalMargin).apply {
            addUpdateListener {
                animatedValue as Float
                invalidate()
            }
            duration = (bottomCornerScale * 500).toLong()
        }

        // The ticks grow to half the window height, so the top and bottom ticks meet and close the
        // vertical sides.
        val drawVerticalLine = ValueAnimator.ofFloat(0F, scanWindowHeight / 2F).apply {
            addUpdateListener {
                animatedValue as Float
                invalidate()
            }
            duration = (topCornerScale * 500).toLong()
        }

        // A zero-length step after a 350 ms delay keeps the finished outline on screen before
        // finishedCallback runs.
        val finishedAnimator = ValueAnimator.ofInt(0, 0).apply {
            startDelay = 350
            duration = 0

            addAnimationEndCallback { finishedCallback?.invoke() }
        }

        detectedAnimator = AnimatorSet().apply {
            // onDraw reads children 0 and 1 by index, so this order must be kept.
            playSequentially(drawTopBottom, drawVerticalLine, finishedAnimator)
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val horizontalMargin = horizontalMargin

        // Draw base corners
        buildCornerPath(scanPath, horizontalMargin, scanWindowHeight, horizontalMargin)
        canvas.drawPath(scanPath, strokePaint)

        // Draw pulse effect on scan window
        val valueAnimator = pulseAnimator
        val animatedFraction = pulseAnimator?.animatedValue as? Float
        // The pulse is drawn only while its animator is running, which excludes the start delay
        // and any time after cancel.
        val pulseFraction = animatedFraction.takeIf { valueAnimator?.isRunning == true }
        if (pulseFraction != null) {
            // At fraction 1 the margin is 0 and the height and corner length double, so the pulse
            // corners spread toward the view's edges.
            val pulseMargin = (horizontalMargin * (1F - pulseFraction))
            val pulseHeight = scanWindowHeight * (1F + pulseFraction)
            val pulseCornerLength = cornerLength * (1F + pulseFraction)

            buildCornerPath(pulsePath, pulseMargin, pulseHeight, pulseCornerLength)
            canvas.drawPath(pulsePath, pulsePaint)
        }

        val detected = detectedAnimator
        if (detected != null) {
            // Child 0 gives the horizontal inset and child 1 the tick length of the detected
            // outline.
            val firstAnimator = detected.childAnimations[0] as ValueAnimator
            val horizontalRectSize = firstAnimator.animatedValue as Float
            val cornerLength = (detected.childAnimations[1] as ValueAnimator).animatedValue as Float

            buildCornerPath(detectedPath, horizontalRectSize, scanWindowHeight, cornerLength)
            canvas.drawPath(detectedPath, detectedPaint)
        }
    }
}
