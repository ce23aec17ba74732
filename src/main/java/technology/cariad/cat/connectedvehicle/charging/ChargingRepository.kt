/*
 * Declares the charging repository contract, which currently has no members.
 */
package technology.cariad.cat.connectedvehicle.charging

interface ChargingRepository {
}
