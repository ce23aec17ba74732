/*
 * Builds the remote-control tile for a heating feature on top of RAHViewModel, with a fixed
 * subtitle and icon, a lazily created details fragment, a navigation-event handler and a status
 * line. The status is computed once at construction. It is computed again whenever refreshAction
 * fires, and refreshAction is handed to observe on the charging flag, the maximum-temperature start
 * time and the speed. The navigation handler and the tile share one fragment instance.
 */
package uk.co.obtenix.mybentley.rah.ui.viewmodel

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import de.ixmevex.bindables.observe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.remoteheating.HeatingActionError
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus.Status
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.PendingActionCarRemoteItemViewModel
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventHandler
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.RAH
import uk.co.obtenix.mybentley.common.domain.buildEventHandler
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.rah.ui.RAHDetailsFragment
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.getStringResource
import uk.co.obtenix.mybentley.vehicle.imageResourceByName

internal class RAHCarRemoteItemViewModel(
    private val rahViewModel: RAHViewModel,
    uiPresentingGetter: () -> UIPresenting?
) : PendingActionCarRemoteItemViewModel<HeatingActionError, RAHViewModel>(
    rahViewModel,
    uiPresentingGetter
) {
    override val subtitle: String = getStringResource(R.string.rah_car_remote_subtitle)
    override val icon: Drawable? = ContextCompat.getDrawable(
        ApplicationContextProvider.applicationContext,
        rahViewModel.vehicle.bentleyVehicle.imageResourceByName(R.string.rah_image_name, R.drawable.rah_default_image, "rah")
    )

    /**
     * Created on first access and then reused, so every navigation event presents the same
     * RAHDetailsFragment instance.
     */
    override val fragment: ToolBarViewModelFragment<RAHViewModel> by lazy { RAHDetailsFragment.newInstance(rahViewModel) }

    // Opens the details screen for RAH navigation events while the feature is enabled.
    override val appNavigationEventHandler: AppNavigationEventHandler = buildEventHandler {
        // Returns false without acting for events that are not AppNavigationEvent or whose target
        // is not RAH; every handled event returns true.
        val receiver = object : EventReceiver {
            override suspend fun receiveEvent(event: Event): Boolean {
                if (event !is AppNavigationEvent) return false
                val target = event.target
                if (target !is RAH) return false
                // The isEnabled check and the fragment presentation run on the main dispatcher. An
                // enabled feature yields Next with target.next, and a disabled one yields Consumed
                // without presenting anything.
                val result = withContext(Dispatchers.Main) {
                    if (rahViewModel.isEnabled().value) {
                        uiPresenting?.pushFragment(fragment)
                        AppNavigationEventResult.create(target.next)
                    } else {
                        AppNavigationEventResult.Consumed
                    }
                }
                // Consumed still forwards the original nextEvent, if there is one. Next wraps the
                // result target together with that same nextEvent, so the rest of the chain is
                // kept. Discarded only passes its reason to L.logWarn.
                when (result) {
                    AppNavigationEventResult.Consumed -> event.followUpEvent?.let { handleEvent(it) }
                    is AppNavigationEventResult.Next -> handleEvent(AppNavigationEvent(result.nextEvent, event.followUpEvent))
                    is AppNavigationEventResult.Discarded -> L.logWarn {
                        "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'"
                    }
                }
                return true
            }
        }
        // Appends to the existing receivers and targets rather than replacing them.
        receivers = receivers + receiver
        targets = targets + RAH::class.java
    }

    /**
     * Held as one lambda instance so that the same function object is passed to every observe call
     * below.
     */
    private val refreshAction: () -> Unit = { updateStatus() }

    init {
        // Runs once before any change notification, so statusSource has a value from construction
        // onward.
        refreshAction()
        rahViewModel.isRunning.observe(callback = refreshAction)
        rahViewModel.startTime.observe(callback = refreshAction)
        rahViewModel.remainingTime.observe(callback = refreshAction)
    }

    private fun updateStatus() {
        val startTime = rahViewModel.startTime.value
        // Non-positive speeds show as "--". For example, 0 gives "--", and 5 gives "5" followed by
        // the unit string.
        val speed = rahViewModel.remainingTime.value
            .let { if (it <= 0) null else "$it ${getStringResource(R.string.rah_value_unit)}" } ?: "--"

        // Charging takes priority over a start time. Charging with speed 5 gives ACTIVE with the
        // speed text even when a start time is set. Otherwise a non-null start time gives
        // IN_PROGRESS, and anything else gives INFO with no detail text.
        statusSource.value = when {
            rahViewModel.isRunning.value -> Status.create(
                Status.Status.ACTIVE,
                getStringResource(R.string.rah_status_active),
                speed
            )
            startTime != null -> {
                // The detail text here is the start time, formatted for the application context.
                val remainingTime = AppDateUtils.formatTime(ApplicationContextProvider.applicationContext, startTime)
                Status.create(
                    Status.Status.IN_PROGRESS,
                    getStringResource(R.string.rah_status_in_progress),
                    remainingTime
                )
            }
            else -> Status.create(Status.Status.INFO, getStringResource(R.string.rah_status_info))
        }
    }
}
