/*
 * The repository contract of the auxiliary-heating-timers capability, which its Ktor implementation fulfils;
 * like the other marker repositories of this module it declares no members.
 */
package technology.cariad.cat.connectedvehicle.auxiliaryheatingtimers

interface AuxiliaryHeatingTimersRepository
