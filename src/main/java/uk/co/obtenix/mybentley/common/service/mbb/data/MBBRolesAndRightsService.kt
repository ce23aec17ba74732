/*
 * Derives a vehicle service's availability, enabled state and deactivation reason from the wrapped
 * MBB service and the vehicle's operations. isAvailable only checks that getCurrentService returns
 * something. isEnabled and deactivationReason work from getCurrentService and take
 * isRefreshAllowed into account, so without a current service they give false and null.
 */
package uk.co.obtenix.mybentley.common.service.mbb.data

import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.rolesandrights.PrivacyGroup
import technology.cariad.cat.observing.value

import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.common.service.mbb.deactivationReason
import uk.co.obtenix.mybentley.common.service.mbb.isOperational
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.vehicle.getCurrentService

interface MBBRolesAndRightsService<MBBServiceType: MBBService>: Service, RolesAndRights {

    val mbbService: MBBServiceType

    override val isAvailable: Boolean
        get() = mbbService.getCurrentService() != null

    override val isEnabled: Boolean
        get() = mbbService.getCurrentService()?.isOperational(isRefreshAllowed) ?: false

    override val deactivationReason: DeactivationReason?
        get() = mbbService.getCurrentService()?.let {
            it.deactivationReason(
                getAllowedPrivacyGroups(),
                mbbService.vehicle.operationList.value(),
                isRefreshAllowed
            )
        }

    /**
     * Keeps the current service's privacy groups whose flag in privacyGroups is false; e.g.
     * flags {A=false, B=true} with privacy [A, B] gives {A}. Missing operations or flags give an
     * empty set, and null comes only from a missing current service or privacy list.
     */
    fun getAllowedPrivacyGroups(): Set<PrivacyGroup>? {
        // privacy groups whose flag is not set
        val unflaggedPrivacyGroups: List<PrivacyGroup> =
            mbbService.vehicle.operationList.value()
                ?.privacyGroups
                ?.filterNot { (_, value) -> value }
                ?.keys
                ?.toList()
                ?: emptyList()

        return mbbService.getCurrentService()?.privacyGroups?.filter {
            it in unflaggedPrivacyGroups
        }?.toSet()
    }

}
