/*
 * Declares the enabled, deactivation and refresh-permission flags that a service exposes.
 */
package uk.co.obtenix.mybentley.common.service.mbb.data

import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason

/**
 * Because it is sealed, its direct implementers must be in this module and package.
 */
interface RolesAndRights: Service {
    /**
     * @return `true` if the service is enabled.
     */
    val isEnabled: Boolean

    /**
     * @return The reason why the service has been disabled, if any.
     */
    val deactivationReason: DeactivationReason?

    /**
     * @return `true` if service refresh is allowed.
     */
    val isRefreshAllowed: Boolean

}
