/*
 * Adds a refresh condition to refreshable roles-and-rights services.
 */
package uk.co.obtenix.mybentley.common.service.mbb.data

import technology.cariad.cat.mbb.MBBService
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate

interface RefreshableMBBRolesAndRightsService<MBBServiceType : MBBService> : RefreshableService,
    RefreshTreeNodeDelegate, MBBRolesAndRightsService<MBBServiceType> {


    /**
     * Each call returns a lambda that ignores its trigger and reads isRefreshAllowed, isEnabled
     * and deactivationReason when invoked. The message is built even when refresh is allowed.
     */
    fun refreshCondition(): (RefreshTrigger) -> ConditionResult =
        {
            ConditionResult.forCondition(
                skipReason = "Refresh is not allowed enabled:$isEnabled, deactivationReason:$deactivationReason",
                condition = isRefreshAllowed
            )
        }
}
