/*
 * Marker type for climatisation repositories, declaring no members.
 */
package technology.cariad.cat.connectedvehicle.climatisation

interface ClimatisationRepository
