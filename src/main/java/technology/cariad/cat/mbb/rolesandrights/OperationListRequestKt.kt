/*
 * Holds the operation-list endpoint paths; the vehicle path appends a {vin} placeholder to the v3
 * base.
 */
@file:JvmName("OperationListRequestKt")

package technology.cariad.cat.mbb.rolesandrights

import technology.cariad.cat.mbb.MBBEndpoint

internal val operationListBase = MBBEndpoint("rolesrights/operationlist/v3")

internal val operationListVehicle = operationListBase.appendPath("/vehicles/{vin}")
