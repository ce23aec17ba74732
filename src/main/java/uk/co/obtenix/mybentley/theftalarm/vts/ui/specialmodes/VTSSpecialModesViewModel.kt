/*
 * Builds the list of settable special modes for one vehicle and sends the chosen change to the
 * car. The bindables form a chain. The service's special-mode loadable and tracking status rebuild
 * itemsState. The rows' selectedState values feed the unsaved-changes flag, and itemsState feeds
 * the active-row lookup. onItemClicked adjusts selection flags and lastTouchedItem.
 * syncSpecialModeToCar then acts on lastTouchedItem: it sets the mode for the picked minutes if
 * the row is inactive, and ends the mode otherwise.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.specialmodes

import de.ixmevex.bindables.DependentBindable
import de.ixmevex.bindables.SetValueBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable

import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.vehicletracking.SpecialMode
import technology.cariad.cat.mbb.vehicletracking.SpecialModeList
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingStatus
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.getErrorOrNull

import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.observables.childListBindable
import uk.co.obtenix.mybentley.theftalarm.vts.data.VTSService
import uk.co.obtenix.mybentley.vehicle.Vehicle

class VTSSpecialModesViewModel(
    vehicle: Vehicle,
    private val service: VTSService
) : AndroidViewModel() {

    /**
     * Only selectItem and activateMode assign this, and syncSpecialModeToCar reads it.
     */
    private var lastTouchedItem: VTSSpecialModeViewModel? = null
    private val vehicleEnabledState = computedBindable(vehicle.capabilities) {
        isServiceActive()
    }
    private val statusState = computedBindable(service.trackingStatus) {
        getStatusCode()
    }

    private fun isServiceActive() =
        service.mbbService.isSpecialModeAllowed

    private fun getStatusCode() =
        (service.trackingStatus.value as VehicleTrackingStatus?)?.numberOfDriverCards ?: 0
    private fun getSpecialModeItems() = buildSpecialModes()
    private fun illegalStateMessage() = "sendSpecialMode(): The last touched special mode view model is null thus can't send it - this is an illegal state!"
    /**
     * Each rebuild creates fresh row view models, so any pending selection resets to each mode's
     * active state. The rows are held between rebuilds (a computed bindable would build them anew
     * on every read, so a tap would select rows that no screen shows).
     */
    private val itemsState = SetValueBindable({ getSpecialModeItems() }, service.specialModesLoadable, statusState)
    /**
     * Follows every row's selectedState, so stateChangedState also recomputes on each selection
     * flip.
     */
    private val itemsSelectedState = itemsState.childListBindable { (it as VTSSpecialModeViewModel).selectedState as DependentBindable }
    private val stateChangedState = computedBindable(itemsState, itemsSelectedState) {
        hasUnsavedChanges()
    }
    private val activeItemState = computedBindable(itemsState) {
        findActiveItem()
    }

    fun getItemsState(): ValueBindable<List<VTSSpecialModeViewModel>> = itemsState
    fun getStateChangedState(): ValueBindable<Boolean> = stateChangedState
    fun getActiveItemState(): ValueBindable<VTSSpecialModeViewModel?> = activeItemState

    fun buildSpecialModes(): List<VTSSpecialModeViewModel> {
        return buildList {
            // Rows always come in this order. A mode is skipped when the service has no entry for
            // it with a positive duration.
            listOf(
                SpecialMode.Mode.GARAGE,
                SpecialMode.Mode.TRANSPORT,
                SpecialMode.Mode.FORCED_DISARM
            ).forEach { modeType ->
                mapSpecialMode(modeType)?.let(::add)
            }
        }
    }

    private fun mapSpecialMode(modeType: SpecialMode.Mode): VTSSpecialModeViewModel? {
        val specialModes = (service.specialModesLoadable.value as SpecialModeList?)
            ?.settableSpecialModes
            ?: return null

        val matchingSpecialMode = specialModes.find { mode ->
            mode.mode == modeType
        } ?: return null

        // For example, a driver-card count of 2 with special modes allowed gives an enabled row,
        // while a count of 0 disables every row.
        val isEnabled = statusState.value != 0 && vehicleEnabledState.value
        return VTSSpecialModeViewModel(matchingSpecialMode, isEnabled)
    }

    // Only modes with a positive duration can be set
    val SpecialModeList.settableSpecialModes: List<SpecialMode>
        get() = specialModes.filter {
            it.duration.convertTo(TimeUnit.MINUTE) > 0
        }

    fun selectItem(item: VTSSpecialModeViewModel) {
        lastTouchedItem = item
        // Deselecting an active row marks it to be ended, because selected false against active
        // true counts as an unsaved change.
        item.selectedState.value = false
    }

    /**
     * Selects only the row with a matching mode and deselects every other row. If no row matches,
     * all rows end up deselected and lastTouchedItem stays unchanged.
     */
    fun activateMode(mode: Mode) {
        itemsState.value.forEach { item ->
            if (item.mode == mode) {
                lastTouchedItem = item
                item.selectedState.value = true
            } else {
                item.selectedState.value = false
            }
        }
    }

    private fun findActiveItem(): VTSSpecialModeViewModel? =
        itemsState.value.firstOrNull { it.isActive() }

    private fun hasUnsavedChanges(): Boolean {
        // For example, this is true when an inactive row is selected or an active row is
        // deselected.
        return itemsState.value.any { it.selectedState.value != it.isActive() }
    }

    fun hasOtherActiveMode(item: VTSSpecialModeViewModel) =
        itemsState.value.any { it.mode != item.mode && it.isActive() }

    fun isSpecialModeAccessAllowed(): Boolean =
        service.mbbService.validateSpecialModeAccess is Success<*, *>

    fun onItemClicked(item: VTSSpecialModeViewModel, warningDialog: () -> Unit) {
        // The order matters. A row with a pending change is reverted first. Otherwise an active
        // row is deselected for ending. An inactive row raises the warning when another mode is
        // active, and is activated only if no other mode is.
        when {
            item.selectedState.value != item.isActive() -> syncItemState(item)
            item.isActive() -> selectItem(item)
            hasOtherActiveMode(item) -> warningDialog()
            else -> activateMode(item.mode)
        }
    }

    fun syncItemState(item: VTSSpecialModeViewModel) {
        // Matches by mode in the current list, so the reset reaches the live row even when item
        // comes from an earlier list.
        itemsState.value.find { it.mode == item.mode }?.let { matchingItem ->
            matchingItem.selectedState.value = item.isActive()
        }
    }

    /**
     * Suspends until the service calls completion and returns the error given to it. If no row was
     * touched, it logs a warning and returns null without calling the service.
     */
    suspend fun syncSpecialModeToCar(sPin: String? = null): MBBError? {
        val viewModel = lastTouchedItem
        if (viewModel != null) {
            val mode = viewModel.mode.toSpecialMode()
            return awaitCallback { completion ->
                sendSpecialMode(viewModel, mode, sPin, completion)
            }
        } else {
            L.logWarn { illegalStateMessage() }
            return null
        }
    }

    private fun sendSpecialMode(
        viewModel: VTSSpecialModeViewModel,
        mode: SpecialMode.Mode,
        sPin: String?,
        completion: (MBBError?) -> Unit
    ) {
        // The branch follows the row's active state at send time, not its selection. For example,
        // an inactive row with pickerState 30 is set for 30 minutes, and an active row is ended.
        if (!viewModel.isActive()) {
            val durationMeasurement = TimeMeasurement(
                value = viewModel.pickerState.value.toDouble(),
                unit = TimeUnit.MINUTE
            )
            val specialMode = SpecialMode(mode, durationMeasurement)
            service.mbbService.setSpecialMode(specialMode, sPin, completion = { completion(it.getErrorOrNull()) })
        } else {
            service.mbbService.requestSpecialMode(
                mode,
                sPin,
                completion = { completion(it.getErrorOrNull()) }
            )
        }
    }
}
