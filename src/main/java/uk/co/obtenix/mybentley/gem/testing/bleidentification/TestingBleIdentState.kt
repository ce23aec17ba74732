/*
 * Immutable snapshot of the test screen, which the view model replaces through copy on every
 * change.
 */
package uk.co.obtenix.mybentley.gem.testing.bleidentification

import uk.co.obtenix.mybentley.errorhandling.BLEIdentError

data class TestingBleIdentState(
    val agreementGiven: Boolean,
    val isLoading: Boolean,
    val error: BLEIdentError?,
    val publicKey: String,
    val bluetoothPermissionState: PermissionItemState,
    val locationPermissionState: PermissionItemState
)
