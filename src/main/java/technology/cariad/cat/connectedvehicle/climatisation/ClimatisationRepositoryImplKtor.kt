/*
 * Ktor-backed climatisation repository that keeps the given client wrapper in a private field.
 */
package technology.cariad.cat.connectedvehicle.climatisation

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class ClimatisationRepositoryImplKtor(private val httpClientWrapper: HttpClientWrapper.Ktor) :
    ClimatisationRepository
