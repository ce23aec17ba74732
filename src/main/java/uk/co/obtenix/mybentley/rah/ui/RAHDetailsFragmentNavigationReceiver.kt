/*
 * Routes navigation events with an RAHTarget to the matching tab of the details fragment's view
 * pager. receiveEvent switches pages inside withContext(Dispatchers.Main), then acts on the result
 * there: consumed events forward their follow-up to handleEvent, discarded ones are logged.
 */
package uk.co.obtenix.mybentley.rah.ui

import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.RAHTarget

internal class RAHDetailsFragmentNavigationReceiver(
    private val fragment: Fragment,
    private val detailsFragment: RAHDetailsFragment,
) : EventReceiver {
    override fun handleEvent(event: Event) {
        super.handleEvent(event)
    }
    override suspend fun receiveEvent(event: Event): Boolean {
        // Returns false, leaving the event unhandled, unless it is an AppNavigationEvent whose
        // target is an RAHTarget.
        if (event !is AppNavigationEvent) return false
        val target = event.target
        if (target !is RAHTarget) return false
        val result = withContext(Dispatchers.Main) {
            // Checked first so views of a detached fragment are never touched; the method still
            // returns true for this case.
            if (!fragment.isAdded) return@withContext AppNavigationEventResult.Discarded("Fragment is not added")
            when (target) {
                is RAHTarget.QuickStart -> {
                    // QuickStart uses the first entry of tabs and Timers the second; getOrNull
                    // skips the switch when tabs is shorter, yet the event is still Consumed.
                    detailsFragment.tabs.getOrNull(0)?.let { tab ->
                        detailsFragment.viewPager.setCurrentItem(tab.ordinal, true)
                    }
                }
                is RAHTarget.Timers -> {
                    detailsFragment.tabs.getOrNull(1)?.let { tab ->
                        detailsFragment.viewPager.setCurrentItem(tab.ordinal, true)
                    }
                }
            }
            AppNavigationEventResult.Consumed
        }
        when (result) {
            AppNavigationEventResult.Consumed -> event.followUpEvent?.let { handleEvent(it) }
            is AppNavigationEventResult.Next -> handleEvent(AppNavigationEvent(result.nextEvent, event.followUpEvent))
            is AppNavigationEventResult.Discarded -> {
                L.logWarn { "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'" }
            }
        }
        return true
    }
}
