/*
 * Implements the empty charging repository contract on top of a Ktor client wrapper.
 */
package technology.cariad.cat.connectedvehicle.charging

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class ChargingRepositoryImplKtor(val httpClientWrapper: HttpClientWrapper.Ktor) : ChargingRepository {
}
