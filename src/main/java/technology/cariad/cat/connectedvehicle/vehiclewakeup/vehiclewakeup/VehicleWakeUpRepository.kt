/*
 * The repository contract of the vehicle-wake-up capability, which its Ktor implementation fulfils;
 * like the other marker repositories of this module it declares no members.
 */
package technology.cariad.cat.connectedvehicle.vehiclewakeup.vehiclewakeup

interface VehicleWakeUpRepository
