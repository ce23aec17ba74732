/*
 * Hosts a Compose notification banner stack inside a FrameLayout and drives it from the shared
 * BannerNotification stream of presenting states. setup stores the UIPresenting used for status
 * bar requests and starts collecting that stream, sending each state through handleState to show,
 * hide or collapse banners. The imperative methods and the composed stack share one
 * NotificationBannerStackState, and its banner count picks the status bar colour. While any banner
 * is shown, the sibling FragmentContainerView is hidden from accessibility services.
 */
package uk.co.obtenix.mybentley.ui.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import de.ixmevex.compose.theme.AppTheme
import de.ixmevex.compose.widgets.Banner
import de.ixmevex.compose.widgets.NotificationBannerStack
import de.ixmevex.compose.widgets.NotificationBannerStackState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.fragment.StatusBarBackground
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.ui.banner.BannerNotification.BannerPresentingFlowState
import uk.co.obtenix.mybentley.ui.banner.BannerNotification.BannerPresentingFlowState.HideBanner
import uk.co.obtenix.mybentley.ui.banner.BannerNotification.BannerPresentingFlowState.ShowBanner
import uk.co.obtenix.mybentley.ui.banner.BannerNotification.BannerPresentingFlowState.SuspendBannerPresenting

class BannerPresentingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), BannerPresenting {

    private lateinit var uiPresenting: UIPresenting
    /**
     * The only link between the imperative show, hide and suspend calls and the composed
     * NotificationBannerStack.
     */
    private val bannerStackState = NotificationBannerStackState()

    init {
        val composeView = ComposeView(context).apply {
            setContent { this@BannerPresentingView.Content() }
        }
        addView(composeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    @Composable
    private fun Content() = AppTheme {
        // Runs once while Content stays composed and reacts to changes in the banner count. Counts
        // above one request nothing, so going from 1 to 2 banners keeps DARK, and going from 2
        // back to 1 requests DARK again.
        LaunchedEffect(Unit) {
            // Status bar follows whether a banner is on screen
            snapshotFlow { bannerStackState.banners.size }.collectLatest {
                when (it) {
                    0 -> uiPresenting.requestStatusBarColor(StatusBarBackground.LIGHT)
                    1 -> uiPresenting.requestStatusBarColor(StatusBarBackground.DARK)
                }
            }
        }
        Column {
            NotificationBannerStack(bannerStackState)
        }
    }

    override fun hideBanner(banner: Banner) {
        bannerStackState.removeBanner(banner)
        // Accessibility is restored only when the last banner goes, so removing one of two banners
        // keeps the fragment container hidden.
        if (bannerStackState.banners.isEmpty()) {
            restoreAccessibility()
        }
    }

    override fun setSuspended(suspend: Boolean) {
        bannerStackState.setCollapsed(suspend)
    }

    override fun showBanner(banner: Banner) {
        bannerStackState.addBanner(banner)
        // Called on every show, so a second banner simply sets the same flag again.
        hideFromAccessibility()
    }

    private fun hideFromAccessibility() {
        findFragmentContainer()?.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
    }

    private fun findFragmentContainer(): View? {
        // Returns null when the view is not attached to a ViewGroup, and the accessibility change
        // is then skipped. Only the first FragmentContainerView sibling is affected.
        val parentGroup = parent as? ViewGroup ?: return null
        return (0 until parentGroup.childCount)
            .mapNotNull { parentGroup.getChildAt(it) }
            .firstOrNull { it is FragmentContainerView }
    }

    private fun restoreAccessibility() {
        findFragmentContainer()?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
    }

    fun setup(viewLifecycleOwner: LifecycleOwner, uiPresenting: UIPresenting) {
        this.uiPresenting = uiPresenting
        // Collection is bound to the view lifecycle and is cancelled when that lifecycle is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            BannerNotification.presentingStates.collect { state ->
                handleState(state)
            }
        }
    }

    private fun describeState(state: BannerPresentingFlowState) = "BannerPresentingView, " +
            "setup(), bannerPresentingFlow: " + state

    private fun handleState(state: BannerPresentingFlowState) {
        L.logDebug { describeState(state) }
        when (state) {
            is ShowBanner -> {
                showBanner(state.banner)
            }

            is HideBanner -> {
                hideBanner(state.banner)
            }

            is SuspendBannerPresenting -> {
                // Suspending collapses the stack but keeps its banners, so accessibility and
                // status bar state stay as they are.
                setSuspended(state.isSuspended)
            }
        }
    }
}
