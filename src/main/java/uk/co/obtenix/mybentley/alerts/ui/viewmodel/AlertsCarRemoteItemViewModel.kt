/*
 * Builds the car-remote tile for alerts by combining the geofencing, speed and valet alert view
 * models held by one aggregate view model. A status lambda turns the three models' counts into a
 * summary status and stores it in statusSource. Derived bindables then combine that summary with
 * pending-action, enabled, disabled and data flags to give the tile's visibility, enabled state
 * and status text. Taps and Alerts navigation events both lead to the alert screens. The init
 * block runs the status lambda once, registers it against every count, and collects pending
 * actions from all three sources.
 */
package uk.co.obtenix.mybentley.alerts.ui.viewmodel

import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.onChange
import de.ixmevex.bindables.computedBindable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import technology.cariad.cat.logger.L

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.ui.AlertsDetailsFragment
import uk.co.obtenix.mybentley.alerts.ui.AlertsIntroductionFragment
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.PendingActionCarRemoteItemViewModel
import uk.co.obtenix.mybentley.common.domain.Alerts
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.buildEventHandler
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.RegionCode
import uk.co.obtenix.mybentley.util.kotlin.resolvePluralString
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.vehicle.imageResourceByName

class AlertsCarRemoteItemViewModel(
    private val aggregateViewModel: AlertsAggregateViewModel,
    uiPresentingGetter: () -> UIPresenting?
) : PendingActionCarRemoteItemViewModel<PendingActionError, AlertsAggregateViewModel>(
    aggregateViewModel, uiPresentingGetter
) {
    override var fragment: Fragment? = null

    /**
     * Builds one text per active alert kind: geofencing, then speed, then valet. A kind adds a
     * text only when its count is above zero. For geofencing and speed, the first count picks the
     * plural form and both counts are format arguments. Example: geofence 2, speed 0, valet 1
     * gives two texts, so the status is ACTIVE with the multiple-active string.
     */
    private val statusUpdater = {
        val speedLimitCount = aggregateViewModel.speedAlertViewModel.enabledCount.value
        val overspeedCount = aggregateViewModel.speedAlertViewModel.maximumActiveCount.value

        val geofenceExitCount = aggregateViewModel.geofencingViewModel.enabledCount.value
        val geofenceEnterCount = aggregateViewModel.geofencingViewModel.maxCount.value

        val valetCount = aggregateViewModel.valetAlertViewModel.definitionCountBindable.value

        val texts = listOf(
            geofenceExitCount.takeIf { it > 0 }
                ?.let { resolvePluralString(R.plurals.alerts_active_count, it, geofenceExitCount, geofenceEnterCount) },
            speedLimitCount.takeIf { it > 0 }
                ?.let { resolvePluralString(R.plurals.alerts_active_count, it, speedLimitCount, overspeedCount) },
            valetCount.takeIf { it > 0 }?.let { localizedString(R.string.alerts_valet_active) }
        ).filterNotNull()

        statusSource.value = when (texts.size) {
            // No kind has a positive count, so the status is INFO with the none-active text.
            0 -> CarRemoteStatus.Status(
                CarRemoteStatus.Status.Status.INFO,
                CarRemoteStatus.Status.Text.Colored(localizedString(R.string.alerts_none_active))
            )

            // Exactly one kind is active, so its own text is shown as is.
            1 -> CarRemoteStatus.Status(
                CarRemoteStatus.Status.Status.ACTIVE,
                CarRemoteStatus.Status.Text.Colored(texts.first())
            )

            else -> CarRemoteStatus.Status(
                CarRemoteStatus.Status.Status.ACTIVE,
                CarRemoteStatus.Status.Text.Colored(localizedString(R.string.alerts_multiple_active))
            )
        }
    }

    /**
     * The three enabled states in order: geofencing, speed and valet. computeEnabled reads all
     * three.
     */
    val firstAlertsBindable = aggregateViewModel.geofencingViewModel.enabledState
    val secondAlertsBindable = aggregateViewModel.speedAlertViewModel.enabledState
    val thirdAlertsBindable = aggregateViewModel.valetAlertViewModel.enabledState

    // state bindables
    override val pendingActionState = computedBindable(
        aggregateViewModel.geofencingViewModel.pendingActionState,
        aggregateViewModel.speedAlertViewModel.pendingActionState,
        aggregateViewModel.valetAlertViewModel.pendingActionState,
    ) { computeNeedsAttention() }
    /**
     * Its value comes from computeEnabled, so it changes with any of the three enabled states or
     * the pending-action flag.
     */
    private val enabledBindable = computedBindable(
        firstAlertsBindable,
        secondAlertsBindable,
        thirdAlertsBindable,
        pendingActionState
    ) { computeEnabled() }
    override val isEnabled: ValueBindable<Boolean> get() = enabledBindable
    /**
     * Its value comes from computeInfoVisible; see that method for the order of checks.
     */
    override val hiddenFlag = computedBindable(
        aggregateViewModel.allDisabled,
        pendingActionState,
        aggregateViewModel.allHaveData
    ) {
        computeInfoVisible()
    }

    // status bindables
    override val statusSummary = computedBindable(
        aggregateViewModel.allDisabled,
        pendingActionBindable,
        aggregateViewModel.allInactive,
        statusSource,
    ) {
        computeStatus()
    }
    /**
     * Read once when the object is built, so it keeps the string for the locale active at that
     * time.
     */
    override val subtitle: String =
        localizedString(R.string.alerts_subtitle)

    // click actions
    override val clickAction: () -> Unit = {
        navigateToAlerts()
    }

    /**
     * Resolved once at construction from the vehicle's model type, passing both the icon-name
     * string and R.drawable.ic_alerts to imageResource.
     */
    override val icon: Drawable? =
        ContextCompat.getDrawable(
            ApplicationContextProvider.applicationContext,
            aggregateViewModel.vehicle.bentleyVehicle.imageResourceByName(
                R.string.alerts_icon_name,
                R.drawable.ic_alerts,
                "alerts"
            )
        )

    /**
     * Order matters: allDisabled wins over everything else. A running pending action or
     * allHaveData then makes the result true. Every other case is false.
     */
    private fun computeInfoVisible(): Boolean {
        if (aggregateViewModel.allDisabled.value) {
            return false
        } else if (pendingActionState.value) {
            return true
        } else if (aggregateViewModel.allHaveData.value) {
            return true
        }

        return false
    }

    /**
     * True when at least one of the three alert kinds is enabled and no pending action is running.
     * Example: geofencing on and a valet action running gives false.
     */
    private fun computeEnabled(): Boolean {
        return (firstAlertsBindable.value || secondAlertsBindable.value || thirdAlertsBindable.value) &&
                !pendingActionState.value
    }

    /**
     * True while any of the three sub-models reports a running pending action. This is the value
     * that pendingActionState holds.
     */
    private fun computeNeedsAttention(): Boolean {
        return aggregateViewModel.geofencingViewModel.pendingActionState.value ||
                aggregateViewModel.speedAlertViewModel.pendingActionState.value ||
                aggregateViewModel.valetAlertViewModel.pendingActionState.value
    }

    /**
     * Handles only AppNavigationEvent instances whose target is Alerts. It returns true for these
     * so they count as handled, and false for everything else.
     */
    override val appNavigationEventHandler = buildEventHandler {
        receivers = receivers + object : EventReceiver {
            override suspend fun receiveEvent(event: Event): Boolean = when (event) {
                is AppNavigationEvent -> when (val target = event.target) {
                    is Alerts -> {
                        // Fragment pushes must happen on the main thread. If the aggregate is
                        // disabled, no screen opens and the event is only consumed.
                        val result = withContext(Dispatchers.Main) {
                            when {
                                aggregateViewModel.isEnabled().value -> {
                                    uiPresenting?.pushFragment(
                                        AlertsDetailsFragment.newInstance(aggregateViewModel)
                                    )

                                    // After pushing the details screen, the result is built from
                                    // the target's inner target, so later steps can continue the
                                    // navigation chain.
                                    AppNavigationEventResult.create(target.next)
                                }

                                else -> AppNavigationEventResult.Consumed
                            }
                        }

                        when (result) {
                            AppNavigationEventResult.Consumed -> {
                                // Consumed: only the original follow-up event, if there is one, is
                                // dispatched.
                                event.followUpEvent?.let { handleEvent(it) }
                            }
                            is AppNavigationEventResult.Next -> {
                                // Next: the next event is dispatched and carries the original
                                // follow-up, so the follow-up is not lost.
                                handleEvent(AppNavigationEvent(result.nextEvent, event.followUpEvent))
                            }
                            is AppNavigationEventResult.Discarded -> {
                                // Discarded: nothing is dispatched; the reason is only logged.
                                L.logWarn { "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'" }
                            }
                        }
                        true
                    }
                    else -> false
                }
                else -> false
            }
        }
        // Adds Alerts to the handled target types next to any targets already there.
        targets = targets + Alerts::class.java
    }

    init {
        // Called once up front so statusSource has a value before any count changes. After that it
        // is passed to onChange together with each of the five counts it reads.
        statusUpdater()
        onChange(aggregateViewModel.geofencingViewModel.enabledCount, statusUpdater)
        onChange(aggregateViewModel.geofencingViewModel.maxCount, statusUpdater)
        onChange(aggregateViewModel.speedAlertViewModel.enabledCount, statusUpdater)
        onChange(aggregateViewModel.speedAlertViewModel.maximumActiveCount, statusUpdater)
        onChange(aggregateViewModel.valetAlertViewModel.definitionCountBindable, statusUpdater)

        // Whichever of the three flows emits last sets the pending action. The collection is tied
        // to viewModelScope.
        viewModelScope.launch {
            // keep up to date with the active pending action, from any source
            merge(
                aggregateViewModel.geofencingViewModel.pendingActionFlow,
                aggregateViewModel.speedAlertViewModel.pendingActionFlow,
                aggregateViewModel.valetAlertViewModel.pendingActionFlow,
            ).collect { setPendingAction(it) }
        }
    }

    fun navigateToAlerts() {
        val marketRegion = MarketRegionManager.findRegionForCountry()
        // A null region also counts as outside North America, because null is not equal to
        // NORTH_AMERICA.
        val isOutsideNorthAmerica = marketRegion?.region != RegionCode.NORTH_AMERICA

        when {
            // The introduction is presented only when all three conditions hold. In every other
            // case, including any North American region, the details screen is pushed.
            isOutsideNorthAmerica &&
                    Preferences.alertsIsFirstStarted.value &&
                    Preferences.Debug.alertsDisclaimerRowFeatureToggle.value -> {
                    pushFragment(AlertsIntroductionFragment.create(aggregateViewModel))
            }
            else -> {
                pushFragment(AlertsDetailsFragment.newInstance(aggregateViewModel))
            }
        }
    }

    /**
     * Checks in priority order: all disabled, then no pending action or no status, then the
     * pending action's status.
     */
    private fun computeStatus(): CarRemoteStatus {
        val pendingAction = pendingActionBindable.value
        val pendingActionStatus = pendingAction?.status
        val statusSummary = statusSource.value
        return when {
            aggregateViewModel.allDisabled.value -> {
                CarRemoteStatus.Simple(
                    localizedString(R.string.alerts_disabled)
                )
            }
            // With nothing pending, "all inactive" wins. Next comes the summary built by
            // statusUpdater, and defaultStatus is used when that summary is null.
            pendingActionBindable.value == null || pendingActionStatus == null -> {
                when {
                    aggregateViewModel.allInactive.value -> {
                        CarRemoteStatus.Simple(localizedString(R.string.alerts_inactive))
                    }
                    statusSummary == null -> createDefaultStatus()
                    else -> statusSummary
                }
            }
            else -> {
                // A pending action that has a status always replaces the count-based summary.
                statusFor(pendingActionStatus)
            }
        }
    }
}
