/*
 * Implements the empty charging-profiles repository contract on top of a Ktor client wrapper.
 */
package technology.cariad.cat.connectedvehicle.chargingprofiles

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class ChargingProfilesRepositoryImplKtor(val httpClientWrapper: HttpClientWrapper.Ktor) : ChargingProfilesRepository {
}
