/*
 * Holds the settings entries plus whether the biometric option is available.
 */
package uk.co.obtenix.mybentley.spin.settings.ui.viewmodel

data class SpinSettingsUIState(val items: List<SPinSettingsItem>, val isBiometricAuthAvailable: Boolean)
