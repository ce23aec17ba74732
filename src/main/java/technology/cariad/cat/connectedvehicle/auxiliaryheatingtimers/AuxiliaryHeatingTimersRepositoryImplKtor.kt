/*
 * A Ktor-backed repository for auxiliary heating timers that holds the Ktor client wrapper it is
 * given.
 */
package technology.cariad.cat.connectedvehicle.auxiliaryheatingtimers

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class AuxiliaryHeatingTimersRepositoryImplKtor(
    @Suppress("UnusedPrivateMember")
    private val httpClientWrapper: HttpClientWrapper.Ktor,
) : AuxiliaryHeatingTimersRepository
