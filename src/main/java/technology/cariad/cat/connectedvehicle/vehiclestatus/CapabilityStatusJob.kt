/*
 * The status sections a selective vehicle-status request can ask for. Each value is the job name
 * sent in the request's "jobs" parameter, which is the capability's identifier; the answer holds
 * one section per job, read by SelectiveVehicleStatus (auxiliary heating is read from the
 * climatisation section, so its job asks for that section).
 */
package technology.cariad.cat.connectedvehicle.vehiclestatus

enum class CapabilityStatusJob(val value: String) {
    ACCESS("access"),
    AUXILIARY_HEATING("climatisation"),
    BATTERY_CHARGING_CARE("batteryChargingCare"),
    CHARGING("charging"),
    CHARGING_PROFILES("chargingProfiles"),
    CHARGING_TIMERS("chargingTimers"),
    CLIMATISATION("climatisation"),
    CLIMATISATION_TIMERS("climatisationTimers"),
    DEPARTURE_TIMERS("departureTimers"),
    LIGHTS("vehicleLights"),
    MEASUREMENTS("measurements"),
    OIL_LEVEL("oilLevel"),
    VEHICLE_HEALTH_INSPECTION("vehicleHealthInspection"),
    VEHICLE_HEALTH_WARNINGS("vehicleHealthWarnings"),
}
