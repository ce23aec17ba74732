/*
 * Wraps an existing Loadable report and converts its values and errors through the given
 * transforms. It hides the wrapped data whenever the rolesAndRightsServiceEnabled callback answers
 * false: state then reads as NotYetLoaded, and value, error and last-update time read as null.
 * Once the callback answers true again, the wrapped data shows through unchanged. Each overridden
 * bindable is built from capabilitiesBindable together with the matching parent bindable.
 */
package uk.co.obtenix.mybentley.util.loadables

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.util.PersistenceDelegate

/**
 * class used as a delegating base class to overlay indicators of roles and rights enabled solely for reports
 */
abstract class ReportLoadable<ResultType : Any, FWResultType : Any, ErrorType : SDKError, FWErrorType : SDKError>
    (
    debugDescription: String,
    report: Loadable<*, *>,
    persistenceDelegate: PersistenceDelegate,
    capabilitiesBindable: Bindable,
    private val rolesAndRightsServiceEnabled : () -> Boolean,
    valueTransform: (FWResultType) -> ResultType,
    errorTransform: (FWErrorType) -> ErrorType?
) : WrappingLoadable<ResultType, FWResultType, ErrorType, FWErrorType> (
    debugDescription = debugDescription,
    persistenceDelegate = persistenceDelegate,
    wrappingLoadable = report,
    valueTransform = { valueTransform(it as FWResultType) },
    errorTransform = { errorTransform(it as FWErrorType) }
) {
    /**
     * This calls the callback on every read, so the answer is never cached and a change takes
     * effect on the next access.
     */
    private val isRolesAndRightsEnabled get() = rolesAndRightsServiceEnabled()

    override val stateBindable = computedBindable(capabilitiesBindable, super.stateBindable) {
        // While the gate is off, Loading and Error both read as NotYetLoaded.
        if (isRolesAndRightsEnabled) super.stateBindable.value else SuspendLoadable.State.NotYetLoaded
    }

    override val errorBindable = computedBindable(capabilitiesBindable, super.errorBindable) {
        if (isRolesAndRightsEnabled) super.errorBindable.value else null
    }

    override val lastUpdatedBindable = computedBindable(capabilitiesBindable, super.lastUpdatedBindable) {
        if (isRolesAndRightsEnabled) super.lastUpdatedBindable.value else null
    }

    /**
     * Direct value reads use the same gate as the bindables, so they return null while the gate is
     * off even if the report holds data.
     */
    override val value: ResultType? get() {
        return if(isRolesAndRightsEnabled)
            super.value
        else
            null
    }
}
