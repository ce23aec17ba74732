/*
 * Helpers for reading MBB operation-list services and their boolean parameters, either from a
 * Vehicle's cached capabilities or directly from MBB objects, falling back to a given value
 * whenever a lookup yields null.
 */
@file:JvmName("MBBCapabilitiesExtensionsKt")

package uk.co.obtenix.mybentley.vehicle

import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.Vehicle as MBBVehicle
import technology.cariad.cat.mbb.rolesandrights.OperationList.Service
import technology.cariad.cat.mbb.rolesandrights.OperationList.Service.Parameter
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.value

/**
 * Null unless the vehicle's capabilities are the MBB variant, so a VCF-only vehicle never yields
 * an operation list.
 */
fun Vehicle.getOperationList() = (capabilities.capabilities as? CapabilityList.MBB)?.operationList

/**
 * A present value is true only when it equals "1", so "0" or "true" give false; default is used
 * only when the value is null.
 */
fun Parameter.parseBooleanParameter(default: Boolean = false) = value?.let {
    value == "1"
} ?: default

fun MBBService.getServiceParameterBoolean(
    parameterId: ParameterId,
    fallback: Boolean
): Boolean {
    return getCurrentService()?.findParameter(parameterId)?.parseBooleanParameter(fallback) ?: fallback
}

fun MBBVehicle.getParameterBoolean(
    serviceId: ServiceId,
    parameterId: ParameterId,
    fallback: Boolean
): Boolean {
    return operationList.value()?.getService(serviceId)?.findParameter(parameterId)?.parseBooleanParameter(fallback) ?: fallback
}

fun Vehicle.getService(serviceId: ServiceId): Service? {
    return getOperationList()?.getService(serviceId)
}

fun MBBService.getCurrentService(): Service? {
    return vehicle.operationList.value()?.getService(serviceId)
}

fun MBBVehicle.findService(serviceId: ServiceId): Service? {
    return operationList.value()?.getService(serviceId)
}
