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
import de.ixmevex.bindables.k
import technology.cariad.cat.mbb.remotepretripclimatisation.ClimaterElementSettings
import technology.cariad.cat.mbb.remotepretripclimatisation.ClimaterSettings
import technology.cariad.cat.mbb.remotepretripclimatisation.TargetTemperatureMeasurement
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource
import uk.co.obtenix.mybentley.rpc.data.RPCService
import uk.co.obtenix.mybentley.rpc.ui.settings.viewmodel.RPCSettingsViewModel
import uk.co.obtenix.mybentley.util.kotlin.getSuccessResultOrNull

class RPCQuickstartSettingsViewModel(
        service: RPCService,
        heaterSourceBindable: MutableBindable<HeaterSource>
) : RPCSettingsViewModel(service, heaterSourceBindable) {
    override val measurementBindable: ValueBindable<TargetTemperatureMeasurement?> =
            k(arrayOf(service.rpcReport, heaterSourceBindable)) {
                readTargetTemperature()
            }

    /**
     * Takes the bindable's value once, at construction time.
     */
    override var targetTemperature: TargetTemperatureMeasurement? =
            measurementBindable.value

    override val zoneSettingsBindable: ValueBindable<List<ZoneSetting>?> =
            k(arrayOf(service.rpcReport, heaterSourceBindable)) {
                readZoneSettings()
            }

    override var zoneSettings: List<ZoneSetting>? =
            zoneSettingsBindable.value

    /**
     * The UI heater source is converted to its climatisation counterpart before the lookup.
     */
    override fun getHeaterSourceOperation(heaterSource: HeaterSource): OperationList.Service.Operation? =
            getSuccessResultOrNull(
                    service.climatisationService.J(heaterSource.toClimatisationHeaterSource()))

    /**
     * Each of the four positions maps to its own ParameterId. The when is exhaustive, so a new
     * position needs a new branch here.
     */
    override fun ZoneSettingPosition.toParameterId(): ParameterId = when (this) {
        ZoneSettingPosition.FRONT_LEFT -> ParameterId.b.w()
        ZoneSettingPosition.FRONT_RIGHT -> ParameterId.b.x()
        ZoneSettingPosition.REAR_LEFT -> ParameterId.b.y()
        ZoneSettingPosition.REAR_RIGHT -> ParameterId.b.z()
    }

    fun readTargetTemperature(): TargetTemperatureMeasurement? =
            service.rpcReport.value?.g()?.g()

    /**
     * Yields null when there is no report value or when the report has no settings at that step.
     */
    fun readZoneSettings(): List<ZoneSetting>? =
            service.rpcReport.value?.g()?.let { climaterSettings ->
                climaterSettings.e()?.e()
                        .let { current ->
                            climaterCapabilities.supportedZoneSettingPositions.takeIf { it.isNotEmpty() }?.map { position ->
                                ZoneSetting(position,
                                        current?.takeIf { it.containsKey(position.zoneKey) }?.get(position.zoneKey)
                                                ?: false
                                ) { notifyChanged() }
                            }
                        }.also { zoneSettings ->
                            zoneSettingsMutable.value = toZoneSettingsValue(zoneSettings)
                        }
            }

    /**
     * Target temperature is included only when supported, and the second argument is always null.
     * The cast requires heaterSourceBindable to hold a non-null HeaterSource.
     */
    override fun buildClimaterSettings() = ClimaterSettings(
            targetTemperature.takeIf { climaterCapabilities.isTargetTemperatureSupported },
            null,
            (heaterSourceBindable.value as HeaterSource).toClimatisationHeaterSource(),
            zoneSettings?.associate { it.position.zoneKey to it.enabled }
                    .takeIf { climaterCapabilities.hasSupportedZoneSettingPositions }
                    .let { ClimaterElementSettings(null, null, it) }
                    .takeIf { it.e() != null }
    )
}
