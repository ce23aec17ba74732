/*
 * Turns raw id strings from JSON into typed ids. When a string matches a companion constant
 * exactly, it returns that shared instance; otherwise it returns a new Id holding the string.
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

fun String.toServiceId(): SystemOperationList.Service.Id {
    val knownTypes = listOf(
        SystemOperationList.Service.Id.mobileDeviceMgmt,
        SystemOperationList.Service.Id.standaloneMobileDeviceManagement,
        SystemOperationList.Service.Id.callRequest
    )

    // For example, "callrequest" returns Service.Id.callRequest, while "standalone_mdm" returns a
    // new Service.Id("standalone_mdm") that equals no constant.
    return knownTypes.find { it.rawValue == this } ?: SystemOperationList.Service.Id(this)
}
