/*
 * A TextView that on click grows from its maxLines-limited height to its full text height and
 * shrinks back, animating an explicit pixel height. expand measures twice: once under the current
 * line limit to record collapsedHeight, once with no limit. It then animates between the two.
 * collapse animates back and restores the saved line limit. The animating and expanded flags and
 * the single shared animator let a call made mid-animation cancel the running one first.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView

class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var animating = false
    private var expanded = false
    private var collapsedHeight = 0
    private var animator: ValueAnimator? = null

    var expandedCallback: (() -> Unit)? = null
    var collapsedCallback: (() -> Unit)? = null
    var interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
    var animationDuration: Long = 350

    /**
     * Initialized after the superclass constructor, so it holds any line limit set from XML
     * attributes.
     */
    private var lastMaxLines = maxLines

    init {
        setOnClickListener {
            toggle()
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun toggle() {
        if (expanded) collapse() else expand()
    }

    fun collapse() {
        // ValueAnimator.cancel also fires onAnimationEnd, so cancelling a running expand marks the
        // view expanded and lets this collapse run from the current height.
        if (animating && animator != null)
            animator?.cancel()

        if (expanded) {
            animating = true

            // setHeight pins both minimum and maximum height to each animated value.
            animator = ValueAnimator.ofInt(measuredHeight, collapsedHeight).apply {
                addUpdateListener { animation -> setHeight(animation.animatedValue as Int) }

                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        expanded = false
                        animating = false
                        super@ExpandableTextView.setMaxLines(lastMaxLines)

                        val lparams = layoutParams
                        lparams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams = lparams

                        collapsedCallback?.invoke()
                    }
                })

                interpolator = this@ExpandableTextView.interpolator
                duration = animationDuration
                start()
            }
        }
    }

    fun expand() {
        if (animating && animator != null)
            animator?.cancel()

        if (!expanded) {
            //Measure once to get the collapsed size and then re-measure to get the full size
            measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )

            collapsedHeight = measuredHeight

            animating = true
            // Goes through super so lastMaxLines keeps the collapsed limit rather than MAX_VALUE.
            super@ExpandableTextView.setMaxLines(Integer.MAX_VALUE)

            measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )

            animator = ValueAnimator.ofInt(collapsedHeight, measuredHeight).apply {
                addUpdateListener { animation -> setHeight(animation.animatedValue as Int) }

                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Undoes the pinning done by setHeight so the text can wrap freely while
                        // expanded.
                        maxHeight = Integer.MAX_VALUE
                        minHeight = 0

                        val lparams = layoutParams
                        lparams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams = lparams

                        expanded = true
                        animating = false

                        expandedCallback?.invoke()
                    }
                })

                interpolator = this@ExpandableTextView.interpolator
                duration = animationDuration
                start()
            }
        }
    }

    /**
     * A maxLines of 0 forces exactly 0 height while neither expanded nor animating, hiding the
     * text entirely.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        super.onMeasure(
            widthMeasureSpec,
            if (maxLines == 0 && !expanded && !animating)
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
            else heightMeasureSpec
        )

    /**
     * Records every line limit set from outside so collapse can restore it.
     */
    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        lastMaxLines = maxLines
    }
}
