/*
 * The repository contract of the charging-timers capability, which its Ktor implementation fulfils;
 * like the other marker repositories of this module it declares no members.
 */
package technology.cariad.cat.connectedvehicle.chargingtimers

interface ChargingTimersRepository
