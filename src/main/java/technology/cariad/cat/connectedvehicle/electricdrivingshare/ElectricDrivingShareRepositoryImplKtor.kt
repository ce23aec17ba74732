/*
 * Ktor-backed electric driving share repository that holds the Ktor HTTP client wrapper it is
 * given.
 */
package technology.cariad.cat.connectedvehicle.electricdrivingshare

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class ElectricDrivingShareRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : ElectricDrivingShareRepository
