/*
 * Backs the health wake-up repository with a Ktor client wrapper and adds no members.
 */
package technology.cariad.cat.connectedvehicle.vehiclewakeup.vehiclehealthwakeup

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class VehicleHealthWakeUpRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : VehicleHealthWakeUpRepository
