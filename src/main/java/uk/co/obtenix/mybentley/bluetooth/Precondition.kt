/*
 * A condition the phone must meet before the app can reach the car over Bluetooth: Bluetooth and
 * location switched on, and their permissions granted. Each precondition pairs its kind with its
 * current state; a permission that is not granted carries its NotGranted state, from which the
 * setup page decides whether to ask again or open the settings.
 */
package uk.co.obtenix.mybentley.bluetooth

import uk.co.obtenix.mybentley.device.ServiceState
import uk.co.obtenix.mybentley.util.permissions.PermissionBindable
import uk.co.obtenix.mybentley.util.permissions.PermissionBindable.PermissionState.NotGranted

data class Precondition(val state: PreconditionState, val type: PreconditionType)

enum class PreconditionType {
    BluetoothState,
    LocationState,
    BluetoothPermission,
    LocationPermission,
}

sealed class PreconditionState {
    data object Ok : PreconditionState()

    data object NotSupported : PreconditionState()

    data class NotOk(val state: NotGranted? = null) : PreconditionState()

    companion object {
        fun fromPermissionState(permission: PermissionBindable): PreconditionState =
            when (val state = permission.value) {
                is NotGranted -> NotOk(state)
                else -> Ok
            }

        fun fromServiceState(serviceState: ServiceState): PreconditionState = when (serviceState) {
            ServiceState.Enabled -> Ok
            ServiceState.Disabled -> NotOk()
            ServiceState.NotSupported -> NotSupported
        }
    }
}
