/*
 * Turns raw operation id strings from JSON into typed ids. When a string matches a companion
 * constant exactly, it returns that shared instance; otherwise it returns a new Id holding the
 * string. (String.toServiceId() is the one in ServiceId.kt; service ids here are built directly.)
 */
@file:JvmName("SystemOperationListKt")

package technology.cariad.cat.mbb.rolesandrights

fun String.toOperationId(): SystemOperationList.Service.Operation.Id {
    val knownTypes = listOf(
        SystemOperationList.Service.Operation.Id.getDeviceTaskData,
        SystemOperationList.Service.Operation.Id.getDeviceTaskDataList,
        SystemOperationList.Service.Operation.Id.getStatusInformation,
        SystemOperationList.Service.Operation.Id.checkDeviceEligibility,
        SystemOperationList.Service.Operation.Id.processDeviceTaskDataStep,
        SystemOperationList.Service.Operation.Id.installCardlet,
        SystemOperationList.Service.Operation.Id.getRequestStatus,
        SystemOperationList.Service.Operation.Id.updateClientLastUsageTimestamp,
        SystemOperationList.Service.Operation.Id.callRequest
    )

    // Matching is exact and case sensitive: "callRequest" yields Operation.Id.callRequest, but
    // "callrequest" becomes a new Id("callrequest"). Unknown strings are kept, not rejected.
    return knownTypes.find { it.rawValue == this } ?: SystemOperationList.Service.Operation.Id(this)
}
