/*
 * Backs the wake-up repository with a Ktor client wrapper and adds no members.
 */
package technology.cariad.cat.connectedvehicle.vehiclewakeup.vehiclewakeup

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class VehicleWakeUpRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : VehicleWakeUpRepository
