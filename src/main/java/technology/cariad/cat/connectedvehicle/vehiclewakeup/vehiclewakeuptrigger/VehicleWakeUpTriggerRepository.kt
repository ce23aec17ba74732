/*
 * The repository contract of the wake-up-trigger capability, which its Ktor implementation fulfils;
 * like the other marker repositories of this module it declares no members.
 */
package technology.cariad.cat.connectedvehicle.vehiclewakeup.vehiclewakeuptrigger

interface VehicleWakeUpTriggerRepository
