/*
 * Describes one serializable snapshot of a vehicle's state, built from loaded results for many
 * features, trip statistics, acknowledgements of vehicle actions and a count of remaining actions.
 * The file-level UseSerializers makes every LoadableResult in this file go through
 * LoadableResultSerializer, so no property needs its own annotation. Without it, LoadableResult
 * would need a serializer of its own. The class holds no logic. Callers build it with every value
 * and hand it to a kotlinx.serialization format, and decoding rebuilds an equal-shaped instance.
 * There is no shared state and no required order of calls.
 */
@file:UseSerializers(LoadableResultSerializer::class)

package technology.cariad.cat.connectedvehicle

import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import technology.cariad.cat.connectedvehicle.access.Access
import technology.cariad.cat.connectedvehicle.alerts.geofence.Geofence
import technology.cariad.cat.connectedvehicle.alerts.speedalert.SpeedAlert
import technology.cariad.cat.connectedvehicle.alerts.valetalert.ValetAlert
import technology.cariad.cat.connectedvehicle.antitheftalert.AntiTheftAlert
import technology.cariad.cat.connectedvehicle.auxiliaryheating.AuxiliaryHeating
import technology.cariad.cat.connectedvehicle.auxiliaryheatingtimers.AuxiliaryHeatingTimers
import technology.cariad.cat.connectedvehicle.batterychargingcare.BatteryChargingCare
import technology.cariad.cat.connectedvehicle.charging.Charging
import technology.cariad.cat.connectedvehicle.chargingprofiles.ChargingProfiles
import technology.cariad.cat.connectedvehicle.chargingtimers.ChargingTimers
import technology.cariad.cat.connectedvehicle.climatisation.Climatisation
import technology.cariad.cat.connectedvehicle.climatisationtimers.ClimatisationTimers
import technology.cariad.cat.connectedvehicle.common.LoadableResultSerializer
import technology.cariad.cat.connectedvehicle.departuretimers.DepartureTimers
import technology.cariad.cat.connectedvehicle.engine.EngineControl
import technology.cariad.cat.connectedvehicle.lights.Lights
import technology.cariad.cat.connectedvehicle.measurements.Measurements
import technology.cariad.cat.connectedvehicle.oilLevelStatus.OilLevel
import technology.cariad.cat.connectedvehicle.onlineremoteupdate.OnlineRemoteUpdate
import technology.cariad.cat.connectedvehicle.predictivemaintenance.PredictiveMaintenance
import technology.cariad.cat.connectedvehicle.remotediagnostics.RemoteDiagnostics
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripData
import technology.cariad.cat.connectedvehicle.usercapabilities.UserCapabilities
import technology.cariad.cat.connectedvehicle.vehicleaction.Acknowledged
import technology.cariad.cat.connectedvehicle.vehiclehealthinspection.VehicleHealthInspection
import technology.cariad.cat.connectedvehicle.vehiclewakeup.VehicleHealthWarnings
import technology.cariad.cat.observing.LoadableResult

/**
 * Only serializedVersion has a default, so construction needs every other argument. Under
 * kotlinx.serialization, decoding also fails on any missing key, even for nullable types, unless
 * the format relaxes that, as Json does with explicitNulls off. A new field therefore needs a
 * default for older encoded input to keep decoding. Decoding fills a missing serializedVersion
 * with 23, and whether 23 is written out depends on the format's encodeDefaults setting. In the
 * latestTripStatistics fields, an outer null means no result is held, while a held LoadableResult
 * may still carry a null TripData. As a plain class, it compares by identity and has no copy.
 */
@Serializable
class VehiclePersistableData(
    val accessResult: LoadableResult<Access.Data>?,
    val allShortTermTripData: LoadableResult<List<TripData>>?,
    val allLongTermTripData: LoadableResult<List<TripData>>?,
    val allCyclicTripData: LoadableResult<List<TripData>>?,

    val antiTheftAlertResult: LoadableResult<AntiTheftAlert.Data>?,
    val auxiliaryHeatingResult: LoadableResult<AuxiliaryHeating.Data>?,
    val auxiliaryHeatingTimersResult: LoadableResult<AuxiliaryHeatingTimers.Data>?,
    val batteryChargingCareResult: LoadableResult<BatteryChargingCare.Data>?,
    val chargingResult: LoadableResult<Charging.Data>?,
    val chargingProfilesResult: LoadableResult<ChargingProfiles.Data>?,
    val chargingTimersResult: LoadableResult<ChargingTimers.Data>?,
    val climatisationResult: LoadableResult<Climatisation.Data>?,
    val climatisationTimersResult: LoadableResult<ClimatisationTimers.Data>?,
    val departureTimersResult: LoadableResult<DepartureTimers.Data>?,
    val engineStatusResult: LoadableResult<EngineControl.Data>?,
    val geofenceResult: LoadableResult<Geofence.Data>?,
    val lightsResult: LoadableResult<Lights.Data>?,
    val measurementsResult: LoadableResult<Measurements.Data>?,
    val oilLevelResult: LoadableResult<OilLevel.Data>?,
    val speedAlertResult: LoadableResult<SpeedAlert.Data>?,
    val userCapabilitiesResult: LoadableResult<UserCapabilities.Data>?,
    val valetAlertResult: LoadableResult<ValetAlert.Data>?,
    val vehicleHealthInspectionResult: LoadableResult<VehicleHealthInspection.Data>?,
    val vehicleHealthWarningsResult: LoadableResult<VehicleHealthWarnings.Data>?,
    val onlineRemoteUpdateResult: LoadableResult<OnlineRemoteUpdate.Data>?,
    val predictiveMaintenanceResult: LoadableResult<PredictiveMaintenance.Data>?,
    val predictiveMaintenanceActiveLeadsDataResult: LoadableResult<PredictiveMaintenance.ActiveLeadsData>?,
    val predictiveMaintenanceServiceHistoryDataResult: LoadableResult<PredictiveMaintenance.ServiceHistoryData>?,
    val remoteDiagnosticsResult: LoadableResult<RemoteDiagnostics.Data>?,

    val latestTripStatisticsShortTerm: LoadableResult<TripData?>?,
    val latestTripStatisticsLongTerm: LoadableResult<TripData?>?,
    val latestTripStatisticsCyclic: LoadableResult<TripData?>?,
    val accessAcknowledged: Acknowledged?,
    val auxiliaryHeatingAcknowledged: Acknowledged?,
    val auxiliaryHeatingTimersAcknowledged: Acknowledged?,
    val batteryChargingCareAcknowledged: Acknowledged?,
    val chargingAcknowledged: Acknowledged?,
    val chargingProfilesAcknowledged: Acknowledged?,
    val chargingTimersAcknowledged: Acknowledged?,
    val climatisationAcknowledged: Acknowledged?,
    val climatisationTimersAcknowledged: Acknowledged?,
    val engineControlAcknowledged: Acknowledged?,
    val departureTimersAcknowledged: Acknowledged?,
    val geofenceAcknowledged: Acknowledged?,
    val honkAndFlashAcknowledged: Acknowledged?,
    val mobileDevicePairingAcknowledged: Acknowledged?,
    val speedAlertAcknowledged: Acknowledged?,
    val userCapabilitiesAcknowledged: Acknowledged?,
    val valetAlertAcknowledged: Acknowledged?,
    val vehicleWakeUpAcknowledged: Acknowledged?,
    val remainingActionsCount: Int?,
    val serializedVersion: Int = 23,
)
