package technology.cariad.cat.connectedvehicle.departuretimers

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

/**
 * Stores the Ktor client wrapper that DepartureTimers passes in and adds no other members.
 */
class DepartureTimersRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : DepartureTimersRepository
