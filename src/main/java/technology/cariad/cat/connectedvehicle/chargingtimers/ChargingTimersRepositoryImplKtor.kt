/*
 * A charging-timers repository that keeps the Ktor client wrapper it is built with.
 */
package technology.cariad.cat.connectedvehicle.chargingtimers

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class ChargingTimersRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor,
) : ChargingTimersRepository {
}
