/*
 * Marker interface for the capability's repository, declaring no methods.
 */
package technology.cariad.cat.connectedvehicle.batterychargingcare

interface BatteryChargingCareRepository
