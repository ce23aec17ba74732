/*
 * Exposes a touch-diagnosis screen to the UI as read-only StateFlows and forwards user actions to
 * an RPAViewModelController.TouchDiagnosis. The controller pushes changes through the
 * TouchDiagnosisObserver callbacks, and each callback overwrites one private MutableStateFlow.
 * startUnlock, finishUnlock, cancelUnlock and closeRPAModule pass straight through to the
 * controller. The object registers itself on construction, and close must be called to unregister
 * it.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import technology.cariad.cat.remoteparkassist.plugin.viewmodel.TouchDiagnosisViewModel
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.TouchDiagnosisObserver
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController

internal class TouchDiagnosisViewModelImpl(
    private val viewModelController: RPAViewModelController.TouchDiagnosis,
    override val viewModelControllerHashCode: Int = viewModelController.hashCode(),
) : CloseableRPAScreenViewModel,
    TouchDiagnosisViewModel,
    TouchDiagnosisObserver {

    /**
     * Null means no interruption error is reported, and every flow holds its fixed default until
     * the controller's first matching callback.
     */
    private val _error: MutableStateFlow<InterruptionError?> = MutableStateFlow(null)
    override val error = _error.asStateFlow()

    private val _isUnlockActionInProgress = MutableStateFlow(false)
    override val isUnlockActionInProgress = _isUnlockActionInProgress.asStateFlow()

    private val _isUnlockActionEnabled = MutableStateFlow(false)
    override val isUnlockActionEnabled = _isUnlockActionEnabled.asStateFlow()

    private val _isUnlockTouchThresholdExceeded = MutableStateFlow(false)
    override val isUnlockTouchThresholdExceeded = _isUnlockTouchThresholdExceeded.asStateFlow()

    private val _parkingManeuverStatus =
        MutableStateFlow(ParkingManeuverStatus.INIT)
    override val parkingManeuverStatus =
        _parkingManeuverStatus.asStateFlow()

    /**
     * Always true, because the backing MutableStateFlow is not kept anywhere and so can never be
     * changed.
     */
    override val isClosable: StateFlow<Boolean> = MutableStateFlow(true).asStateFlow()

    /**
     * The observer is added before onAppear, so any callback the controller sends while appearing
     * already reaches these flows.
     */
    init {
        viewModelController.addObserver(this, true)
        viewModelController.onAppear()
    }

    /**
     * This mirrors init in reverse order: onDisappear runs while the object is still registered,
     * and then removal stops further updates.
     */
    override fun close() {
        viewModelController.onDisappear()
        viewModelController.removeObserver(this)
    }

    override fun closeRPAModule() {
        viewModelController.closeScreen()
    }

    override fun startUnlock() {
        viewModelController.startUnlock()
    }

    override fun finishUnlock() {
        viewModelController.finishUnlock()
    }

    override fun cancelUnlock() {
        viewModelController.cancelUnlock()
    }

    /**
     * Each callback replaces the whole value, and StateFlow skips values equal to the current one,
     * so repeated identical reports reach collectors once.
     */
    override fun touchDiagnosisErrorDidChange(newErrorStatus: InterruptionError?) {
        _error.update { newErrorStatus }
    }

    override fun touchDiagnosisIsUnlockActionEnabledDidChange(isEnabled: Boolean) {
        _isUnlockActionEnabled.update { isEnabled }
    }

    override fun touchDiagnosisIsUnlockActionInProgressDidChange(isInProgress: Boolean) {
        _isUnlockActionInProgress.update { isInProgress }
    }

    override fun touchDiagnosisIsUnlockTouchThresholdExceeded(isExceeded: Boolean) {
        _isUnlockTouchThresholdExceeded.update { isExceeded }
    }

    override fun touchDiagnosisParkingManeuverStatusDidChange(newStatus: ParkingManeuverStatus) {
        _parkingManeuverStatus.update { newStatus }
    }
}
