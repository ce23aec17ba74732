/*
 * Gathers the failures this connector reports into one sealed hierarchy, so callers can branch
 * exhaustively on HTTP failures, a missing microservice base URL or vehicle-tracking errors.
 */
package de.ixmevex.bentleyconnector.errors

import de.ixmevex.bentleyconnector.Microservice
import de.ixmevex.bentleyconnector.vehicletracking.VehicleTrackingError
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

public sealed class BentleyError(context: ContextualizedErrorContext) : ContextualizedError, ConnectorError {

    public class Http(public val httpError: HttpError) :
        BentleyError(httpError.asUnderlyingContext())

    /**
     * Uses a fresh, empty context because there is no underlying error to nest.
     */
    public class MicroServiceBaseURLMissing(public val microservice: Microservice) : BentleyError(ContextualizedErrorContext())

    public class VehicleTracking(public val error: VehicleTrackingError) :
        BentleyError(context = error.asUnderlyingContext())

    /**
     * Keeps the context each subclass passes in, which nests the wrapped error's context where
     * there is one.
     */
    override val context: ContextualizedErrorContext = context
}
