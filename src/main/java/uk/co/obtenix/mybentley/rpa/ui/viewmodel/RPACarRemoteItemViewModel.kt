/*
 * Presents the RPA service as a car-remote item and derives its visibility, enabled, disabled,
 * popover and status values from the RPA view model and its service connection state. Several
 * properties read properties declared above them, so their textual order matters: Kotlin runs
 * initializers top to bottom, and moving one above what it reads would make it see null. The init
 * block sets the first status and hands updateStatus to onChange with two observables. Clicks and
 * RPA navigation events both end in openRPA.
 */
package uk.co.obtenix.mybentley.rpa.ui.viewmodel

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.onChange
import de.ixmevex.bindables.computedBindable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.bluetooth.ConnectionImpediment
import uk.co.obtenix.mybentley.bluetooth.RPAServiceConnectionStateViewModel
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteItemViewModel
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.PopoverInfo
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventHandler
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.RPA
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.buildEventHandler
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.observables.iconRes
import uk.co.obtenix.mybentley.observables.userfacingString
import uk.co.obtenix.mybentley.observables.userfacingTitle
import uk.co.obtenix.mybentley.rpa.ui.RPAPresenting
import uk.co.obtenix.mybentley.util.NotificationUtil
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.imageResourceByName
import uk.co.obtenix.mybentley.fragment.UIPresenting

/**
 * Implementation of the [CarRemoteItemViewModel] for the RPA service.
 */
