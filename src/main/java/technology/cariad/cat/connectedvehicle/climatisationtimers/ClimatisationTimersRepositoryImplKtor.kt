/*
 * Ktor-backed climatisation timers repository that keeps the given client wrapper in a private
 * field.
 */
package technology.cariad.cat.connectedvehicle.climatisationtimers

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class ClimatisationTimersRepositoryImplKtor(private val httpClientWrapper: HttpClientWrapper.Ktor) :
    ClimatisationTimersRepository
