/*
 * Reuses a Refreshable service as the view model's refreshable, through a cast that the generic
 * bound guarantees. Implementers supply supportedServices.
 */
package uk.co.obtenix.mybentley.common.service

import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.util.loadables.Refreshable
import uk.co.obtenix.mybentley.util.loadables.RefreshableDelegate
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable

interface RefreshableSuspendLoadableServiceViewModel<ServiceType> : ServiceViewModel<ServiceType>,
    RefreshableDelegate, RefreshableViewModel
        where ServiceType : Service, ServiceType : Refreshable {
    override val delegate: Refreshable get() = service as Refreshable
    val supportedServices: Set<SuspendLoadable<*, *>>
}
