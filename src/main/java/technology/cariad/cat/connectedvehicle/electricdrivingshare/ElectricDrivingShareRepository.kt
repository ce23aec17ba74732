/*
 * Marker contract for electric driving share repositories; it declares no members.
 */
package technology.cariad.cat.connectedvehicle.electricdrivingshare

interface ElectricDrivingShareRepository
