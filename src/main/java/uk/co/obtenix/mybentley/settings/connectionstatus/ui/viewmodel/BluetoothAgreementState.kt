/*
 * Closed set of three Bluetooth agreement states, so a when over them needs no else branch.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui.viewmodel

sealed class BluetoothAgreementState {
    data object Activated : BluetoothAgreementState()
    data object Deactivated : BluetoothAgreementState()
    data object Unknown : BluetoothAgreementState()
}
