/*
 * Holds a vehicle status response in which each top-level JSON section maps to one optional domain
 * data object, so a reply carrying only some sections still decodes. Two computed properties build
 * auxiliary-heating views from the climatisation sections rather than reading their own JSON keys.
 */
package technology.cariad.cat.connectedvehicle.vehiclestatus

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.access.Access
import technology.cariad.cat.connectedvehicle.auxiliaryheating.AuxiliaryHeating
import technology.cariad.cat.connectedvehicle.auxiliaryheatingtimers.AuxiliaryHeatingTimers
import technology.cariad.cat.connectedvehicle.batterychargingcare.BatteryChargingCare
import technology.cariad.cat.connectedvehicle.charging.Charging
import technology.cariad.cat.connectedvehicle.chargingprofiles.ChargingProfiles
import technology.cariad.cat.connectedvehicle.chargingtimers.ChargingTimers
import technology.cariad.cat.connectedvehicle.climatisation.Climatisation
import technology.cariad.cat.connectedvehicle.climatisationtimers.ClimatisationTimers
import technology.cariad.cat.connectedvehicle.departuretimers.DepartureTimers
import technology.cariad.cat.connectedvehicle.lights.Lights
import technology.cariad.cat.connectedvehicle.measurements.Measurements
import technology.cariad.cat.connectedvehicle.oilLevelStatus.OilLevel
import technology.cariad.cat.connectedvehicle.vehiclehealthinspection.VehicleHealthInspection
import technology.cariad.cat.connectedvehicle.vehiclewakeup.VehicleHealthWarnings

/**
 * Every field defaults to null, so a missing key decodes as null rather than failing. The serial
 * names, not the Kotlin names, must match the JSON, for example "vehicleLights" fills lightsData.
 */
@Serializable
data class SelectiveVehicleStatus(
    @SerialName("access")
    val accessData: Access.Data? = null,
    @SerialName("batteryChargingCare")
    val batteryChargingCareData: BatteryChargingCare.Data? = null,
    @SerialName("climatisationTimers")
    val climatisationTimersData: ClimatisationTimers.Data? = null,
    @SerialName("charging")
    val chargingData: Charging.Data? = null,
    @SerialName("chargingTimers")
    val chargingTimersData: ChargingTimers.Data? = null,
    @SerialName("chargingProfiles")
    val chargingProfilesData: ChargingProfiles.Data? = null,
    @SerialName("climatisation")
    val climatisationData: Climatisation.Data? = null,
    @SerialName("departureTimers")
    val departureTimersData: DepartureTimers.Data? = null,
    @SerialName("vehicleLights")
    val lightsData: Lights.Data? = null,
    @SerialName("vehicleHealthInspection")
    val vehicleHealthInspectionData: VehicleHealthInspection.Data? = null,
    @SerialName("measurements")
    val measurementsData: Measurements.Data? = null,
    @SerialName("vehicleHealthWarnings")
    val vehicleHealthWarningsData: VehicleHealthWarnings.Data? = null,
    @SerialName("oilLevel")
    val oilLevelData: OilLevel.Data? = null,
) {

    /**
     * Has no backing field, so it is rebuilt on every read and is not part of the serialized form.
     */
    val auxiliaryHeating: AuxiliaryHeating.Data? get() {
        // The local copy lets the null check smart-cast the value for the constructor call below.
        val climatisationData = climatisationData
        if (climatisationData != null) {
            return AuxiliaryHeating.Data(climatisationData.auxiliaryHeatingStatus, climatisationData.climatisationSettings)
        }
        return null
    }

    /**
     * Like auxiliaryHeating, this is computed on each read and is never serialized.
     */
    val auxiliaryHeatingTimers: AuxiliaryHeatingTimers.Data? get() {
        // Returns null when either the timers section or its auxiliaryHeatingTimers is null; only
        // a present list is wrapped.
        climatisationTimersData?.auxiliaryHeatingTimers?.let {
            return AuxiliaryHeatingTimers.Data(it)
        }
        return null
    }

}
