/*
 * Sends app navigation events aimed at RBC targets to the matching tab of an RBCDetailsFragment's
 * view pager. receiveEvent filters the events, then moves to the main dispatcher to check the host
 * fragment and switch the pager. It then acts on the result: a consumed event passes its follow-up
 * to handleEvent, a discarded one is logged, and a Next result is re-sent with the original
 * follow-up.
 */
package uk.co.obtenix.mybentley.rbc.ui

import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.RBCTarget

class RBCDetailsAppNavigationReceiver(
    private val fragment: Fragment,
    private val detailsFragment: RBCDetailsFragment
): EventReceiver {

    override fun handleEvent(event: Event) {
        @Suppress("RedundantOverride")
        super.handleEvent(event)
    }

    override suspend fun receiveEvent(event: Event): Boolean {
        // Returning false tells the caller this receiver did not take the event; every other path
        // returns true, even a discarded one.
        if (event !is AppNavigationEvent || event.target !is RBCTarget) {
            return false
        }

        val target = event.target

        // Fragment state and the pager are only touched on the main thread.
        val result = withContext(Dispatchers.Main) {
            if (!fragment.isAdded) {
                return@withContext AppNavigationEventResult.Discarded("Fragment is not added")
            }

            when (target) {
                is RBCTarget.QuickStart -> {
                    // QuickStart picks the first tab and Timers the second; if there are fewer
                    // tabs, the pager stays put but the event still counts as consumed.
                    RBCDetailsFragment.tabs(detailsFragment).elementAtOrNull(0)?.let { tab ->
                        detailsFragment.viewPager.setCurrentItem(tab.ordinal, true)
                    }
                }
                is RBCTarget.Timers -> {
                    RBCDetailsFragment.tabs(detailsFragment).elementAtOrNull(1)?.let { tab ->
                        detailsFragment.viewPager.setCurrentItem(tab.ordinal, true)
                    }
                }
            }
            AppNavigationEventResult.Consumed
        }

        when (result) {
            AppNavigationEventResult.Consumed -> {
                event.followUpEvent?.let(::handleEvent)
            }
            is AppNavigationEventResult.Discarded -> {
                L.logWarn {
                    "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'"
                }
            }
            is AppNavigationEventResult.Next -> {
                handleEvent(AppNavigationEvent(result.nextEvent, event.followUpEvent))
            }
        }
        return true
    }
}
