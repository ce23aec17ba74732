/*
 * Cross-fades an ImageView from its old drawable to its new one as part of a framework transition.
 * Both capture passes store the view's current drawable under one key. createAnimator compares the
 * two drawables, puts the start one back on the view and chains a fade-out to a fade-in. Views
 * that are not ImageViews record nothing.
 */
package uk.co.obtenix.mybentley.ui.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.transition.Transition
import android.transition.TransitionValues
import android.view.ViewGroup
import android.widget.ImageView
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.util.SimpleAnimatorListener

class FadeImageViewTransition : Transition() {
    companion object {
        /**
         * Key in TransitionValues.values under which both capture passes store the drawable, so
         * createAnimator reads start and end under the same name.
         */
        private const val QUARTETT_FADE_IMAGE_VIEW_PROPERTY_SRC_DRAWABLE = "quartett:fadeImageView:src"
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureDrawable(transitionValues)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureDrawable(transitionValues)
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?,
    ): Animator? {
        if (startValues == null || endValues == null) {
            L.logWarn { "createAnimator(): Start or end value is null" }
            return null
        }
        val imageView = endValues.view as ImageView
        val startDrawable =
            startValues.values[QUARTETT_FADE_IMAGE_VIEW_PROPERTY_SRC_DRAWABLE] as? Drawable
        val endDrawable =
            endValues.values[QUARTETT_FADE_IMAGE_VIEW_PROPERTY_SRC_DRAWABLE] as? Drawable

        // Drawables sharing a constant state are treated as the same image, so no fade is built;
        // this also returns null when both are missing, since null equals null.
        if (startDrawable?.constantState == endDrawable?.constantState) {
            return null
        } else {
            // The view already shows the end drawable when this runs, so the start drawable is
            // restored for the fade-out to act on.
            imageView.setImageDrawable(startDrawable)
        }
        val animatorSet = AnimatorSet().apply {
            // The set's duration applies to each child, so each half gets half the transition: 300
            // ms gives 150 ms out and 150 ms in.
            duration = this@FadeImageViewTransition.duration / 2
        }
        // Fade the start drawable out, then swap in the end drawable and fade it in
        val fadeOut = ValueAnimator.ofInt(255, 0).apply {
            interpolator = this@FadeImageViewTransition.interpolator
            addUpdateListener { fadeOutAnimator ->
                imageView.setImageAlpha(fadeOutAnimator.animatedValue as Int)
            }
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    // The swap happens at alpha 0 so it is invisible, and alpha stays 0 so the new
                    // image cannot flash before the fade-in starts.
                    imageView.setImageDrawable(endDrawable)
                    imageView.imageAlpha = 0
                }
            })
        }
        ValueAnimator.ofInt(0, 255).apply {
            interpolator = this@FadeImageViewTransition.interpolator
            addUpdateListener { fadeInAnimator ->
                imageView.setImageAlpha(fadeInAnimator.animatedValue as Int)
            }
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    imageView.setImageDrawable(endDrawable)
                    imageView.imageAlpha = 255
                }
            })
        }.also {
            // Runs the fade-out fully before the fade-in.
            animatorSet.play(fadeOut).before(it)
        }
        return animatorSet
    }

    fun captureDrawable(transitionValues: TransitionValues) {
        val view = transitionValues.view
        if (view is ImageView) {
            transitionValues.values[QUARTETT_FADE_IMAGE_VIEW_PROPERTY_SRC_DRAWABLE] = view.drawable
        } else {
            L.logWarn {
                "captureValues(): View was not of the type image view ignore: ${transitionValues.view::class.java.name}"
            }
        }
    }
}
