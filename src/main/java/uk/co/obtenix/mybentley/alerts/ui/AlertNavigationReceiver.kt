/*
 * Takes app navigation events aimed at the alerts screen and scrolls a Compose pager to the
 * matching alert page. The fragment and pager are touched on the main thread. Any follow-up or
 * next event is then passed to handleEvent. Any event with an alerts target is claimed, even when
 * the fragment is not added, except by an alerts screen that a later one covers: the screen the
 * event has just pushed turns its own pager.
 */
package uk.co.obtenix.mybentley.alerts.ui

import androidx.compose.foundation.pager.PagerState
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.domain.AlertsTarget
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver

class AlertNavigationReceiver(
    private val fragment: Fragment,
    private val pagerState: PagerState
) : EventReceiver {
    override suspend fun receiveEvent(event: Event): Boolean {
        // Returning false leaves events that are not navigation events, or that have other
        // targets, for other receivers.
        if (event !is AppNavigationEvent) return false
        if (event.target !is AlertsTarget) return false
        // The push of the newer screen may still be pending, so it is carried out before comparing.
        val isCovered = withContext(Dispatchers.Main) {
            fragment.isAdded && fragment.parentFragmentManager.run {
                executePendingTransactions()
                fragments.last { it is AlertsDetailsFragment } != fragment
            }
        }
        if (isCovered) return false

        val appNavigationEvent = withContext(Dispatchers.Main) {
            if (fragment.isAdded) {
                // Any alert target other than geofencing or valet opens the speed alert page
                val alertPage = when (event.target) {
                    is AlertsTarget.Geofencing -> AlertsDetailsFragment.AlertPage.GEOFENCING_ALERT_PAGE
                    is AlertsTarget.ValetAlert -> AlertsDetailsFragment.AlertPage.VALET_ALERT_PAGE
                    else -> AlertsDetailsFragment.AlertPage.SPEED_ALERT_PAGE
                }

                // The enum ordinal is used as the page index, so AlertPage's declaration order
                // must match the pager's page order.
                pagerState.scrollToPage(alertPage.ordinal)
                AppNavigationEventResult.Consumed
            } else {
                AppNavigationEventResult.Discarded("Fragment is not added")
            }
        }

        when (appNavigationEvent) {
            AppNavigationEventResult.Consumed -> {
                event.followUpEvent?.let { handleEvent(it) }
            }

            is AppNavigationEventResult.Next -> {
                // The next event keeps the original follow-up, so that follow-up is still passed
                // on afterwards.
                handleEvent(AppNavigationEvent(appNavigationEvent.nextEvent, event.followUpEvent))
            }

            is AppNavigationEventResult.Discarded -> {
                L.logWarn { "appNavigationReceiver(): Event $event was discarded due to: '${appNavigationEvent.reason}'" }
            }
        }
        // The result is also true for discarded events, so every alerts-target event that reaches
        // this point counts as handled here.
        return true
    }
}
