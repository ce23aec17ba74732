/*
 * Presents RBC as a car-remote list item with a subtitle, a vehicle-specific icon and a live
 * status line. It opens the RBC details fragment in answer to app navigation events aimed at RBC.
 * The init block subscribes statusUpdater to rbcState. Each run of updateStatus rebuilds the
 * status from the current state and, where relevant, adds the formatted remaining charge time or
 * the next timer's start time, then writes the result to statusSource.
 */
package uk.co.obtenix.mybentley.rbc.ui.viewmodel

import androidx.core.content.ContextCompat
import de.ixmevex.bindables.observe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.measurement.TimeUnit
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus.Status
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.PendingActionCarRemoteItemViewModel
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventHandler
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.RBC
import uk.co.obtenix.mybentley.common.domain.buildEventHandler
import uk.co.obtenix.mybentley.common.formatter.DurationFormatter
import uk.co.obtenix.mybentley.common.formatter.DurationUnit
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.rbc.ui.RBCDetailsFragment
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.imageResourceByName

class RBCCarRemoteItemViewModel(private val rbcViewModel: RBCViewModel, uiPresentingGetter: () -> UIPresenting?) :
    PendingActionCarRemoteItemViewModel<PendingActionError.RBC, RBCViewModel>(rbcViewModel, uiPresentingGetter) {

    override val subtitle = getStringWithArgs(R.string.rbc_subtitle)
    override val icon = ContextCompat.getDrawable(
        ApplicationContextProvider.applicationContext,
        rbcViewModel.vehicle.bentleyVehicle.imageResourceByName(
            R.string.rbc_icon_resource_name,
            R.drawable.ic_rbc,
            "rbc",
        ),
    )

    /**
     * A single stored lambda so one instance is handed to observe; it must stay declared above the
     * init block, because Kotlin runs initialisers in declaration order.
     */
    private val statusUpdater = { updateStatus() }

    override val appNavigationEventHandler: AppNavigationEventHandler = buildEventHandler {
        val receiver = object : EventReceiver {
            override suspend fun receiveEvent(event: Event): Boolean {
                // Anything that is not an AppNavigationEvent aimed at RBC returns false, reporting
                // the event as not handled here.
                val targetEvent = event as? AppNavigationEvent
                    ?: return false

                val target = targetEvent.target as? RBC
                    ?: return false

                when (
                    val result = withContext(Dispatchers.Main) {
                        if (rbcViewModel.isEnabled().value) {
                            uiPresenting?.presentFragmentModally(
                                fragmentApp = fragment,
                            )
                            AppNavigationEventResult.create(target.next)
                        } else {
                            AppNavigationEventResult.Consumed
                        }
                    }
                ) {
                    is AppNavigationEventResult.Discarded -> {
                        L.logWarn {
                            "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'"
                        }
                    }

                    AppNavigationEventResult.Consumed -> {
                        // A consumed event still passes on its follow-up, if one was attached.
                        targetEvent.followUpEvent?.let { handleEvent(it) }
                    }

                    is AppNavigationEventResult.Next -> {
                        // The next hop is wrapped as a new event carrying the original follow-up
                        // along with it.
                        handleEvent(AppNavigationEvent(result.nextEvent, targetEvent.followUpEvent))
                    }
                }
                // Every RBC-targeted event reports handled, including discarded ones.
                return true
            }
        }
        // Registers by appending, so receivers and targets already set in the builder are kept.
        receivers = receivers + receiver
        targets = targets + RBC::class.java
    }

    /**
     * Builds a new details fragment on each call, all sharing the same rbcViewModel.
     */
    override val fragment: ToolBarViewModelFragment<*> get() = RBCDetailsFragment.newInstance(rbcViewModel)

    init {
        observe(
            rbcViewModel.chargeStateBindable,
            true,
            statusUpdater,
        )
    }

    /**
     * Within this class only rbcState is observed; charging settings and timers are read at call
     * time, so a change in those alone does not refresh the status.
     */
    private fun updateStatus() {
        // Remaining time is converted to milliseconds for DurationFormatter; if there are no
        // charging settings or no remaining time, the safe-call chain leaves target null.
        val target = rbcViewModel.rbcStateViewModel.stateBindable.value
            ?.chargeTime
            ?.convertTo(TimeUnit.MILLISECOND)
            ?.toLong()
            ?.let {
                DurationFormatter(
                    it,
                    DurationUnit.Minute,
                    DurationUnit.Day,
                    2,
                )
                    .formatDuration(
                        ApplicationContextProvider.applicationContext,
                        17,
                    )
            }

        // The next timer's start is formatted with the date forced on, a numeric date-month format
        // and a comma; the result is null when there is no next timer.
        val startTime = rbcViewModel.timersViewModel.findNextTimer()?.effectiveDepartureDateBindable?.value?.let { startTime ->
            AppDateUtils.formatDateTime(
                context = ApplicationContextProvider.applicationContext,
                dateTime = startTime,
                showDay = true,
                showTime = true,
                format = AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH,
            )
        }


        // The charging states show the remaining time as detail, WAITING_FOR_CHARGE shows the next
        // timer start, and plug or supply problems map to ERROR. Any other value falls back to the
        // unknown text as ERROR.
        statusSource.value = when (rbcViewModel.chargeStateBindable.value) {
            RBCViewModel.RBCState.CHARGING_ACTIVE -> Status.create(
                Status.Status.ACTIVE,
                getStringWithArgs(R.string.rbc_status_charging_active),
                target,
            )

            RBCViewModel.RBCState.CONSERVATION_CHARGING -> Status.create(
                Status.Status.ACTIVE,
                getStringWithArgs(R.string.rbc_status_conservation_charging),
                target,
            )

            RBCViewModel.RBCState.TIMER_CHARGING_ACTIVE -> Status.create(
                Status.Status.ACTIVE,
                getStringWithArgs(R.string.rbc_status_timer_charging_active),
                target,
            )

            RBCViewModel.RBCState.NOT_PLUGGED_IN -> Status.create(
                Status.Status.ERROR,
                getStringWithArgs(R.string.rbc_status_not_plugged_in),
            )

            RBCViewModel.RBCState.POWER_SUPPLY_UNAVAILABLE -> Status.create(
                Status.Status.ERROR,
                getStringWithArgs(R.string.rbc_status_power_supply_unavailable),
            )

            RBCViewModel.RBCState.PLUG_NOT_LOCKED -> Status.create(
                Status.Status.ERROR,
                getStringWithArgs(R.string.rbc_status_plug_not_locked),
            )

            RBCViewModel.RBCState.READY_FOR_CHARGE -> Status.create(
                Status.Status.ACTIVE,
                getStringWithArgs(R.string.rbc_status_ready_for_charge),
            )

            RBCViewModel.RBCState.FULLY_CHARGED -> Status.create(
                Status.Status.ACTIVE,
                getStringWithArgs(R.string.rbc_status_fully_charged),
            )

            RBCViewModel.RBCState.WAITING_FOR_CHARGE -> Status.create(
                Status.Status.ACTIVE,
                getStringWithArgs(R.string.rbc_status_waiting_for_charge),
                startTime,
            )

            else -> Status.create(Status.Status.ERROR, getStringWithArgs(R.string.car_remote_status_unknown))
        }
    }

}
