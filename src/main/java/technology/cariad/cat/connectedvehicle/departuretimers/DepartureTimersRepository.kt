package technology.cariad.cat.connectedvehicle.departuretimers

/**
 * Declares no members, and DepartureTimers only ever builds the Ktor implementation.
 */
interface DepartureTimersRepository
