/*
 * Base for authorized requests whose errors may name a vehicle: the inherited error context is
 * extended with errorVin.
 */
package de.ixmevex.bentleyconnector

import de.ixmevex.bentleyconnector.errors.withVehicleIdentifier
import technology.cariad.cat.httpclient.Authorized
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.utility.error.ContextualizedErrorContext

internal abstract class AuthorizedRequestWithOptionalVIN<Uri : Any, JsonServerError, BentleyError : ConnectorError> :
    Request<Uri, JsonServerError, BentleyError>, Authorized {
    /**
     * Null when the request concerns no vehicle; it is passed unchanged to withVehicleIdentifier.
     */
    abstract val errorVin: String?

    override val errorContext: ContextualizedErrorContext
        get() = super.errorContext.withVehicleIdentifier(errorVin)
}
