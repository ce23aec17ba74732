/*
 * Builds a ReportLoadable for an MBB vehicle: the vehicle is wrapped by createBindable, and every
 * other argument is passed through unchanged.
 */
package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.vehicle.createBindable

/**
 * FWResultType and FWErrorType are the types the report produces; valueTransform and
 * errorTransform map them to ResultType and ErrorType.
 */
internal class MBBReportLoadable<ResultType : Any, FWResultType : Any, ErrorType : SDKError, FWErrorType : SDKError> internal constructor(
    debugDescription: String,
    report: Loadable<*, *>,
    persistenceDelegate: PersistenceDelegate,
    rolesAndRightsServiceEnabled: () -> Boolean,
    mbbVehicle: Vehicle,
    valueTransform: (FWResultType) -> ResultType,
    errorTransform: (FWErrorType) -> ErrorType,
) : ReportLoadable<ResultType, FWResultType, ErrorType, FWErrorType>(
    debugDescription,
    report,
    persistenceDelegate,
    createBindable(mbbVehicle),
    rolesAndRightsServiceEnabled,
    valueTransform,
    errorTransform
)
