/*
 * Fades a view in or out by animating its alpha, tracking at most one animation in animator.
 * fadeIn first makes a hidden view visible at alpha 0. fadeOut applies visibilityMode, GONE by
 * default, once its fade ends. Both cancel a running fade and start from the current alpha, so a
 * reversal continues without a jump.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import uk.co.obtenix.mybentley.util.SimpleAnimatorListener

open class FadeAnimator(
    private val view: View,
    private val visibilityMode: Int = View.GONE,
    private val duration: Long = 150,
    private val interpolator: Interpolator = LinearInterpolator()
) {

    private var animator: Animator? = null

    fun fadeIn() {
        // Only a view that is not visible restarts from transparent; a visible one keeps its
        // current alpha.
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            view.alpha = 0f
        }
        animator?.also { it.removeAllListeners(); if (it.isRunning) it.cancel() }
        animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, 1f).also {
            it.interpolator = interpolator
            it.duration = duration
            it.addListener(object : SimpleAnimatorListener() {

                override fun onAnimationEnd(animation: Animator) {
                    view.alpha = 1f
                }
            })
            it.start()
        }
    }

    fun fadeOut() {
        animator?.also { it.removeAllListeners(); if (it.isRunning) it.cancel() }
        animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, 0f).also {
            it.interpolator = interpolator
            it.duration = duration
            it.addListener(object : SimpleAnimatorListener() {

                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = visibilityMode
                }
            })
            it.start()
        }
    }
}
