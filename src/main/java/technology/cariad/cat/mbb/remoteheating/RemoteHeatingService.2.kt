/*
 * Returns pDtact as soon as any departure timer in the map is programmed, and pDtdeact otherwise,
 * including for an empty map.
 */
package technology.cariad.cat.mbb.remoteheating

import technology.cariad.cat.mbb.rolesandrights.OperationId

internal fun Map<*, DepartureTimer>.operationId(): OperationId {
    for (timer in this.values) {
        if (timer.isProgrammed) {
            return OperationId.pDtact
        }
    }
    return OperationId.pDtdeact
}