class RPACarRemoteItemViewModel(
    val rpaViewModel: RPAViewModel,
    uiPresentingGetter: () -> UIPresenting?
) : CarRemoteItemViewModel(uiPresentingGetter), RPAPresenting {

    companion object

    /**
     * Coroutine job, all coroutines inside this model are launched in this job's scope.
     */
    private val job = SupervisorJob()

    /**
     * Each read combines the same SupervisorJob with the dispatcher, so every coroutine launched
     * here shares one parent, and a failing child does not cancel its siblings.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    /**
     * Subtitle text to be presented on the View Model.
     */
    override val subtitle = getStringWithArgs(R.string.rpa_car_remote_subtitle)

    /**
     * Icon to present on the View Model.
     */
    override val icon: Drawable? = ContextCompat.getDrawable(
        ApplicationContextProvider.applicationContext,
        rpaViewModel.vehicle.bentleyVehicle
            .imageResourceByName(R.string.rpa_vehicle_image_format, R.drawable.ic_rpa_default, "rpa")
    )

    /**
     * Returns the drawable loaded once at construction from the vehicle, so a later vehicle change
     * is not reflected.
     */

    /**
     * Fragment associated with this item.
     */
    override var fragment: Fragment? = null


    /**
     * Action executed when the View Model is clicked.
     */

    /**
     * Declared after getClickAction, but a property is only read when the getter runs, which is
     * after construction.
     */
    override val clickAction = {
        openRPA()
    }

    /**
     * Connection state view model of the RPA service.
     */
    private val serviceConnectionState: RPAServiceConnectionStateViewModel
        get() = rpaViewModel.connectionStateViewModel

    /**
     * Observable that indicates whether the view is disabled - used to filter specific buttons.
     */
    override val disabledFlag: ValueBindable<Boolean> get() = disabledFilterObservable

    /**
     * True if the RPA is off, or a deactivation reason is buffered, or the connection state holds
     * a reason. For example, enabled with no reason and a null connection state gives false.
     */
    private val disabledFilterObservable: ValueBindable<Boolean> = computedBindable(
        rpaViewModel.isEnabled(),
        rpaViewModel.deactivationReason,
        serviceConnectionState.deactivationReason
    ) {
        !rpaViewModel.isEnabled().value ||
            rpaViewModel.deactivationReason.value != null ||
            serviceConnectionState.deactivationReason.value != null
    }

    /**
     * Observable that indicates whether the view is hidden.
     */
    override val hiddenFlag: ValueBindable<Boolean> get() = hiddenFilterObservable

    /**
     * Hidden exactly when the RPA view model reports itself as not enabled; connection problems
     * only disable the item, never hide it.
     */
    private val hiddenFilterObservable: ValueBindable<Boolean> = computedBindable(rpaViewModel.isEnabled()) {
        val rpaEnabled = rpaViewModel.isEnabled()
        !rpaEnabled.value
    }

    override val isEnabled: ValueBindable<Boolean> get() = isEnabledObservable

    /**
     * Unlike the disabled flag, this ignores the buffered deactivation reason. So with the RPA on,
     * no connection reason and a buffered reason, the item is enabled and also flagged disabled.
     */
    private val isEnabledObservable: ValueBindable<Boolean> = computedBindable(
        rpaViewModel.isEnabled(),
        serviceConnectionState.deactivationReason
    ) {
        rpaViewModel.isEnabled().value && serviceConnectionState.deactivationReason.value == null
    }

    /**
     * Observable that indicates custom popover info for the View Model
     * based on the deactivation reasons of the RPA and its service connection.
     */

    /**
     * Must be declared after serviceConnectionState's getter is usable, since it reads
     * connectionState() during construction.
     */
    override val popoverInfo: ValueBindable<PopoverInfo?> = computedBindable(
        rpaViewModel.deactivationReason,
        rpaViewModel.errorState,
        serviceConnectionState.deactivationReason
    ) {
        popoverInfoFlow()
    }

    /**
     * Produces [PopoverInfo] for the deactivation reason of the RPA or,
     * if there is none, of the service connection.
     *
     * @return [PopoverInfo] with corresponding details or null if nothing is available.
     */
    private fun popoverInfoFlow(): PopoverInfo? {

        // Retrieve related values
        val rpaDeactivationReason: DeactivationReason? = rpaViewModel.deactivationReason.value
        // This local shadows the property of the same name, so from here on the name refers to the
        // DeactivationReason and not the view model.
        val serviceConnectionState: DeactivationReason? = serviceConnectionState.deactivationReason.value

        // RPA deactivated
        if (rpaDeactivationReason != null) {
            // The RPA's own reason takes precedence. If both reasons are set, the popover shows
            // the RPA title, text and icon, and the connection reason is ignored.
            return PopoverInfo(
                rpaDeactivationReason.userfacingTitle,
                rpaDeactivationReason.userfacingString,
                rpaViewModel.deactivationReason.iconDrawable
            )
        }

        // RPA service deactivated
        if (serviceConnectionState != null) {
            // The icon is loaded from the reason's iconRes through the application context, while
            // the RPA case takes its icon from the buffer observable.
            return PopoverInfo(
                serviceConnectionState.userfacingTitle,
                serviceConnectionState.userfacingString,
                ContextCompat.getDrawable(ApplicationContextProvider.applicationContext, serviceConnectionState.iconRes)
            )
        }

        // Nothing to present
        return null
    }

    /**
     * Status of the item, derived from the enabled state and the status set by [updateStatus].
     */
    override val statusSummary: ValueBindable<CarRemoteStatus> = computedBindable(
        isEnabled,
        rpaViewModel.rpaState,
        statusSource
    ) {

        val currentStatus = statusSource.value

        // Disabled items show the disabled status, otherwise the current or the default one
        when {
            // The disabled text wins over any stored status, even an error set by updateStatus.
            !isEnabled.value -> CarRemoteStatus.Simple(getStringWithArgs(R.string.rpa_car_remote_status_disabled))

            // When no status has been stored yet, the base class's createDefaultStatus() is shown.
            currentStatus == null -> createDefaultStatus()

            else -> currentStatus
        }
    }

    /**
     * Subtitle text of the item.
     */

    /**
     * Sets the item's status from the connection impediment of the RPA service.
     */
    private val updateStatus: () -> Unit = {
        val connectionImpediment: ConnectionImpediment? = serviceConnectionState.connectionImpediment.value

        // If there is a connection impediment - show an error state
        statusSource.value = if (connectionImpediment != null) {
            CarRemoteStatus.Status.create(
                CarRemoteStatus.Status.Status.ERROR,
                getStringWithArgs(R.string.rpa_car_remote_status_error)
            )
        } else {
            // Else, just display the info string of the RPA connection state
            CarRemoteStatus.Simple(getStringWithArgs(R.string.rpa_car_remote_status_info))
        }
    }


    /**
     * Handles navigation events targeting the RPA.
     */
    override val appNavigationEventHandler: AppNavigationEventHandler = buildEventHandler {
        // Both branches report Consumed, so an RPA event never reaches later receivers. It opens
        // the RPA only while the RPA view model is enabled. Consumed forwards the event's
        // follow-up, if there is one.
        receivers = receivers + object : EventReceiver {
            override suspend fun receiveEvent(event: Event): Boolean {
                if (event !is AppNavigationEvent || event.target !is RPA) return false
                val result = withContext(Dispatchers.Main) {
                    if (rpaViewModel.isEnabled().value) {
                        openRPA()
                        AppNavigationEventResult.Consumed
                    } else {
                        AppNavigationEventResult.Consumed
                    }
                }
                if (result == AppNavigationEventResult.Consumed) event.followUpEvent?.let { handleEvent(it) }
                return true
            }
        }
    }

    init {
        // Sets an initial status before any change arrives. This must stay below the updateStatus
        // declaration, or the lambda would still be null here.
        updateStatus()
        onChange(serviceConnectionState.connectionState, updateStatus)
        onChange(rpaViewModel.deactivationReason, updateStatus)
    }

    /**
     * Enters the RPA through [NotificationUtil].
     */
    fun openRPA() {
        // The RPA is entered only inside the block passed to runWithNotificationPermission, and
        // enterRPAIfPossible receives the same rpaViewModel this item observes.
        NotificationUtil.runWithNotificationPermission {
            enterRPAIfPossible(rpaViewModel)
        }
    }
}
