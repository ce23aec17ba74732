/*
 * The repository contract of the user capabilities; the capability list itself comes from the
 * connector's capabilitiesProvider, so it declares no members.
 */
package technology.cariad.cat.connectedvehicle.usercapabilities

interface UserCapabilitiesRepository
