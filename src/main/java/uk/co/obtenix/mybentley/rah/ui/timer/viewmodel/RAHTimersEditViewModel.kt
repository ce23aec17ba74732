/*
 * Coordinates the edit screen for a list of RAHTimerViewModel instances and sends the result
 * through RAHService. In init it observes each timer's programmed flag, so that switching one
 * timer on switches the others off. It also observes each timer's modified flag, which keeps
 * modifiableBindable true while any timer differs from its starting values. A main-looper Handler
 * and a runnable built around applyAllTimers are exposed so callers can re-clamp all departure
 * times. Before a send, the timers are mapped by TimerId to DepartureTimer values, and sendTimers
 * first rejects an expired programmed timer.
 */
package uk.co.obtenix.mybentley.rah.ui.timer.viewmodel

import android.os.Handler
import android.os.Looper
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.addObserver
import de.ixmevex.bindables.bindable
import technology.cariad.cat.mbb.remoteheating.DepartureTimer
import technology.cariad.cat.mbb.remoteheating.HeaterMode
import technology.cariad.cat.mbb.remoteheating.TimerId
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.disclaimer.RAHDisclaimerViewModel
import uk.co.obtenix.mybentley.errorhandling.TimerError
import uk.co.obtenix.mybentley.rah.data.RAHService
import uk.co.obtenix.mybentley.util.createMinuteTimer
import technology.cariad.cat.utility.result.getErrorOrNull
import technology.cariad.cat.utility.result.getResultOrNull
import uk.co.obtenix.mybentley.vehicle.parseBooleanParameter

class RAHTimersEditViewModel(
    private val service: RAHService,
    private val timerViewModels: List<RAHTimerViewModel>
) : AndroidViewModel()
{
    private val modifiableBindable: MutableBindable<Boolean> = bindable(false)

    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Built by createMinuteTimer around applyAllTimers and handed out through getRefreshHandler
     * together with getHandler.
     */
    private val refreshRunnable = createMinuteTimer(handler, ::applyAllTimers)

    // Holds the observers registered on each timer's programmed state
    private val programmedObservers = mutableListOf<() -> Unit>()
    /**
     * One observer shared by all timers, since any modified change leads to the same full recount.
     */
    private val modifiedObserver: () -> Unit = { recomputeModifiable() }

    init {
        timerViewModels.forEach { timerViewModel ->
            val observer: () -> Unit = { deprogramOthers(timerViewModel) }
            programmedObservers.add(observer)
            timerViewModel.programmedBindable.addObserver(true, observer)
            timerViewModel.modifiedBindable.addObserver(true, modifiedObserver)
        }
    }

    /**
     * Keeps at most one timer programmed: when the given timer is on, every other programmed timer
     * is switched off. Each applyProgrammed(false) fires that timer's own observer, which returns
     * at once because its flag is now false. Timers are told apart by TimerId.
     */
    private fun RAHTimersEditViewModel.deprogramOthers(timerViewModel: RAHTimerViewModel) {
        if (timerViewModel.getProgrammed()) {
            timerViewModels
                .filter { it.getProgrammed() && it.getTimerId() != timerViewModel.getTimerId() }
                .forEach {
                    it.applyProgrammed(false)
                }
        }
    }

    private fun applyAllTimers() {
        timerViewModels.forEach {
            it.clampDepartureTime()
        }
    }

    private fun recomputeModifiable() {
        // True while at least one timer differs from its starting values. Exposed through
        // getHasProgrammedTimersCallback.
        modifiableBindable.value = getModifiedViewModels().isNotEmpty()
    }

    private fun toDepartureTimerMapping(): Map<TimerId, DepartureTimer> {
        // associate keeps the last entry for each TimerId, so view models that share an id
        // collapse into one entry.
        return timerViewModels.associate { it.getTimerId() to it.toDepartureTimer() }
    }

    /**
     * Passes the earliest departure time among the programmed timers, or null when none is
     * programmed.
     */
    fun createDisclaimerViewModel(disclaimerConfirmedCallback: () -> Unit) = RAHDisclaimerViewModel(
        disclaimerConfirmedCallback = disclaimerConfirmedCallback,
        nextTimer = getProgrammedTimers().minByOrNull { it.getDepartureTime() }?.getDepartureTime()
    )

    fun getHasProgrammedTimersCallback() = modifiableBindable

    fun getModifiedViewModels(): List<RAHTimerViewModel> {
        return timerViewModels.filter { it.hasChanges() }
    }

    fun getProgrammedTimers(): List<RAHTimerViewModel> {
        return timerViewModels.filter { it.getProgrammed() }
    }

    fun getTimerViewModels(): List<RAHTimerViewModel> {
        return timerViewModels
    }

    fun getHandler(): Handler = handler

    fun getRefreshHandler(): Runnable = refreshRunnable

    /**
     * Returns false without asking the service when no timer is programmed. Otherwise it takes the
     * success value of getTimersOperationResult for the current mapping, and gives false when
     * there is none.
     */
    fun isRemoteTimersEnabled(): Boolean {
        val service = service

        if (getProgrammedTimers().isEmpty()) {
            return false
        }

        val timers = toDepartureTimerMapping()
        val operationResult = service.remoteHeatingService.getTimersOperationResult(
            timers = timers
        )

        return (operationResult.getResultOrNull() ?: false) as Boolean
    }

    fun canSetTimers(): Boolean {
        val service = service

        if (getProgrammedTimers().isEmpty()) {
            return false
        }

        val timers = toDepartureTimerMapping()
        val operation = service.remoteHeatingService.getTimersOperation(
            timers = timers
        )
        // The operation's climatisation parameter decides the result. A missing operation or
        // parameter gives false.
        val parameter = operation?.findParameter(ParameterId.climatisationParameter)
        return parameter?.parseBooleanParameter(false) ?: false
    }

    suspend fun sendTimers(sPin: String? = null): TimerError? {
        val service = service

        // Only the first programmed timer is checked, which covers the list while deprogramOthers
        // keeps at most one on. When its time is not after the minimum, TimersExpired is returned
        // without contacting the service.
        val firstCheckedTimerViewModel = timerViewModels.firstOrNull { it.getProgrammed() }
        if (firstCheckedTimerViewModel != null && !firstCheckedTimerViewModel.isAfterMinimumTime()) {
            return TimerError.TimersExpired
        }

        val timers = toDepartureTimerMapping()
        // A non-null result from setTimers is wrapped in RequestFailed. A null result yields null,
        // which means success.
        return service.setTimers(timers, HeaterMode.COMFORT, sPin).getErrorOrNull()?.let {
            TimerError.RequestFailed(it)
        }
    }

}
