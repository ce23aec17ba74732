/*
 * Ktor-backed repository for auxiliary heating that only holds the given client wrapper.
 */
package technology.cariad.cat.connectedvehicle.auxiliaryheating

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class AuxiliaryHeatingRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor,
) : AuxiliaryHeatingRepository {

}
