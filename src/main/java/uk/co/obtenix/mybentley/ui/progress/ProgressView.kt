/*
 * A progress screen that fades in and out by animating its own alpha, and can blur a separate
 * background group while it is shown. Callers register that group with setBlurBackground.
 * showFadeAnimation then adds or removes the group's blur overlay and animates toward full or zero
 * alpha. hide and showWithText are shortcuts into it.
 */
package uk.co.obtenix.mybentley.ui.progress

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.isVisible

import uk.co.obtenix.mybentley.databinding.FragmentProgressScreenBinding

class ProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : LinearLayout(context,attrs,defStyleAttr)
{
    private val binding = FragmentProgressScreenBinding.inflate(LayoutInflater.from(context), this, true)
    private var blurBackground: View? = null

    companion object {
        const val GONE_VISIBILITY = View.GONE
    }

    init {
        // Starting transparent makes the first show a fade in.
        this.alpha = 0F
    }

    fun hide(animationFinishedCallback: (() -> Unit)?) {
        showFadeAnimation(isShowing = false, animationFinishedCallback = animationFinishedCallback)
    }

    /**************************************************************************
     * Shows or hides the progress screen with fade animation. Note that the
     * callback functions will be called from the main UI thread, so they can
     * refer to UI elements themselves if necessary.
     *************************************************************************/
    fun showFadeAnimation(isShowing: Boolean,
                          animationFinishedCallback: (() -> Unit)? = null,
                          animationStartCallback: (() -> Unit)? = null) {
        synchronized(this@ProgressView) {
            val newAlpha = if (isShowing) 1F else 0F
            // The time is scaled by the alpha still to cover, so the fade speed stays constant:
            // hiding from alpha 0.4 takes 0.4 × 350 = 140 ms, and showing from there takes 210 ms.
            val remainingAlpha = if (isShowing) 1 - alpha else alpha
            val duration = (remainingAlpha * 350).toLong()
            animation?.cancel()
            this@ProgressView.apply {
                // The view must stay visible while it fades out; it becomes GONE only when a hide
                // finishes.
                isVisible = true
                val animator = animate()
                // Only a ViewGroup background can be blurred; any other view is ignored.
                if (isShowing)
                    (blurBackground as? ViewGroup)?.let { BlurViewGroup.addBlurView(it, context, 25f)}
                else
                    (blurBackground as? ViewGroup)?.let { BlurViewGroup.removeBlurView(it) }
                animator.setDuration(duration)
                    .alpha(newAlpha)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            if (!isShowing)
                                visibility = GONE_VISIBILITY
                            // animate() returns the view's shared animator, so the listener is
                            // cleared to keep it from firing on later animations.
                            animator.setListener(null)
                            animationFinishedCallback?.invoke()
                        }

                        override fun onAnimationStart(animation: Animator) {
                            animationStartCallback?.invoke()
                        }
                    })
            }
        }
    }

    /**
     * The group is used at the next show or hide; nothing is blurred until this is called.
     */
    fun setBlurBackground(blurBackground: View) {
        this.blurBackground = blurBackground
    }

    fun showWithText(progressText: String, animationStartCallback: (() -> Unit)?) {
        showFadeAnimation(true, animationStartCallback = animationStartCallback)
        // The text is set at once, while the fade is still running.
        binding.messageText.text = progressText
    }
}
