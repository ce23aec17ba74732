/*
 * Slides a bottom sheet from its captured starting top to the offset of its behavior's current
 * state, driving the behavior's drag helper. Start and end values are captured into the same keys.
 * createAnimator reads only the start top and shifts the view by it. It then runs a ValueAnimator
 * whose frames advance the helper's settling while slide dispatch is switched off.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.transition.Transition
import android.transition.TransitionValues
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.ui.state
import uk.co.obtenix.mybentley.ui.targetState
import uk.co.obtenix.mybentley.ui.toBehaviorValue
import uk.co.obtenix.mybentley.util.SimpleAnimatorListener

class BottomSheetTransition : Transition() {

    private fun captureValues(transitionValues: TransitionValues?) {
        transitionValues?.also {
            it.view?.also { view ->
                it.values["quartett:BottomSheetTransition:top"] = view.top
                val behavior = BottomSheetBehavior.from(view)
                it.values["quartett:BottomSheetTransition:state"] = behavior.targetState
            }
        }
    }

    override fun captureEndValues(transitionValues: TransitionValues?) {
        captureValues(transitionValues)
    }

    override fun captureStartValues(transitionValues: TransitionValues?) {
        captureValues(transitionValues)
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        endValues ?: return null
        val view: View = endValues.view
        // With no start capture this is 0, so the view is not shifted first.
        val top = startValues?.values?.get("quartett:BottomSheetTransition:top") as? Int ?: 0
        val behavior = BottomSheetBehavior.from(view)
        val offset = behavior.getStateOffset(behavior.state.toBehaviorValue())
        // This moves the view by a delta, not to a position, so the distance from its current top
        // to the start top is passed.
        if (startValues != null) view.offsetTopAndBottom(top - view.top)
        behavior.getViewDragHelper()?.also { helper ->
            ValueAnimator().also { animator ->
                animator.setIntValues(top, offset)
                animator.addListener(object : SimpleAnimatorListener() {
                    override fun onAnimationStart(animation: Animator) {
                        behavior.setDispatchSlide(false)
                        // If the helper reports nothing to settle, the animator is cancelled at
                        // once.
                        if (!helper.smoothSlideViewTo(view, view.left, offset))
                            animator.cancel()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        behavior.setDispatchSlide(true)
                    }
                })
                // The animated int values are not read; each frame only advances the helper toward
                // offset.
                animator.addUpdateListener { helper.continueSettling(true) }
                return animator
            }
        }
        return null
    }

    companion object
}
