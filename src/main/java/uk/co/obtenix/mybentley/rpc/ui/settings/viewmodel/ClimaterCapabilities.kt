/*
 * Describes which climate settings are supported: a target-temperature flag plus a set of zone
 * positions. EMPTY supports nothing, so its isAnySupported is false.
 */
package uk.co.obtenix.mybentley.rpc.ui.settings.viewmodel

data class ClimaterCapabilities(
    val targetTemperatureSupported: Boolean,
    val supportedZoneSettingPositions: Set<RPCSettingsViewModel.ZoneSettingPosition>
) {

    val hasSupportedZoneSettingPositions: Boolean
        get() = supportedZoneSettingPositions.isNotEmpty()

    val isAnySupported: Boolean
        get() = hasSupportedZoneSettingPositions || targetTemperatureSupported

    companion object {

        val EMPTY = ClimaterCapabilities(false, emptySet())
    }
}
