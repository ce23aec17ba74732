/*
 * Backs the wake-up trigger repository with a Ktor client wrapper; VehicleWakeUpTrigger builds it.
 */
package technology.cariad.cat.connectedvehicle.vehiclewakeup.vehiclewakeuptrigger

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class VehicleWakeUpTriggerRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : VehicleWakeUpTriggerRepository
