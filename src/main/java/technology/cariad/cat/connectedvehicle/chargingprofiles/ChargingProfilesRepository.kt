/*
 * Declares the charging-profiles repository contract, which currently has no members.
 */
package technology.cariad.cat.connectedvehicle.chargingprofiles

interface ChargingProfilesRepository {
}
