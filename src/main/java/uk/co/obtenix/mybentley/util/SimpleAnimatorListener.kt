/*
 * Animator listener whose four callbacks all do nothing, so a subclass overrides only the events
 * it needs.
 */
package uk.co.obtenix.mybentley.util

import android.animation.Animator

abstract class SimpleAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) = Unit

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationStart(animation: Animator) = Unit
}
