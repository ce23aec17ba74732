/*
 * Quickstart variant of the RPC settings view model that reads the target temperature and the
 * per-zone switches from the service's report, and turns them back into ClimaterSettings for
 * sending. The two bindables are derived from rpcReport and heaterSourceBindable through
 * readTargetTemperature and readZoneSettings. The plain var fields start from those bindables'
 * values. buildClimaterSettings later reads the var fields, not the bindables.
 */
package uk.co.obtenix.mybentley.rpc.ui.quickstart.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.mbb.remotepretripclimatisation.ClimaterElementSettings
import technology.cariad.cat.mbb.remotepretripclimatisation.ClimaterSettings
import technology.cariad.cat.mbb.remotepretripclimatisation.TargetTemperatureMeasurement
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource
import uk.co.obtenix.mybentley.rpc.data.RPCService
import uk.co.obtenix.mybentley.rpc.ui.settings.viewmodel.RPCSettingsViewModel
import technology.cariad.cat.utility.result.getResultOrNull

class RPCQuickstartSettingsViewModel(
        service: RPCService,
        heaterSourceBindable: MutableBindable<HeaterSource>
) : RPCSettingsViewModel(service, heaterSourceBindable) {
    override val temperatureBindable: ValueBindable<TargetTemperatureMeasurement?> =
            computedBindable(arrayOf(service.rpcReport, heaterSourceBindable)) {
                readTargetTemperature()
            }

    /**
     * Takes the bindable's value once, at construction time.
     */
    override var temperature: TargetTemperatureMeasurement? =
            temperatureBindable.value

    override val zoneSettingsBindable: ValueBindable<List<ZoneSetting>?> =
            computedBindable(arrayOf(service.rpcReport, heaterSourceBindable)) {
                readZoneSettings()
            }

    override var zoneSettings: List<ZoneSetting>? =
            zoneSettingsBindable.value

    /**
     * The UI heater source is converted to its climatisation counterpart before the lookup.
     */
    override fun getHeaterSourceOperation(heaterSource: HeaterSource): OperationList.Service.Operation? =
            service.climatisationService.getOperationForHeater(HeaterSource.toTechnology(heaterSource)).getResultOrNull()

    /**
     * Each of the four positions maps to its own ParameterId. The when is exhaustive, so a new
     * position needs a new branch here.
     */
    override fun ZoneSettingPosition.getZoneParameterId(): ParameterId = when (this) {
        ZoneSettingPosition.FRONT_LEFT -> ParameterId.zoneSettingSupportedFL
        ZoneSettingPosition.FRONT_RIGHT -> ParameterId.zoneSettingSupportedFR
        ZoneSettingPosition.REAR_LEFT -> ParameterId.zoneSettingSupportedRL
        ZoneSettingPosition.REAR_RIGHT -> ParameterId.zoneSettingSupportedRR
    }

    fun readTargetTemperature(): TargetTemperatureMeasurement? =
            service.rpcReport.value?.climaterSettings?.targetTemperature

    /**
     * Yields null when there is no report value or when the report has no settings at that step.
     */
    fun readZoneSettings(): List<ZoneSetting>? =
            service.rpcReport.value?.climaterSettings?.let { climaterSettings ->
                climaterSettings.elementSettings?.zoneSettings
                        .let { current ->
                            climaterCapabilities.supportedZoneSettingPositions.takeIf { it.isNotEmpty() }?.map { position ->
                                ZoneSetting(position,
                                        current?.takeIf { it.containsKey(position.climaterZone) }?.get(position.climaterZone)
                                                ?: false
                                ) { onZoneSettingChanged() }
                            }
                        }.also { zoneSettings ->
                            zoneSettingsChangedBindable.value = zoneSettings.toZoneSettingsValue()
                        }
            }

    /**
     * Target temperature is included only when supported, and the second argument is always null.
     * The cast requires heaterSourceBindable to hold a non-null HeaterSource.
     */
    fun buildClimaterSettings() = ClimaterSettings(
            temperature.takeIf { climaterCapabilities.targetTemperatureSupported },
            null,
            HeaterSource.toTechnology(heaterSourceBindable.value),
            zoneSettings?.associate { it.position.climaterZone to it.on }
                    .takeIf { climaterCapabilities.hasSupportedZoneSettingPositions }
                    .let { ClimaterElementSettings(null, null, it) }
                    .takeIf { it.zoneSettings != null }
    )
}
