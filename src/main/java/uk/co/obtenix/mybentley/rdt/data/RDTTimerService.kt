/*
 * Contract for a refreshable, roles-and-rights-aware timer service that exposes a suspend loadable
 * for its timers alongside the underlying remote departure time service.
 */
package uk.co.obtenix.mybentley.rdt.data

import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeService
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.common.service.mbb.data.RolesAndRights
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable

interface RDTTimerService : RefreshableService, RolesAndRights {

    val timersLoadable: SuspendLoadable<*, *>
    val departureTimeService: RemoteDepartureTimeService
}
