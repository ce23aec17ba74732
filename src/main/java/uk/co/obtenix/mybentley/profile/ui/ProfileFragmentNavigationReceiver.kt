/*
 * Handles app navigation events aimed at the profile screen by switching the profile view pager to
 * the requested page, then acting on the result. A Consumed result passes on the event's follow-up
 * event, if any. A Next result is sent on as a new navigation event that keeps the original
 * follow-up. A Discarded result is only logged.
 */
package uk.co.obtenix.mybentley.profile.ui

import androidx.fragment.app.Fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import technology.cariad.cat.logger.L

import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.General
import uk.co.obtenix.mybentley.common.domain.ProfileTarget

class ProfileFragmentNavigationReceiver(
    private val fragment: Fragment,
    private val profileFragment: ProfileFragment
) : EventReceiver {
    override suspend fun receiveEvent(event: Event): Boolean {
        if (event !is AppNavigationEvent) {
            return false
        }

        val profileTarget = event.target
        if (profileTarget !is ProfileTarget) {
            return false
        }

        // Pager changes touch views, so this block runs on the main dispatcher, and only while the
        // fragment is added.
        val result = withContext(Dispatchers.Main) {
            if (fragment.isAdded) {
                when (profileTarget) {
                    is General -> {
                        profileFragment.viewPager2()
                            .setCurrentItem(ProfileFragment.ProfilePages.GENERAL_PAGE.ordinal)
                        AppNavigationEventResult.create(profileTarget.next)
                    }
                }
            } else {
                AppNavigationEventResult.Discarded("Fragment is not added")
            }
        }

        when (result) {
            AppNavigationEventResult.Consumed -> {
                event.followUpEvent?.let {
                    handleEvent(it)
                }
            }
            is AppNavigationEventResult.Next -> {
                handleEvent(
                    AppNavigationEvent(
                        target = result.nextEvent,
                        followUpEvent = event.followUpEvent
                    )
                )
            }
            is AppNavigationEventResult.Discarded -> {
                L.logWarn { "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'" }
            }
        }

        // True means this receiver accepted the event even if it was then discarded; false is
        // returned only for events that are not profile navigation.
        return true
    }
}
