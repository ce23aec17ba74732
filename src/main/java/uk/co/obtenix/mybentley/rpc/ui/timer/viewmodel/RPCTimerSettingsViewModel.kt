/*
 * Keeps the shared timer settings for RPC. Target temperature and per-zone on/off states are read
 * from the loaded timers report, and are recomputed whenever that report or the selected heater
 * source changes. buildTimerSettings turns them back into a TimerBasicSettings for sending. Zone
 * settings exist only for positions the climater capabilities support, and buildTimerSettings
 * drops any value the capabilities do not support.
 */
package uk.co.obtenix.mybentley.rpc.ui.timer.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.combinedBindable
import technology.cariad.cat.mbb.remotedeparturetime.ClimaterElementSettings
import technology.cariad.cat.mbb.remotedeparturetime.TimerBasicSettings
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource
import uk.co.obtenix.mybentley.rpc.data.RPCService
import uk.co.obtenix.mybentley.rpc.ui.settings.viewmodel.RPCSettingsViewModel
import technology.cariad.cat.utility.result.getResultOrNull

class RPCTimerSettingsViewModel(
    service: RPCService,
    heaterSourceBindable: MutableBindable<HeaterSource>
) : RPCSettingsViewModel(service, heaterSourceBindable) {

    /**
     * Null when the timers report is not loaded or has no settings.
     */
    override val temperatureBindable = combinedBindable(service.timersLoadable, heaterSourceBindable) {
        service.timersLoadable.value?.run {
            settings?.targetTemperature
        }
    }

    override val zoneSettingsBindable = combinedBindable(service.timersLoadable, heaterSourceBindable) {
        loadZoneSettings()
    }

    override fun getHeaterSourceOperation(heaterSource: HeaterSource): OperationList.Service.Operation? {
        val result = service.departureTimeService.getHeaterOperation(HeaterSource.toTechnology(heaterSource))
        return result.getResultOrNull()
    }

    override fun ZoneSettingPosition.getZoneParameterId(): ParameterId {
        return when (this) {
            ZoneSettingPosition.FRONT_LEFT -> ParameterId.zoneSettingSupportedFLAlt
            ZoneSettingPosition.FRONT_RIGHT -> ParameterId.zoneSettingSupportedFRAlt
            ZoneSettingPosition.REAR_LEFT -> ParameterId.zoneSettingSupportedRLAlt
            ZoneSettingPosition.REAR_RIGHT -> ParameterId.zoneSettingSupportedRRAlt
        }
    }

    /**
     * Temperature is sent only if target temperature is supported. The zone map is built only when
     * at least one zone position is supported, and the element settings are left out entirely when
     * that map is null.
     */
    fun buildTimerSettings(): TimerBasicSettings {
        val selectedHeaterSource = HeaterSource.toTechnology(heaterSourceBindable.value)
        val available = climaterCapabilities
        // For example, FRONT_LEFT on and FRONT_RIGHT off give a map from each position's climater
        // zone to true and false respectively.
        val zoneSettingsMap = zoneSettings?.associateBy(keySelector = { it.position.climaterZone }, valueTransform = { it.on })
            .takeIf { available.hasSupportedZoneSettingPositions }
        val climaterElementSettings = ClimaterElementSettings(null, null, zoneSettingsMap)
            .takeUnless { it.zoneSettings == null }
        return TimerBasicSettings(
            selectedHeaterSource,
            temperature.takeIf { available.targetTemperatureSupported },
            null,
            climaterElementSettings
        )
    }

    override var temperature = temperatureBindable.value

    override var zoneSettings = zoneSettingsBindable.value

    /**
     * Returns null when no report or settings are loaded, or when no zone position is supported.
     */
    fun loadZoneSettings(): List<ZoneSetting>? = service.timersLoadable.value?.settings?.let { settings ->
        val zoneSettingsMap = settings.climaterElementSettings?.zoneSettings
        val positions = climaterCapabilities.supportedZoneSettingPositions
        val positionZoneSettings = positions.takeIf { it.isNotEmpty() }?.map { position ->
            val on = zoneSettingsMap?.takeIf { it.containsKey(position.climaterZone) }?.get(position.climaterZone) ?: false
            ZoneSetting(position, on) {
                onZoneSettingChanged()
            }
        }?.toList()

        // As a side effect, this records the loaded states in zoneSettingsChangedBindable each
        // time the settings are reloaded.
        zoneSettingsChangedBindable.value = positionZoneSettings.toZoneSettingsValue()

        positionZoneSettings
    }
}
