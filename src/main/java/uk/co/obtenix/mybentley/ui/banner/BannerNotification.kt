/*
 * App-wide banner presenter that turns each call into a state pushed onto a shared flow, and
 * collectors of presentingStates act on those states. Each emission is launched in its own
 * coroutine on the default dispatcher, so callers never suspend.
 */
package uk.co.obtenix.mybentley.ui.banner

import de.ixmevex.compose.widgets.Banner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

object BannerNotification : BannerPresenting {

    /**
     * Created with no replay or buffer, so a state emitted while nobody collects is dropped, and
     * emit waits for active collectors.
     */
    private val mutablePresentingStates =
        MutableSharedFlow<BannerPresentingFlowState>()

    val presentingStates = mutablePresentingStates.asSharedFlow()

    private val scope = CoroutineScope(Dispatchers.Default)

    override fun showBanner(banner: Banner) {
        emitState(BannerPresentingFlowState.ShowBanner(banner))
    }

    override fun hideBanner(banner: Banner) {
        emitState(BannerPresentingFlowState.HideBanner(banner))
    }

    /**
     * Emits whether banner presenting is suspended.
     */
    override fun setSuspended(isSuspended: Boolean) {
        emitState(BannerPresentingFlowState.SuspendBannerPresenting(isSuspended))
    }

    private fun emitState(newState: BannerPresentingFlowState) {
        // Each call gets its own coroutine, started undispatched in the caller's thread, so
        // calls from one thread reach collectors in call order.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            mutablePresentingStates.emit(newState)
        }
    }

    sealed class BannerPresentingFlowState {
        class ShowBanner(val banner: Banner) : BannerPresentingFlowState()

        class HideBanner(val banner: Banner) : BannerPresentingFlowState()

        class SuspendBannerPresenting(val isSuspended: Boolean) : BannerPresentingFlowState()
    }
}
