/*
 * Ktor-backed repository that only holds the wrapped HTTP client and defines no methods of its
 * own.
 */
package technology.cariad.cat.connectedvehicle.batterychargingcare

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class BatteryChargingCareRepositoryImplKtor(
    @Suppress("unused") val httpClientWrapper: HttpClientWrapper.Ktor
) : BatteryChargingCareRepository
