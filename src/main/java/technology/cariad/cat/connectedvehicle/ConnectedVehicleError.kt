/*
 * The error type the connected-vehicle repositories report, the module's ConnectedVehicle.Error.
 */
package technology.cariad.cat.connectedvehicle

typealias ConnectedVehicleError = ConnectedVehicle.Error
