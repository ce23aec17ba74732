/*
 * Factory functions that hide the MBB loadable classes behind SuspendLoadable. Report loadables
 * get value and error transforms, which are either identity functions or caller-supplied functions
 * wrapped in lambdas. Service loadables take a suspending block instead.
 */
package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result
import uk.co.obtenix.mybentley.util.PersistenceDelegate

internal fun createReportLoadable(
    debugDescription: String,
    reportLoadable: Loadable<*, *>,
    persistenceDelegate: PersistenceDelegate,
    rolesAndRightsServiceEnabled: () -> Boolean,
    mbbVehicle: Vehicle
): SuspendLoadable<Any, SDKError> {
    // With identity and identityError, every type parameter is fixed by the return type: values
    // stay Any and errors stay SDKError.
    return MBBReportLoadable(
        debugDescription,
        reportLoadable,
        persistenceDelegate,
        rolesAndRightsServiceEnabled,
        mbbVehicle,
        ::identity,
        ::identityError
    )
}

internal fun <ResultType : Any> createServiceLoadable(
    debugDescription: String,
    initialLoadableResult: LoadableResult<*>? = null,
    persistenceDelegate: PersistenceDelegate,
    rolesAndRightsServiceEnabled: () -> Boolean,
    mbbVehicle: Vehicle,
    block: suspend (cancellationSignal: Any?) -> Result<ResultType, SDKError>
): SuspendLoadable<ResultType, SDKError>
{
    // initialLoadableResult defaults to null in this factory, so callers without a stored result
    // may omit it.
    return MBBServiceLoadable(
        debugDescription,
        initialLoadableResult,
        persistenceDelegate,
        rolesAndRightsServiceEnabled,
        mbbVehicle,
        block
    )
}

// Pass report values and errors through unchanged
private fun <T> identity(o: T) = o
/**
 * Because it is not generic, this function pins both error type parameters to SDKError.
 */
private fun identityError(error: SDKError) = error

fun <In : Any, Out : Any> createTransformedReportLoadable(
    debugDescription: String,
    reportLoadable: Loadable<*, *>,
    persistenceDelegate: PersistenceDelegate,
    rolesAndRightsServiceEnabled: () -> Boolean,
    mbbVehicle: Vehicle,
    valueTransform: (In) -> Out,
    errorTransform: (SDKError) -> SDKError
): SuspendLoadable<Out, SDKError>
{
    // The report's raw value type is In, and the type exposed to callers is Out.
    return MBBReportLoadable(
        debugDescription,
        reportLoadable,
        persistenceDelegate,
        rolesAndRightsServiceEnabled,
        mbbVehicle,
        transform(valueTransform),
        transformError(errorTransform)
    )
}

/**
 * Returns a new lambda that only calls function, so its results and exceptions are those of
 * function itself.
 */
private fun <In : Any, Out : Any> transform(function: (In) -> Out): (In) -> Out {
    return { input ->
        function(input)
    }
}

private fun transformError(function: (SDKError) -> SDKError): (SDKError) -> SDKError {
    return { input ->
        function(input)
    }
}
