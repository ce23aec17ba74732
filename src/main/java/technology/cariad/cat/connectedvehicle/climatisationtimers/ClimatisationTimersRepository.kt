/*
 * Marker type for climatisation timer repositories, declaring no members.
 */
package technology.cariad.cat.connectedvehicle.climatisationtimers

interface ClimatisationTimersRepository
