/*
 * Builds the theft-alarm tile for the car-remote screen from a TheftAlarmViewModel: an icon, a
 * subtitle, a colored status and a modal overview fragment. A status lambda reads the VTS view
 * model's setup state and alarm status when VTS exists; otherwise it reads the first alert view
 * model. It writes the result into the inherited status value. The init block runs that lambda
 * once and hands it to the dwa disabled flag and to the VTS bindables. A navigation receiver
 * catches TheftAlarm targets, presents the overview fragment on the main thread and then passes on
 * any follow-up event.
 */
package uk.co.obtenix.mybentley.theftalarm.ui.viewmodel

import androidx.core.content.ContextCompat
import de.ixmevex.bindables.observe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.PendingActionCarRemoteItemViewModel
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventHandler
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.TheftAlarm
import uk.co.obtenix.mybentley.common.domain.buildEventHandler
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.theftalarm.ui.TheftAlarmOverviewFragment
import uk.co.obtenix.mybentley.theftalarm.ui.TheftAlarmViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSViewModel
import uk.co.obtenix.mybentley.util.kotlin.capitalize
import uk.co.obtenix.mybentley.util.kotlin.getStringResource
import uk.co.obtenix.mybentley.vehicle.imageResourceByName

class TheftAlarmCarRemoteItemViewModel(
    private val theftAlarmViewModel: TheftAlarmViewModel,
    uiPresentingGetter: () -> UIPresenting?
) : PendingActionCarRemoteItemViewModel<PendingActionError.VTS, TheftAlarmViewModel>(
    theftAlarmViewModel,
    uiPresentingGetter
) {

    /**
     * The drawable is resolved from the vehicle model through imageResourceByName, using two
     * resource ids and the name "dwa". It is resolved once, when the item is constructed.
     */
    override val icon =
        ContextCompat.getDrawable(
            ApplicationContextProvider.applicationContext,
            theftAlarmViewModel.vehicle.bentleyVehicle.imageResourceByName(R.string.C2, R.drawable.q1, "dwa")
        )

    /**
     * This is only the starting value; init replaces it based on whether a VTS view model exists.
     */
    override var subtitle = getStringResource(R.string.ik)

    /**
     * Lazy creation means the fragment is built on first access and then reused, so every modal
     * presentation shows the same instance.
     */
    private val overviewFragment by lazy {
        TheftAlarmOverviewFragment.Factory.newInstance(theftAlarmViewModel)
    }

    override val fragment: TheftAlarmOverviewFragment
        get() = overviewFragment

    /**
     * Property initializers and init blocks run in source order, so this lambda must stay above
     * the init block that calls it.
     */
    private val statusUpdater: () -> Unit = {
        statusSource.value = theftAlarmViewModel.run {
            val vtsViewModel = theftAlarmViewModel.vtsViewModel

            vtsViewModel?.run {
                // Order matters: NotSetUp and Pending win over an alarm, and ALARM wins over
                // SetUp. For example, setupStatus SetUp with status ALARM gives ERROR with the
                // capitalized alarm text rather than ACTIVE.
                when {
                    setupStatus.value is VTSViewModel.SetupStatus.NotSetUp ->
                        CarRemoteStatus.Status(
                            CarRemoteStatus.Status.Status.ERROR,
                            CarRemoteStatus.Status.Text.Colored(getStringResource(R.string.dp))
                        )
                    setupStatus.value is VTSViewModel.SetupStatus.Pending ->
                        CarRemoteStatus.Status(
                            CarRemoteStatus.Status.Status.IN_PROGRESS,
                            CarRemoteStatus.Status.Text.Colored(getStringResource(R.string.cp))
                        )
                    status.value == VTSViewModel.Status.ALARM ->
                        CarRemoteStatus.Status(
                            CarRemoteStatus.Status.Status.ERROR,
                            CarRemoteStatus.Status.Text.Colored(getStringResource(R.string.Nq).capitalize())
                        )
                    setupStatus.value is VTSViewModel.SetupStatus.SetUp ->
                        CarRemoteStatus.Status(
                            CarRemoteStatus.Status.Status.ACTIVE,
                            CarRemoteStatus.Status.Text.Colored(getStringResource(R.string.bp))
                        )
                    setupStatus.value is VTSViewModel.SetupStatus.MissingLicense ->
                        CarRemoteStatus.Status(
                            CarRemoteStatus.Status.Status.ERROR,
                            CarRemoteStatus.Status.Text.Colored(getStringResource(R.string.qm))
                        )
                    else -> {
                        CarRemoteStatus.Status(
                            CarRemoteStatus.Status.Status.ERROR,
                            CarRemoteStatus.Status.Text.Colored(getStringResource(R.string.D2))
                        )
                    }
                }
            } ?: run {
                val alertViewModel = theftAlarmViewModel.alertViewModels.value.firstOrNull()
                alertViewModel?.run {
                    CarRemoteStatus.Status(
                        CarRemoteStatus.Status.Status.ERROR,
                        CarRemoteStatus.Status.Text.Colored(alertViewModel.reason.value.text)
                    )
                } ?: run {
                    CarRemoteStatus.Status(
                        CarRemoteStatus.Status.Status.ACTIVE,
                        CarRemoteStatus.Status.Text.Colored(getStringResource(R.string.ck))
                    )
                }
            }
        }
    }

    override val appNavigationEventHandler: AppNavigationEventHandler = buildEventHandler {
        // Opens the theft alarm overview when a TheftAlarm navigation target is received
        receivers = receivers + object : EventReceiver {
            override suspend fun receiveEvent(event: Event): Boolean {
                // Returning false leaves any event other than a TheftAlarm navigation event for
                // other receivers.
                if (event !is AppNavigationEvent) {
                    return false
                }

                val target = event.target
                if (target !is TheftAlarm) {
                    return false
                }

                // Presenting a fragment touches UI, so this block switches to the main dispatcher.
                val result: AppNavigationEventResult = withContext(Dispatchers.Main) {
                    // When the alarm is disabled, nothing is shown, but the event still counts as
                    // Consumed, so its follow-up still runs.
                    if (theftAlarmViewModel.isEnabled().value) {
                        uiPresenting?.presentFragmentModally(fragment)
                    }
                    AppNavigationEventResult.Consumed
                }

                when (result) {
                    AppNavigationEventResult.Consumed -> {
                        // Follow-up events go back through the same handler chain, so chained
                        // navigation continues after this screen.
                        event.followUpEvent?.let { handleEvent(it) }
                    }
                    is AppNavigationEventResult.Next -> {
                        handleEvent(AppNavigationEvent(result.nextEvent, event.followUpEvent))
                    }
                    is AppNavigationEventResult.Discarded -> {
                        L.logWarn {
                            "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'"
                        }
                    }
                }

                // The event is reported as handled on every path that reaches here.
                return true
            }
        }

        // Adds TheftAlarm to the handler's targets next to the receiver above, so events of that
        // type are routed here.
        targets = targets + TheftAlarm::class.java
    }

    init {
        // This sets the first status before any bindable has changed.
        statusUpdater()

        theftAlarmViewModel.dwaViewModel.disabledFlag.observe(callback = statusUpdater)
        theftAlarmViewModel.vtsViewModel?.setupStatus?.observe(callback = statusUpdater)
        theftAlarmViewModel.vtsViewModel?.status?.observe(callback = statusUpdater)

        // A VTS view model leads to one subtitle string and its absence keeps the default one.
        subtitle = theftAlarmViewModel.vtsViewModel?.let {
            getStringResource(R.string.ep)
        } ?: getStringResource(R.string.ik)
    }
}
