/*
 * Runs its own suspend loader block through PersistenceDelegatingSuspendLoadable, whereas
 * ReportLoadable wraps a Loadable. Results are masked by the rolesAndRightsServiceEnabled
 * callback: while it answers false, state reads as NotYetLoaded and value, error and last update
 * read as null. The parent keeps whatever the last reload produced, and it shows again once the
 * callback answers true.
 */
package uk.co.obtenix.mybentley.util.loadables

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result
import uk.co.obtenix.mybentley.util.PersistenceDelegate

/*
 class used as a delegating base class to overlay isRolesAndRightsEnabled onto other bindables as appropriate.
*/
abstract class ServiceLoadable<ResultType : Any, ErrorType : SDKError>(
    debugDescription: String,
    initialLoadableResult: LoadableResult<*>?,
    persistenceDelegate: PersistenceDelegate,
    capabilitiesBindable: Bindable,
    private val rolesAndRightsServiceEnabled : () -> Boolean,
    block: suspend (Any?) -> Result<ResultType, ErrorType>
) : PersistenceDelegatingSuspendLoadable<ResultType, ErrorType>(
            debugDescription,
            initialLoadableResult,
            persistenceDelegate,
            block
) {
    /**
     * This is public and re-evaluated on each call, so callers can check the same gate the
     * overridden bindables use.
     */
    fun isRolesAndRightsEnabled() = rolesAndRightsServiceEnabled()

    override val stateBindable = computedBindable(capabilitiesBindable, super.stateBindable) {
        if (isRolesAndRightsEnabled()) super.stateBindable.value else State.NotYetLoaded
    }

    override val errorBindable = computedBindable(capabilitiesBindable, super.errorBindable) {
        if (isRolesAndRightsEnabled()) super.errorBindable.value else null
    }
    override val lastUpdatedBindable = computedBindable(capabilitiesBindable, super.lastUpdatedBindable) {
        if (isRolesAndRightsEnabled()) super.lastUpdatedBindable.value else null
    }

    /**
     * This returns null while the gate is off, even after a successful reload.
     */
    override val value: ResultType? get() {
        return if(isRolesAndRightsEnabled())
            super.value
        else
            null
    }
}
