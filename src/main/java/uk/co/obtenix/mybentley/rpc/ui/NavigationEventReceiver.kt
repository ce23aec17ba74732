/*
 * Handles navigation events aimed at an RPC tab by moving the RPC details view pager, then routes
 * any follow-up event back through handleEvent. receiveEvent filters the event and does all
 * fragment work on the main dispatcher. It then acts on the resulting AppNavigationEventResult
 * once back on the caller's context.
 */
package uk.co.obtenix.mybentley.rpc.ui

import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.RPCTarget

/** Switches the details pager to the tab requested by an RPC navigation event. */
class NavigationEventReceiver(
    private val fragment: Fragment,
    private val detailsFragment: RPCDetailsFragment
) : EventReceiver {

    override fun handleEvent(event: Event) {
        super.handleEvent(event)
    }

    override suspend fun receiveEvent(event: Event): Boolean {
        // Anything other than an AppNavigationEvent whose target is an RPCTarget returns false
        // before any fragment access.
        if (event !is AppNavigationEvent) return false
        val rpcTarget = event.target as? RPCTarget ?: return false

        // Fragment and ViewPager state must be read and changed on the Android main thread, hence
        // the switch.
        val eventResult: AppNavigationEventResult = withContext(Dispatchers.Main) {

            if (!fragment.isAdded) {
                return@withContext AppNavigationEventResult.Discarded("Fragment is not added")
            }

            when (rpcTarget) {
                is RPCTarget.QuickStart -> {
                    // QuickStart takes the first available tab and Timers takes the second.
                    // getOrNull leaves the pager where it is when the list is too short.
                    // setCurrentItem receives the tab's enum ordinal rather than its list index.
                    val page: RPCDetailsFragment.Tab? = detailsFragment.availablePages().getOrNull(0)
                    page?.let {
                        detailsFragment.viewPager.setCurrentItem(it.ordinal, true)
                    }
                }
                is RPCTarget.Timers -> {
                    val page: RPCDetailsFragment.Tab? = detailsFragment.availablePages().getOrNull(1)
                    page?.let {
                        detailsFragment.viewPager.setCurrentItem(it.ordinal, true)
                    }
                }
            }
            AppNavigationEventResult.Consumed
        }
        when (eventResult) {
            is AppNavigationEventResult.Consumed ->
                event.followUpEvent?.let(::handleEvent)
            is AppNavigationEventResult.Next ->
                handleEvent(
                    AppNavigationEvent(
                        target = eventResult.nextEvent,
                        followUpEvent = event.followUpEvent
                    )
                )
            is AppNavigationEventResult.Discarded ->
                L.logWarn { "appNavigationReceiver(): " +
                        "Event $event was discarded due to: '${eventResult.reason}'" }
        }
        // True is returned for every RPC target, including discarded ones.
        return true
    }
}
