/*
 * Turns the Bluetooth permissions, location permission and the Bluetooth and location service
 * states into an ordered list of Precondition entries, and derives the first entry that is not Ok.
 * Both are built by private companion helpers. Callers read the permission and service bindables
 * directly, check hasFailedPreconditions, and call presentSetupIfNeeded to open the setup flow.
 */
package uk.co.obtenix.mybentley.bluetooth

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.device.BluetoothServiceStateBindable
import uk.co.obtenix.mybentley.device.DeviceConfiguration
import uk.co.obtenix.mybentley.device.LocationServiceStateBindable
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.util.permissions.PermissionBindable
import uk.co.obtenix.mybentley.util.permissions.Permissions

class BlePreconditionsViewModel : BleConnectionViewModel {

    private val bluetoothConnectPermission: PermissionBindable = Permissions.bluetoothConnect
    private val bluetoothScanPermission: PermissionBindable = Permissions.bluetoothScan
    private val locationPermission: PermissionBindable = Permissions.fineLocation
    private val locationServiceState = DeviceConfiguration.getLocationServiceState()
    private val bluetoothServiceState = DeviceConfiguration.getBluetoothServiceState()

    /**
     * The entry order built here decides which failure errorState reports first; see
     * buildPreconditions.
     */
    private val preconditions: ValueBindable<List<Precondition>> = computedBindable(
        bluetoothScanPermission,
        bluetoothConnectPermission,
        locationServiceState,
        locationPermission,
        bluetoothServiceState,
    ) {
        buildPreconditions()
    }

    /**
     * Declared after preconditions because its lambda reads preconditions.value, and Kotlin runs
     * property initializers top to bottom.
     */
    val firstFailedPrecondition: ValueBindable<Precondition?> = computedBindable(preconditions) {
        findFirstFailedPrecondition()
    }

    val bluetoothScanPermissionState: PermissionBindable
        get() = bluetoothScanPermission

    val bluetoothConnectPermissionState: PermissionBindable
        get() = bluetoothConnectPermission

    val bluetoothServiceStateString: BluetoothServiceStateBindable
        get() = bluetoothServiceState

    /**
     * Reads the current list on every access, so it is true whenever any single entry, including
     * either Bluetooth permission, is not Ok.
     */
    val hasFailedPreconditions: Boolean
        get() = preconditions.value.any { it.state != PreconditionState.Ok }

    val locationPermissionState: PermissionBindable
        get() = locationPermission

    val locationServiceStateString: LocationServiceStateBindable
        get() = locationServiceState

    val errorState: ValueBindable<Precondition?>
        get() = firstFailedPrecondition

    fun getPreconditions(): ValueBindable<List<Precondition>> = preconditions

    /**
     * Does nothing when every precondition is Ok; otherwise hands this same view model to the
     * setup fragment so the flow reads the same bindables.
     */
    fun presentSetupIfNeeded(uiPresenting: UIPresenting) {
        if (hasFailedPreconditions) {
            uiPresenting.presentFragmentModally(
                BLESetupFlowFragment.newInstance(this)
            )
        }
    }

    companion object {
        /**
         * Order is scan permission, connect permission, Bluetooth service, location permission,
         * location service; both Bluetooth permissions share one type. Permission states come from
         * the bindables themselves, service states from their current values.
         */
        private fun BlePreconditionsViewModel.buildPreconditions() = listOf(
            Precondition(
                PreconditionState.fromPermissionState(bluetoothScanPermission),
                PreconditionType.BluetoothPermission
            ),
            Precondition(
                PreconditionState.fromPermissionState(bluetoothConnectPermission),
                PreconditionType.BluetoothPermission
            ),
            Precondition(
                PreconditionState.fromServiceState(bluetoothServiceState.value),
                PreconditionType.BluetoothState
            ),
            Precondition(
                PreconditionState.fromPermissionState(locationPermission),
                PreconditionType.LocationPermission
            ),
            Precondition(
                PreconditionState.fromServiceState(locationServiceState.value),
                PreconditionType.LocationState
            ),
        )

        /**
         * Returns null when all five are Ok. Example: Bluetooth off and location permission denied
         * yields the BluetoothState entry, as it is third and location permission fourth.
         */
        private fun BlePreconditionsViewModel.findFirstFailedPrecondition() =
            preconditions.value.firstOrNull {
                it.state != PreconditionState.Ok
            }
    }
}
